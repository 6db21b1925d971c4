package com.dorvevik.mind.dao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorvevik.mind.AppUpdateActivity;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.utils.PrefUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks the server's settings (v1/setting/info) whether a newer version is out. The time of the
 * check is stored as it is asked (MainActionActivity checks every three days, so a second call
 * while the answer is on its way asks nothing), and taken back when no answer comes; when
 * auto_update is on and version_number is above the installed version code, the update screen
 * opens with the version's notes and download url.
 */
public class UpdateCheckTask {

    private static final String PATH = "v1/setting/info";

    public UpdateCheckTask() {
    }

    public void execute() {
        final Context context = MyApplication.getInstance().getApplicationContext();
        final long lastCheck = PrefUtils.getLastSyncTime();
        PrefUtils.setLastSyncTime(context, System.currentTimeMillis());
        ApiClient.get(context, PATH, false, PATH, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject response) {
                if (200 != response.optInt("status")) {
                    PrefUtils.setLastSyncTime(context, lastCheck);
                    return;
                }
                JSONObject data = response.optJSONObject("data");
                if (data != null && data.optBoolean("auto_update")
                        && data.optInt("version_number") > AppUtils.getVersionCode(context)) {
                    Intent intent = new Intent(context, AppUpdateActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    Bundle bundle = new Bundle();
                    bundle.putString("updateChanges", data.optString("version_info"));
                    bundle.putString("updateUrl", data.optString("version_url"));
                    bundle.putStringArrayList("updatePackages", new ArrayList<String>());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }

            @Override
            public void requestError(RequestError error) {
                // not checked this time: the next start tries again
                PrefUtils.setLastSyncTime(context, lastCheck);
            }
        });
    }
}
