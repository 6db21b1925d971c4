/*
 * Binds the ten views RecordedMindvoiceActivity uses for recording and playback, and clears them
 * again on unbind. No click or touch listeners are set here, since the activity wires all of them
 * itself in initData, so unbind only has to null the fields.
 */
package com.dorvevik.mind;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RecordedMindvoiceActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, and that null is how a second unbind is detected.
   */
  protected RecordedMindvoiceActivity target;

  @UiThread
  public RecordedMindvoiceActivity_ViewBinding(RecordedMindvoiceActivity target,
      View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view has another type. A layout that
    // drops one of these views therefore fails when the activity binds, not later.
    target.btnVoice1 = Utils.findRequiredViewAsType(source, R.id.btn_voice_1, "field 'btnVoice1'", Button.class);
    target.btnVoice2 = Utils.findRequiredViewAsType(source, R.id.btn_voice_2, "field 'btnVoice2'", Button.class);
    target.btnVoice3 = Utils.findRequiredViewAsType(source, R.id.btn_voice_3, "field 'btnVoice3'", Button.class);
    target.recordedVoiceLayout = Utils.findRequiredViewAsType(source, R.id.recorded_voice_layout, "field 'recordedVoiceLayout'", LinearLayout.class);
    target.tvVoiceTime = Utils.findRequiredViewAsType(source, R.id.tv_voice_time, "field 'tvVoiceTime'", TextView.class);
    target.voicePlayLayout = Utils.findRequiredViewAsType(source, R.id.voice_play_layout, "field 'voicePlayLayout'", LinearLayout.class);
    target.pbPlay = Utils.findRequiredViewAsType(source, R.id.pb_play, "field 'pbPlay'", ProgressBar.class);
    target.ivPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'ivPlay'", ImageView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordedMindvoiceActivity target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind, every view field the activity reads here is null, so its handlers must not run
    // past that point.
    target.btnVoice1 = null;
    target.btnVoice2 = null;
    target.btnVoice3 = null;
    target.recordedVoiceLayout = null;
    target.tvVoiceTime = null;
    target.voicePlayLayout = null;
    target.pbPlay = null;
    target.ivPlay = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
  }
}
