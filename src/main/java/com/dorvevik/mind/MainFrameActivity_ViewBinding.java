/*
 * Connects MainFrameActivity to its layout for ButterKnife. The constructor looks up each bound id
 * in the source view, stores the view in the activity's field, and gives the four bottom tab
 * layouts click listeners that call the activity's click methods. unbind reverses this once,
 * clearing every field and detaching the listeners. The lookups run in one pass and stop at the
 * first missing or mistyped view, so the layout must contain all twenty-one ids.
 */
package com.dorvevik.mind;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainFrameActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null means the bindings are already gone.
   */
  protected MainFrameActivity target;

  /**
   * The four clickable views are kept apart from the activity fields so unbind can still detach
   * their listeners after those fields are nulled.
   */
  private View homeLayoutView;

  private View birthLayoutView;

  private View giftLayoutView;

  private View centerLayoutView;

  /**
   * Each description string goes into the error thrown when a lookup fails, naming the field, and
   * for clickable views also the method, that needed the id.
   */
  @UiThread
  public MainFrameActivity_ViewBinding(MainFrameActivity target, View source) {
    this.target = target;

    View view;
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.containerLayout, "field 'containerLayout'", FrameLayout.class);
    target.bottomHomeIcon = Utils.findRequiredViewAsType(source, R.id.bottomHomeIcon, "field 'bottomHomeIcon'", ImageView.class);
    // Clickable layouts are found as a plain View first, then cast for the field, so the same view
    // can both fill the field and take a listener.
    view = Utils.findRequiredView(source, R.id.bottomHomeLayout, "field 'bottomHomeLayout' and method 'clickHome'");
    target.bottomHomeLayout = Utils.castView(view, R.id.bottomHomeLayout, "field 'bottomHomeLayout'", FrameLayout.class);
    homeLayoutView = view;
    // The listener keeps a direct reference to the activity, which stays reachable through the
    // view until unbind removes it.
    view.setOnClickListener(new HomeLayoutClickListener(this, target));
    target.bottomBirthIcon = Utils.findRequiredViewAsType(source, R.id.bottomBirthIcon, "field 'bottomBirthIcon'", ImageView.class);
    target.bottomBirthDot = Utils.findRequiredViewAsType(source, R.id.bottomBirthDot, "field 'bottomBirthDot'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.bottomBirthLayout, "field 'bottomBirthLayout' and method 'clickActivity'");
    target.bottomBirthLayout = Utils.castView(view, R.id.bottomBirthLayout, "field 'bottomBirthLayout'", FrameLayout.class);
    birthLayoutView = view;
    view.setOnClickListener(new BirthLayoutClickListener(this, target));
    target.bottomActivityLayout = Utils.findRequiredViewAsType(source, R.id.bottomActivityLayout, "field 'bottomActivityLayout'", FrameLayout.class);
    target.bottomActivityIcon = Utils.findRequiredViewAsType(source, R.id.bottomActivityIcon, "field 'bottomActivityIcon'", ImageView.class);
    target.bottomGiftIcon = Utils.findRequiredViewAsType(source, R.id.bottomGiftIcon, "field 'bottomGiftIcon'", ImageView.class);
    target.bottomGiftDot = Utils.findRequiredViewAsType(source, R.id.bottomGiftDot, "field 'bottomGiftDot'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.bottomGiftLayout, "field 'bottomGiftLayout' and method 'clickGift'");
    target.bottomGiftLayout = Utils.castView(view, R.id.bottomGiftLayout, "field 'bottomGiftLayout'", FrameLayout.class);
    giftLayoutView = view;
    view.setOnClickListener(new GiftLayoutClickListener(this, target));
    target.bottomCenterIcon = Utils.findRequiredViewAsType(source, R.id.bottomCenterIcon, "field 'bottomCenterIcon'", ImageView.class);
    target.bottomCenterDot = Utils.findRequiredViewAsType(source, R.id.bottomCenterDot, "field 'bottomCenterDot'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.bottomCenterLayout, "field 'bottomCenterLayout' and method 'clickCenter'");
    target.bottomCenterLayout = Utils.castView(view, R.id.bottomCenterLayout, "field 'bottomCenterLayout'", FrameLayout.class);
    centerLayoutView = view;
    view.setOnClickListener(new CenterLayoutClickListener(this, target));
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
    // The selection and manager views are bound here but given no listeners.
    target.selectAll = Utils.findRequiredViewAsType(source, R.id.selectAll, "field 'selectAll'", CheckBox.class);
    target.convertLayout = Utils.findRequiredViewAsType(source, R.id.convertLayout, "field 'convertLayout'", TextView.class);
    target.alarmLayout = Utils.findRequiredViewAsType(source, R.id.alarmLayout, "field 'alarmLayout'", TextView.class);
    target.deleteLayout = Utils.findRequiredViewAsType(source, R.id.deleteLayout, "field 'deleteLayout'", TextView.class);
    target.managerLayout = Utils.findRequiredViewAsType(source, R.id.managerLayout, "field 'managerLayout'", LinearLayout.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainFrameActivity target = this.target;
    // A second call throws IllegalStateException rather than doing nothing, so unbind must be
    // called exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the binding counts as released from this point on.
    this.target = null;

    target.containerLayout = null;
    target.bottomHomeIcon = null;
    target.bottomHomeLayout = null;
    target.bottomBirthIcon = null;
    target.bottomBirthDot = null;
    target.bottomBirthLayout = null;
    target.bottomActivityLayout = null;
    target.bottomActivityIcon = null;
    target.bottomGiftIcon = null;
    target.bottomGiftDot = null;
    target.bottomGiftLayout = null;
    target.bottomCenterIcon = null;
    target.bottomCenterDot = null;
    target.bottomCenterLayout = null;
    target.bottomLayout = null;
    target.selectAll = null;
    target.convertLayout = null;
    target.alarmLayout = null;
    target.deleteLayout = null;
    target.managerLayout = null;
    target.root = null;

    // Listeners can be detached last because these views are held here, not read back from the
    // activity's nulled fields.
    homeLayoutView.setOnClickListener(null);
    homeLayoutView = null;
    birthLayoutView.setOnClickListener(null);
    birthLayoutView = null;
    giftLayoutView.setOnClickListener(null);
    giftLayoutView = null;
    centerLayoutView.setOnClickListener(null);
    centerLayoutView = null;
  }

  /** Click on the view bound to {@code clickHome}: calls it (ButterKnife ignores repeats within one frame). */
  static class HomeLayoutClickListener extends DebouncingOnClickListener {
    /**
     * Holds the activity strongly until unbind detaches this listener from its view.
     */
    private final MainFrameActivity target;

    HomeLayoutClickListener(MainFrameActivity_ViewBinding binding, MainFrameActivity target) {
      this.target = target;
    }

    @Override
    public void doClick(View p0) {
      target.clickHome();
    }
  }

  /** Click on the view bound to {@code clickActivity}: calls it (ButterKnife ignores repeats within one frame). */
  static class BirthLayoutClickListener extends DebouncingOnClickListener {
    /**
     * clickActivity may open a URL before switching tabs, so one tap can start another screen.
     */
    private final MainFrameActivity target;

    BirthLayoutClickListener(MainFrameActivity_ViewBinding binding, MainFrameActivity target) {
      this.target = target;
    }

    @Override
    public void doClick(View p0) {
      target.clickActivity();
    }
  }

  /** Click on the view bound to {@code clickGift}: calls it (ButterKnife ignores repeats within one frame). */
  static class GiftLayoutClickListener extends DebouncingOnClickListener {
    /**
     * clickGift reads homeFragment, so a tap relies on initData having run in onCreate.
     */
    private final MainFrameActivity target;

    GiftLayoutClickListener(MainFrameActivity_ViewBinding binding, MainFrameActivity target) {
      this.target = target;
    }

    @Override
    public void doClick(View p0) {
      target.clickGift();
    }
  }

  /** Click on the view bound to {@code clickCenter}: calls it (ButterKnife ignores repeats within one frame). */
  static class CenterLayoutClickListener extends DebouncingOnClickListener {
    /**
     * clickCenter selects tab 3 before sending its two analytics reports.
     */
    private final MainFrameActivity target;

    CenterLayoutClickListener(MainFrameActivity_ViewBinding binding, MainFrameActivity target) {
      this.target = target;
    }

    @Override
    public void doClick(View p0) {
      target.clickCenter();
    }
  }
}
