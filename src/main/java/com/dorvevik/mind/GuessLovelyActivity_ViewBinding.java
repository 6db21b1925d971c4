/*
 * Binds GuessLovelyActivity's views from its layout. The swipe view and the action bar are stored
 * on the activity. The back, share, delete and love images are stored too, and each gets a
 * debounced click listener that calls goBack, doShare, delateShop or loveShop. The clicked views
 * are also kept in this object, so unbind can remove their listeners after clearing the activity's
 * fields; unbind may run only once.
 */
package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvevik.mind.view.SwipeFlingAdapterView;

public class GuessLovelyActivity_ViewBinding implements Unbinder {
    protected GuessLovelyActivity target;
    private View backView;
    private View shareView;
    private View deleteView;
    private View loveView;

    @UiThread
    public GuessLovelyActivity_ViewBinding(final GuessLovelyActivity target, View source) {
        this.target = target;
        // view is reused for each clickable id: found once, cast into the activity's field, kept
        // for unbind and given its listener.
        View view;

        target.swipeView = Utils.findRequiredViewAsType(source, R.id.swipeView, "field 'swipeView'", SwipeFlingAdapterView.class);
        // findRequiredView throws with this description if the id is absent; the cast after it
        // checks the type separately.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'goBack'");
        target.iv_back = Utils.castView(view, R.id.iv_back, "field 'iv_back'", ImageView.class);
        this.backView =view;
        view.setOnClickListener(new BackClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.iv_share, "field 'iv_share' and method 'doShare'");
        target.iv_share = Utils.castView(view, R.id.iv_share, "field 'iv_share'", ImageView.class);
        shareView =view;
        view.setOnClickListener(new ShareClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.iv_delate, "field 'iv_delate' and method 'delateShop'");
        target.iv_delate = Utils.castView(view, R.id.iv_delate, "field 'iv_delate'", ImageView.class);
        deleteView =view;
        view.setOnClickListener(new DeleteClickListener(this, target));
        view = Utils.findRequiredView(source, R.id.iv_love, "field 'iv_love' and method 'loveShop'");
        target.iv_love = Utils.castView(view, R.id.iv_love, "field 'iv_love'", ImageView.class);
        loveView =view;
        view.setOnClickListener(new LoveClickListener(this, target));
        target.ll_action = Utils.findRequiredViewAsType(source, R.id.ll_action, "field 'll_action'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        GuessLovelyActivity target = this.target;
        // A second call fails here, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.swipeView = null;
        target.iv_back = null;
        target.iv_share = null;
        target.iv_delate = null;
        target.iv_love = null;
        target.ll_action = null;
        this.target = null;

        // Removing each listener drops the view's link to the activity that the listener holds.
        backView.setOnClickListener(null);
        backView = null;

        shareView.setOnClickListener(null);
        shareView = null;

        deleteView.setOnClickListener(null);
        deleteView = null;

        loveView.setOnClickListener(null);
        loveView = null;
    }

    /** Click on the view bound to {@code goBack}: calls it (ButterKnife ignores repeats within one frame). */
    static class BackClickListener extends DebouncingOnClickListener {
        private final GuessLovelyActivity target;

        BackClickListener(GuessLovelyActivity_ViewBinding binding, GuessLovelyActivity target) {
            this.target = target;
        }

        @Override
        public void doClick(View p0) {
            target.goBack();
        }
    }

    /** Click on the view bound to {@code doShare}: calls it (ButterKnife ignores repeats within one frame). */
    static class ShareClickListener extends DebouncingOnClickListener {
        private final GuessLovelyActivity target;

        ShareClickListener(GuessLovelyActivity_ViewBinding binding, GuessLovelyActivity target) {
            this.target = target;
        }

        @Override
        public void doClick(View p0) {
            target.doShare();
        }
    }

    /** Click on the view bound to {@code delateShop}: calls it (ButterKnife ignores repeats within one frame). */
    static class DeleteClickListener extends DebouncingOnClickListener {
        private final GuessLovelyActivity target;

        DeleteClickListener(GuessLovelyActivity_ViewBinding binding, GuessLovelyActivity target) {
            this.target = target;
        }

        @Override
        public void doClick(View p0) {
            target.delateShop();
        }
    }

    /** Click on the view bound to {@code loveShop}: calls it (ButterKnife ignores repeats within one frame). */
    static class LoveClickListener extends DebouncingOnClickListener {
        private final GuessLovelyActivity target;

        LoveClickListener(GuessLovelyActivity_ViewBinding binding, GuessLovelyActivity target) {
            this.target = target;
        }

        @Override
        public void doClick(View p0) {
            target.loveShop();
        }
    }
}
