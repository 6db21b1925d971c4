/*
 * Records app usage statistics as JSON task records in a cache file and uploads that cache,
 * gzip-compressed, to a report endpoint on a background thread. Session tracking runs through
 * onResume, onPause and checkSessionExpired: onResume starts or reuses a session, onPause stamps
 * its end, and a session whose end is older than the timeout is turned into a queued record.
 * onLaunch and onExited both check for an expired session before starting an upload, so that
 * record can go out in the same upload. The profile setters update the cached DeviceInfo when it
 * exists and always persist the value, so a later rebuild in getDeviceInfo reads it back.
 */
package com.dorvevik.mind.session;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.stat.util.AppInfo;
import com.dorvevik.mind.stat.util.Md5Util;
import com.dorvevik.mind.stat.util.RootUtils;
import com.dorvevik.mind.stat.util.StatLog;
import com.dorvevik.mind.stat.util.StatPrefs;
import com.dorvevik.mind.stat.util.StatUtils;
import com.dorvevik.mind.stats.model.DeviceInfo;
import com.dorvevik.mind.stats.model.InitTask;
import com.dorvevik.mind.stats.model.SessionTask;
import com.dorvevik.mind.stats.model.Task;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

public class StatManager2 {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built object.
     */
    private static volatile StatManager2 instance = null;

    /**
     * Last context passed to any public method. addTask, startUploadThread and uploadPersisted
     * take none and use this one, which is why onLaunch stores it before calling addTask.
     */
    private Context context;
    private DeviceInfo deviceInfo;
    /**
     * Current session, loaded lazily from StatPrefs after a restart. Each read and write of it in
     * this class happens inside synchronized (sessionLock).
     */
    private SessionTask session = null;
    private Object sessionLock = new Object();

    private boolean enabled = false;
    private boolean foreground = false;
    /**
     * A session counts as over once more than 30,000 ms pass between its end stamp and the next
     * resume or check.
     */
    private long sessionTimeoutMs = 30 * 1000;

    private StatManager2() {
    }

    public static StatManager2 getInstance() { // 获取单例对象
        if (instance == null) {
            synchronized (StatManager2.class) {
                if (instance == null) {
                    instance = new StatManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Order matters: the init record is written first, then any expired session is queued, then
     * the upload starts, so both records can go out in that upload.
     */
    public void onLaunch(Context context) { // 初始化配置
        StatLog.error("-------------------->onLaunch start.");
        this.context = context;

        InitTask task = new InitTask();
        task.clientTime = StatUtils.currentTime();

        StatCacheFile.deleteIfOversized(context, 256 * 1024);

        addTask(task);

        checkSessionExpired();
        startUploadThread();

        StatManager2 statManager = StatManager2.getInstance();
        DeviceInfo di = statManager.getDeviceInfo(null);
        // Only the stored flag is cleared. The cached DeviceInfo keeps firstBoot true until it is
        // rebuilt, so addDeviceInfo still reports first_boot "1" for the rest of this process.
        if (di.isFirstBoot()) {//打开应用之后，首次上传之后就置为非首次。
            StatPrefs.saveFirstBoot(MindApplication.getInstance().getApplicationContext(), false);
        }
    }

    /**
     * Like the other profile setters: the cached DeviceInfo is changed only if it has already been
     * built, and the value goes to StatPrefs either way, so getDeviceInfo picks it up when it
     * builds.
     */
    public void setUserId(Context context, int id) {
        this.context = context;
        if (deviceInfo != null) {
            deviceInfo.setUserId(id);
        }
        StatPrefs.saveUserId(context, id);
    }

    public void setDeviceToken(Context context, String token) {
        this.context = context;
        // A null or empty token is ignored, and the previously stored token stays.
        if (!TextUtils.isEmpty(token)) {
            if (deviceInfo != null) {
                deviceInfo.setDeviceToken(token);
            }
            StatPrefs.saveDeviceToken(context, token);
        }
    }

    /**
     * Only appends the serialized record to the cache through the stored context. Nothing is sent
     * until startUploadThread runs.
     */
    public void addTask(Task task) {
        StatLog.error("-=-------------------> add Task" + task.getType());
        StatCacheFile.appendRecord(context, task.toJson());
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * No end time is stamped here. Only a session that has already expired is queued before the
     * upload.
     */
    public void onExited(Context context) { // 应用统计退出
        this.context = context;
        StatLog.error("-------------------->onExited start.");
        checkSessionExpired();
        startUploadThread();
    }

    public void setBirthYear(Context context, int birthYear) {
        this.context = context;
        if (deviceInfo != null) {
            deviceInfo.setBirthYear(birthYear);
        }
        StatPrefs.saveBirthYear(context, birthYear);
    }

    public long getSessionTimeoutMs() {
        return sessionTimeoutMs;
    }

    public void onResume(Context context) {
        this.context = context;
        synchronized (sessionLock) {
            if (session == null) {
                session = StatPrefs.loadSession(context);
            }

            long currentMs = System.currentTimeMillis();
            String currentActivity = AppInfo.getActivityName(context);
            String currentTime = StatUtils.currentTime();
            StatLog.debug("---> onResume" + currentActivity);

            // A fresh session is needed when none exists or when the gap since endMs exceeds the
            // timeout. Example: endMs 10,000 and resume at 45,000 gives 35,000 > 30,000. A running
            // session with endMs 0 also takes this branch, because currentMs - 0 is larger than
            // the timeout.
            if (session == null || ((currentMs - session.endMs) > getSessionTimeoutMs())) {
                // The old session is queued only if a pause stamped it (endMs != 0) and the
                // foreground flag is off. A session with endMs 0 is reset without being recorded.
                if (session != null && session.endMs != 0 && !isForeground()) {
                    //只有session被更新过，并且有session超时，才把session记录
                    session.logSession();
                    StatLog.debug("---> session timeout, add task");
                    addTask(session);
                }
                if (session == null) {
                    session = new SessionTask();
                    StatLog.debug("create new session:");
                }
                // The id is the MD5 of the time string, the millisecond time and the device udid.
                // getDeviceInfo may build the device info here.
                session.sessionId = Md5Util.md5(currentTime + currentMs + getDeviceInfo(this.context).getUdid());
                session.startTime = currentTime;
                session.startMs = currentMs;
                session.activities = currentActivity;
                // endMs 0 marks the session as running: checkSessionExpired skips it, and
                // SessionTask.toJson reports duration 0.
                session.endMs = 0;
                session.endTime = "";
                session.logSession();
                if (!isForeground()) {
                    StatPrefs.saveSession(context, session);//只有在后台的时候才保持到文件
                    StatLog.debug("save session info");
                }
            } else {
                // Resumed within the timeout. With the foreground flag on, the start fields
                // restart from now. Otherwise the session keeps its start and its last end stamp.
                if (isForeground()) {
                    session.startTime = currentTime;
                    session.startMs = currentMs;
                    session.activities = currentActivity;
                    StatLog.debug("refresh session info");
                }
            }

        }
    }

    public void setBirthMonth(Context context, int birthMonth) {
        this.context = context;
        if (deviceInfo != null) {
            deviceInfo.setBirthMonth(birthMonth);
        }
        StatPrefs.saveBirthMonth(context, birthMonth);
    }

    /**
     * pull方式检查session是否过期，发现则添加到队列
     */
    public void checkSessionExpired() {
        StatLog.debug("----> checkSessionExpired");
        // Queues the session only when it has been paused and its end is more than 30,000 ms ago.
        // Example: endMs 100,000 and now 131,000 gives 31,000, so it is queued, cleared from prefs
        // and nulled. At exactly 30,000 it is kept, because the test is strict.
        synchronized (sessionLock) {
            if (session == null) {
                session = StatPrefs.loadSession(context);
            }
            if (session != null) {
                session.logSession();
                if ((session.endMs != 0) && (System.currentTimeMillis() - session.endMs) > getSessionTimeoutMs()) {
                    StatLog.debug("session time out....");

                    addTask(session);

                    StatPrefs.clearSession(context);
                    session = null;
                }
            }
        }
    }

    public void onPause(Context context) {
        this.context = context;
        synchronized (sessionLock) {
            if (session == null) {
                // Reached when onPause comes before any onResume or stored session has set one.
                StatLog.error(" where is my session ?????????????");
            } else {
                StatLog.debug("---> onPause" + AppInfo.getActivityName(context));
                session.endMs = System.currentTimeMillis();
                session.endTime = StatUtils.currentTime();
                // With the foreground flag on, the session is queued right away and also kept in
                // memory. Otherwise only its end is persisted, so that a later check or resume can
                // queue it.
                if (isForeground()) {
                    addTask(session);
                } else {
                    StatLog.debug("update_session info:");
                    session.logSession();
                    StatPrefs.saveSessionEnd(context, session.endTime, session.endMs);
                }
            }
        }
    }

    public void setBirthDay(Context context, int birthDay) {
        this.context = context;
        if (deviceInfo != null) {
            deviceInfo.setBirthDay(birthDay);
        }
        StatPrefs.saveBirthDay(context, birthDay);
    }

    public boolean isForeground() {
        return foreground;
    }

    public DeviceInfo getDeviceInfo(Context ctx) {
        // The cache is rebuilt whenever it is missing or has an empty product key or udid. A null
        // ctx keeps the stored context, which falls back to the application context.
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getProductKey()) || TextUtils.isEmpty(deviceInfo.getUdid())) {
            if (ctx != null) {
                this.context = ctx;
            }
            if (this.context == null) {
                this.context = MindApplication.getInstance().getApplicationContext();
            }
            deviceInfo = new DeviceInfo();
            deviceInfo.setChannelId(AppInfo.getChannelId(this.context));
            deviceInfo.setDeviceName(AppInfo.getDeviceName());
            deviceInfo.setDeviceToken(StatPrefs.getDeviceToken(this.context));
            deviceInfo.setHaveWifi((AppInfo.isWifiConnected(this.context) ? 1 : 0));
            deviceInfo.setImei(AppInfo.getImei(this.context));
            deviceInfo.setImsi(AppInfo.getImsi(this.context));
            deviceInfo.setRoot(RootUtils.isRoot() ? 1 : 0);
            deviceInfo.setLanguage(AppInfo.getLanguage());
            deviceInfo.setLatitude(StatPrefs.getLat(this.context));
            deviceInfo.setLongitude(StatPrefs.getLng(this.context));
            deviceInfo.setMccmnc(AppInfo.getMccmnc(this.context));
            deviceInfo.setModelName(AppInfo.getModelName());
            deviceInfo.setNetwork(AppInfo.getNetwork(this.context));
            deviceInfo.setOsVersion(AppInfo.getOsVersion(this.context));
            deviceInfo.setStatus(AppInfo.getStatus(this.context));
            deviceInfo.setProductKey(AppInfo.getProductKey(this.context));
            deviceInfo.setResolution(AppInfo.getResolution(this.context));
            deviceInfo.setVersionCode(AppInfo.getVersionCode(this.context));
            deviceInfo.setUdid(AppInfo.getUdid(this.context));
            deviceInfo.setVersionName(AppInfo.getVersionName(this.context));
            deviceInfo.setWifiMac(AppInfo.getWifiMac(this.context));
            deviceInfo.setBirthYear(StatPrefs.getBirthYear(this.context));
            deviceInfo.setBirthMonth(StatPrefs.getBirthMonth(this.context));
            deviceInfo.setBirthDay(StatPrefs.getBirthDay(this.context));
            deviceInfo.setBirthIsLunar(StatPrefs.getBirthIsLunar(this.context));
            deviceInfo.setGender(StatPrefs.getGender(this.context));
            deviceInfo.setUserId(StatPrefs.getUserId(this.context));
            deviceInfo.setBirthCount(StatPrefs.getBirthCount(this.context));
            deviceInfo.setFirstBoot(StatPrefs.isFirstBoot(this.context));
            Log.e("firstBoot", "StatManager" + StatPrefs.isFirstBoot(this.context));
            deviceInfo.setCityId(StatPrefs.getCityCode(this.context));
        }
        return deviceInfo;
    }

    public void setBirthIsLunar(Context context, int isLunar) {
        this.context = context;
        if (deviceInfo != null) {
            deviceInfo.setBirthIsLunar(isLunar);
        }
        StatPrefs.saveBirthIsLunar(context, isLunar);
    }

    /**
     * 触发后台线程，开始尝试上传积压的任务
     */
    public void startUploadThread() {
        // Each call that finds cached data starts its own new thread.
        if (StatCacheFile.hasCache(context)) {
            Thread uploadThread = new Thread() {
                @Override
                public void run() {
                    uploadPersisted();
                }
            };
            uploadThread.start();
        }
    }

    public void setGender(Context context, int gender) {
        this.context = context;
        if (deviceInfo != null) {
            deviceInfo.setGender(gender);
        }
        StatPrefs.saveGender(context, gender);
    }

    /**
     * 尝试上传积压的任务
     */
    public void uploadPersisted() {
        if (StatCacheFile.hasCache(context)) {
            // Records appended after this length are not in this upload and stay in the cache.
            final long sentLength = StatCacheFile.size(context);
            // The records are read after the length is taken, so that only the measured prefix is
            // deleted after a successful upload.
            JSONArray arr = StatCacheFile.readRecords(context);
            StatLog.error("read " + arr.length() + " from persist");
            String str = arr.toString();
            StatLog.error("---->post:" + str);
            try {
                // The JSON array text is gzip-compressed and sent as raw octet-stream bytes.
                byte[] data = StatUtils.gzipCompress(str);
                RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), data);
                // the report path on the API server that the app's one API setting names
                String url = com.dorvevik.mind.ApiConfig.buildUrl("service/report");
                final Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();

                OkHttpClient client = ApiClient.getClient();
                // With no client, nothing is sent and the cache is left as it is.
                if (client != null) {
                    // enqueue returns at once, so "post finish" is logged before any response
                    // arrives. A failed call leaves every record in the cache for the next upload.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Only a 2xx response removes the sent prefix. Any other status keeps
                            // the cache, and the response is closed in both cases.
                            if (response.isSuccessful()) {
                                StatLog.error("----post to server returns status:" + response.code() + " str:" + response.body().string());
                                // the upload completes asynchronously, so only the records it sent are removed here
                                StatCacheFile.deleteSent(context, sentLength);
                            }
                            response.close();
                        }
                    });
                }
            } catch (Exception e) {
                StatLog.error("---->post error:" + e.getMessage());
                e.printStackTrace();
            }
            StatLog.debug("---->post finish");
        }
    }
}
