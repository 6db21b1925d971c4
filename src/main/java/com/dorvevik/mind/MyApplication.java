/*
 * Holds process-wide state for the app and is reachable everywhere through getInstance once
 * onCreate has run. onCreate starts GrowingIO tracking, reads the first-launch flag, sizes the
 * image cache from the heap limit, and starts CoreService. It also loads the reminder list off the
 * main thread, but only in one named process, or in any process whose name cannot be read. Login
 * and sync flags, lazily created fonts, and notice counters delegated to the Notice object are
 * kept here too; a null Notice is treated as zero.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.dao.QueryType;
import com.dorvevik.mind.entity.Notice;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.entity.UserInfo;
import com.dorvevik.mind.image.CacheType;
import com.dorvevik.mind.image.ImageLoader;
import com.dorvevik.mind.service.CoreService;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.ProcessUtils;
import com.dorvevik.sdk.Analytics;
import com.dorvevik.sdk.util.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class MyApplication extends MultiDexApplication {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static MyApplication instance;
    /**
     * This starting value is replaced in initImageCache by a size based on the heap.
     */
    private static int imageCacheSize = 10 * 1024 * 1024;
    private static Bitmap.CompressFormat imageFormat = Bitmap.CompressFormat.PNG;
    private static int imageQuality = 100;
    private boolean firstLaunch = false;
    private boolean debugMode = false;
    private boolean loggedIn = false;
    private boolean pendingSync = false;
    private boolean mainProcess;
    private boolean hasNewNotice = false;

    /**
     * setNotice may replace this with null; every notice method then does nothing or returns 0.
     */
    private Notice notice = new Notice();

    public static int noticeTypeAll = 0;
    public static int noticeTypeUnread = 1;
    public static int noticeTypeDot = 2;
    public static int noticeTypeNone = 0;

    private Typeface customFont;
    private Typeface helveticaFont;

    ArrayList cachedList = new ArrayList();
    ArrayList tempList = new ArrayList();
    private HashMap cachedMap = new HashMap();
    private HashMap tempMap = new HashMap();
    private int counter = 0;

    /**
     * Filled by LoadDataTask when the query succeeds; empty until then.
     */
    public ArrayList itemList = new ArrayList();

    public static MyApplication getInstance() {
        return instance;
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        GrowingIO.startWithConfiguration(this, new Configuration()
                .useID()
                .trackAllFragments()
                .setChannel(AppInfo.getChannel(this)));

        firstLaunch = PrefUtils.isFirstLaunch(getApplicationContext());
        initImageCache();
	    // The Application is created in every process of the app. Only the process with the fixed
	    // name loads data, and when the name cannot be found the load runs anyway.
	    String processName = ProcessUtils.getProcessName(this, android.os.Process.myPid());
	    if (processName != null) {
		    boolean defaultProcess = processName.equals("com.zhizguogroup.mind");
		    if (defaultProcess) {
			    startBackgroundTasks();
		    }
	    } else {
		    startBackgroundTasks();
	    }
        mainProcess = ProcessUtils.isMainProcess(0);

        try {
            // Any exception from starting CoreService is swallowed so startup continues without
            // it.
            startService(new Intent(getApplicationContext(), CoreService.class));
        } catch (Exception e) {
        }
    }

    public void startBackgroundTasks() {
        loadData();
    }

    /**
     * 图片缓存大小取最大可用内存（KB）的八分之一
     */
    private void initImageCache() {
        // maxMemory is in bytes, so dividing by 1024 gives KB. For a 256 MB heap: 268435456 / 1024
        // = 262144 KB, and one eighth is 32768 KB, i.e. 32 MB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        imageCacheSize = maxMemory / 8;
        ImageLoader.getInstance().init(this, "365Shengri/ImageCache",
                imageCacheSize, imageFormat, imageQuality,
                CacheType.MEMORY);
    }


    public UserInfo getUserInfo() {
        return PrefUtils.getUserInfo(getApplicationContext());
    }

    /**
     * 在后台任务中加载数据。
     */
    public void loadData() {
        new LoadDataTask(this).execute();
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isPendingSync() {
        return pendingSync;
    }

    public void setPendingSync(boolean pendingSync) {
        this.pendingSync = pendingSync;
    }

    public Person getConfigInfo() {
        return PrefUtils.getPerson(getApplicationContext());
    }

    public boolean hasPhone() {
        return !TextUtils.isEmpty(getUserInfo().getPhone());
    }

    public Typeface getAvantGardeFont() {
        // Created from the asset on first use and reused afterwards, as is the Helvetica face
        // below.
        if (customFont == null) {
            customFont = Typeface
                    .createFromAsset(getAssets(), "fonts/AvantGarde.ttf");
        }
        return customFont;
    }

    public Typeface getHelveticaFont() {
        if (helveticaFont == null) {
            helveticaFont = Typeface.createFromAsset(getAssets(),
                    "fonts/Helvetica_neue_thin.ttf");
        }
        return helveticaFont;
    }

    /** The font of the day counters (the thin Helvetica). */
    public Typeface getTypeface() {
        return getHelveticaFont();
    }

    public int getNoticeCount(int type) {
        return notice == null ? 0 : notice.getNoticeCount(type);
    }

    public void clearNotice(int type) {
        if (notice != null) {
            notice.clearNotice(type);
        }
    }

    public void clearDot(int type) {
        if (notice != null) {
            notice.clearDot(type);
        }
    }

    public void setCount(int type, int count) {
        if (notice != null) {
            notice.setCount(type, count);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public void clearCaches() {
        Analytics.saveCache(getApplicationContext(),
                DaoManager.getInstance().query(QueryType.OPER_ALL));
        Analytics.clearCache(getApplicationContext());
    }

    /**
     * Reads the reminder book off the main thread and keeps it in itemList.
     */
    static class LoadDataTask extends AsyncTask<Void, Void, ArrayList<Person>> {
        private final MyApplication app;

        LoadDataTask(MyApplication app) {
            this.app = app;
        }

        @Override
        protected ArrayList<Person> doInBackground(Void... params) {
            try {
                // Runs on a worker thread; any exception is turned into a null result.
                return DaoManager.getInstance().query(QueryType.OPER_ALL);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Person> persons) {
            // onPostExecute runs on the main thread; a null result leaves itemList as it was.
            if (persons != null) {
                app.itemList = persons;
            }
        }
    }

}
