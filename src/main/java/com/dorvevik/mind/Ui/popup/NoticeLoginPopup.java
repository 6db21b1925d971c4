/*
 * Routes clicks from the close, no-pass and pass controls to NoticeLoginListener, then dismisses
 * the popup. Close calls onClose; no-pass reports action 1 and pass reports action 2, each with
 * the stored content string. With no listener set, the popup just closes.
 */
package com.dorvevik.mind.Ui.popup;

import android.view.View;
import android.widget.PopupWindow;

import com.dorvevik.mind.R;

public class NoticeLoginPopup extends PopupWindow implements View.OnClickListener {

    private NoticeLoginListener listener;
    private String content;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pop_notice_login_close:
                if (listener != null) {
                    listener.onClose();
                }
                break;

            case R.id.pop_notice_login_no_pass:
                if (listener != null) {
                    listener.onResult(1, content);
                }
                break;

            case R.id.pop_notice_login_pass:
                if (listener != null) {
                    listener.onResult(2, content);
                }
                break;
        }
        // Runs after every click, including ids the switch does not match.
        dismiss();
    }

    public interface NoticeLoginListener {
        void onClose();

        void onResult(int action, String content);
    }
}
