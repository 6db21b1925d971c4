package com.dorvevik.mind;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the activity's views and sends btn_send clicks to sendReport.
 */
public class NetTestActivity_ViewBinding implements Unbinder {
  protected NetTestActivity target;

  private View sendView;

  @UiThread
  public NetTestActivity_ViewBinding(NetTestActivity target, View source) {
    this.target = target;

    View view;
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.imgArrow = Utils.findRequiredViewAsType(source, R.id.img_arrow, "field 'imgArrow'", ImageView.class);
    target.msg = Utils.findRequiredViewAsType(source, R.id.msg, "field 'msg'", TextView.class);
    // Fails with the given description if the layout has no btn_send.
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'sendReport'");
    target.btnSend = Utils.castView(view, R.id.btn_send, "field 'btnSend'", Button.class);
    sendView = view;
    view.setOnClickListener(new SendReportClickListener(this, target));
  }

  @Override
  public void unbind() {
    // Removes the click listener and drops both references. A second unbind then does nothing.
    if (sendView != null) {
      sendView.setOnClickListener(null);
      sendView = null;
    }
    target = null;
  }

  /** Click on the view bound to {@code sendReport}: calls it (ButterKnife ignores repeats within one frame). */
  static class SendReportClickListener extends DebouncingOnClickListener {
    private final NetTestActivity target;

    SendReportClickListener(NetTestActivity_ViewBinding binding, NetTestActivity target) {
      this.target = target;
    }

    @Override
    public void doClick(View p0) {
      target.sendReport(Utils.<Button>castParam(p0, "doClick", 0, "sendReport", 0));
    }
  }
}
