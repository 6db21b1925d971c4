package com.dorvevik.mind;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.dorvevik.mind.Api.Api;
import com.dorvevik.mind.Api.ApiImpl;
import com.dorvevik.mind.Observable.MindObservable;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.model.DatabaseManager;
import com.dorvevik.mind.model.IDatabaseManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.util.List;

/**
 * The application object of the app. Version A's code reaches the same object through
 * {@link MyApplication#getInstance()}.
 */
public class MindApplication extends MyApplication {

    private static MindApplication instance;

    /** One {@link ApiImpl} serves every name that the screens reach the server API by. */
    public Api api;
    public Api apiService;
    public Api apiManager;
    public Api apiClient;

    /** Hands a tapped image over to the next screen. */
    public Drawable defaultAvatar;
    public IWXAPI wxApi;
    public Tencent tencent;

    /** Cart changes: observed by the screens that show the basket count. */
    private final MindObservable observable = new MindObservable();
    private Activity currentActivity;

    public static MindApplication getInstance() {
        return instance;
    }

    public static void setInstance(MindApplication application) {
        instance = application;
    }

    /** The setting that points the app at its API server (the start command and the tests set it). */
    public static final String API_URL_SETTING = "mind.api.url";

    @Override
    public void onCreate() {
        instance = this;
        ApiConfig.setBaseUrl(System.getProperty(API_URL_SETTING));
        api = apiService = apiManager = apiClient = new ApiImpl();
        super.onCreate();
    }

    public IDatabaseManager getDatabaseManager() {
        return DatabaseManager.getInstance(this);
    }

    /** The logged-in user, or null. */
    public DBUser getCurrentUser() {
        List<DBUser> users = getDatabaseManager().listUsers();
        return users == null || users.isEmpty() ? null : users.get(0);
    }

    /** Logged in as version A records it, or with a user stored by version B's log in. */
    @Override
    public boolean isLoggedIn() {
        return super.isLoggedIn() || getCurrentUser() != null;
    }

    public MindObservable getObservable() {
        return observable;
    }

    public MindObservable getCartManager() {
        return observable;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
