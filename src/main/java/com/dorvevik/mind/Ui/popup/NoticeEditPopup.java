/*
 * Slide-up menu that lists the labels of a map from numeric-string keys to labels. It reports the
 * picked key as an int through NoticeEditListener, along with the type given to the constructor.
 * The constructor fills NoticeEditAdapter from the map, wires dismissal on cancel, back key and
 * touches on mainView, and sets the item click handler. setListener must be called before an item
 * is picked, or the choice is not reported. showAtLocation slides the panel in, and dismiss waits
 * for the exit animation; one animating flag guards both.
 */
package com.dorvevik.mind.Ui.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 编辑礼物提醒弹窗
 */

public class NoticeEditPopup extends PopupWindow {

    /**
     * Kept so item clicks can look up the label for the picked key.
     */
    private Map<String, String> items;
    private Context context;
    private NoticeEditAdapter adapter;

    private View contentView;
    private View layout;
    private TextView cancelButton;
    private ListView listView;
    private View mainView;
    private Animation inAnimation;
    private Animation outAnimation;
    private boolean animating = false;
    private NoticeEditListener listener;

    public NoticeEditPopup(Context context, final Map<String, String> items, final int type) {
        super(context);

        this.context = context;
        this.items = items;
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.in_bottomtop);
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.out_topbottom);

        contentView = LayoutInflater.from(context).inflate(R.layout.pop_notice_edit, null);
        AppUtils.applyTypeface(context, (ViewGroup) contentView);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setOutsideTouchable(true);

        listView = (ListView) contentView.findViewById(R.id.pop_notice_edit_list);
        cancelButton = (TextView) contentView.findViewById(R.id.pop_notice_edit_cancel);
        layout = contentView.findViewById(R.id.pop_notice_edit_layout);

        adapter = new NoticeEditAdapter();
        listView.setAdapter(adapter);
        adapter.setItems(items);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (isShowing() && KeyEvent.KEYCODE_BACK == keyCode) {
                    dismiss();
                }
                return false;
            }
        });

        mainView = contentView.findViewById(R.id.pop_notice_edit_main);
        // Any touch on mainView starts dismissal; returning false leaves the event unconsumed.
        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A key is reported only if it is all digits, non-zero and maps to a non-empty
                // label. Key "3" gives onItemSelected(3, label, type), while "0", "abc" or a key
                // with an empty label is skipped. Any exception, such as no listener being set or
                // a digit string too large for an int, is swallowed, and the popup closes either
                // way.
                try {
                    String value = (String) adapter.getItem(i);
                    if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value) && !TextUtils.isEmpty(items.get(value))) {
                        int number = Integer.parseInt(value);
                        if (number != 0) {
                            listener.onItemSelected(number, items.get(value), type);
                        }
                    }
                } catch (Exception e) {
                }
                dismiss();
            }
        });
    }

    public void setListener(NoticeEditListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored while animating; after the slide-out ends, the window is closed on the main looper,
     * once the animation callback has returned.
     */
    @Override
    public void dismiss() {
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        layout.clearAnimation();
                        NoticeEditPopup.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (!animating) {
            layout.startAnimation(outAnimation);
        }
    }

    /**
     * Shows the window, then slides the panel in unless an animation is already running.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                layout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (!animating) {
            layout.startAnimation(inAnimation);
        }
    }

    /**
     * Positions index a key list built in the map's entry order, skipping empty keys, and each row
     * shows that key's label.
     */
    private final class NoticeEditAdapter extends BaseAdapter {
        private Map<String, String> items;
        private List<String> keys;

        public void setItems(Map<String, String> items) {
            this.items = items;

            // The key list is reused and cleared on each refill; a null map sets it to null, which
            // getCount reports as zero rows.
            if (keys == null) {
                keys = new ArrayList<>();
            } else {
                keys.clear();
            }
            if (items != null) {
                for (Map.Entry<String, String> item : items.entrySet()) {
                    String key = item.getKey();
                    if (!TextUtils.isEmpty(key)) {
                        keys.add(key);
                    }
                }
            } else {
                keys = null;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return keys == null ? 0 : keys.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the key, not the label; the item click handler parses it as a number.
            return keys.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when one is passed in and inflates only when none is.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notice_edit, null);
            }

            TextView menu = (TextView) view.findViewById(R.id.item_notice_edit_text);
            menu.setText(items.get(keys.get(i)));
            return view;
        }
    }

    /**
     * value is the picked numeric key, text is its label, and type is the value passed to the
     * popup's constructor.
     */
    public interface NoticeEditListener {
        void onItemSelected(int value, String text, int type);
    }

    /** The listener under the name the edit screen uses for it. */
    public interface OnEditItemSelected extends NoticeEditListener {
    }
}
