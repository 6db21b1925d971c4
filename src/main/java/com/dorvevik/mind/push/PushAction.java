package com.dorvevik.mind.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvevik.mind.utils.AppUtils;

import java.io.Serializable;

/**
 * What a push message asks the app to do: show a notice that opens a link, or open the link at
 * once. Links use the app's own schemes (xydd://...) or web addresses; without a link the app's
 * start screen opens.
 */
public class PushAction implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Told when the action has been carried out (or could not be). */
    public interface Callback {
        void onDone(PushAction action, boolean performed);
    }

    public static final String TYPE_NOTIFY = "notify";
    public static final String TYPE_OPEN = "open";

    private String id;
    private String type = TYPE_NOTIFY;
    private String title;
    private String content;
    private String uri;
    /** The lowest version code of the app that understands this action (0: any). */
    private int minVersion;
    /** The push service has shown a notice for this message already. */
    private boolean notified;
    private transient Callback callback;

    public boolean isSupported(int versionCode) {
        return minVersion <= 0 || versionCode >= minVersion;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public boolean isNotified() {
        return notified;
    }

    /** The intent that opens the action's link, or the app's start screen. */
    Intent buildIntent(Context context) {
        Intent intent;
        if (!TextUtils.isEmpty(uri)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage(context.getPackageName());
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent.setPackage(null);
            }
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                intent = new Intent();
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Opens the link at once (type "open", or a message the push service already showed and the
     * user tapped), else posts a notice that opens it.
     */
    public void perform(Context context) {
        boolean performed = false;
        try {
            Intent intent = buildIntent(context);
            if (TYPE_OPEN.equals(type) || notified) {
                context.startActivity(intent);
            } else {
                PendingIntent pi = PendingIntent.getActivity(context, id == null ? 0 : id.hashCode(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Notification notification = AppUtils.buildNotification(context,
                        TextUtils.isEmpty(title) ? "心意点点提醒" : title, content, true, pi).build();
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    nm.notify(id == null ? 1 : id.hashCode(), notification);
                }
            }
            performed = true;
        } catch (Exception e) {
            performed = false;
        }
        if (callback != null) {
            callback.onDone(this, performed);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }
}
