/*
 * Hosts a tabbed web screen: the tab list comes from the server through ApiClient, with a JSON
 * asset as the fallback, and a tap on a tab loads that tab's URL into the WebView. Pages call back
 * through two JavaScript objects. "local" handles sharing, and "oiwvjsbridge" is this fragment's
 * fullScreen, setMenu and setMenu2. Those calls arrive on a background thread, so they pass their
 * work to the main-looper MenuHandler as messages or posted Runnables. A menu sent by the page is
 * kept in menuItems. ShowMenuTask draws it as title-bar icons and showPopupMenu lists it in a
 * drop-down; each entry either runs script in the page or opens a link. onActivityCreated needs
 * the views found in onCreateView and starts the first tab request, and onResume repeats that
 * request when the stored version changes.
 */
package com.dorvevik.mind.fragement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.CouponTab;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.AssetReader;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.CustomWebView;
import com.dorvevik.mind.view.FontTab;
import com.dorvevik.stats.device.AppInfo;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Looper;
import android.webkit.DownloadListener;
import android.webkit.WebViewClient;
import com.dorvevik.mind.api.ApiCallback;

public class FindFragment extends BaseJSFragment {

    /**
     * Version read from PrefUtils when the activity is created. onResume compares the current
     * value with it, reloads the tabs when they differ, and then stores the new value.
     */
    private int cachedVersion;

    /**
     * MenuHandler binds to the main looper, so every message sent and Runnable posted here from
     * the JavaScript thread runs on the UI thread.
     */
    private Handler handler;

    /**
     * Address of the tab last opened by openTab. Links followed inside the page update currentUrl
     * but not this field.
     */
    String url;
    /**
     * Controls the progress bar. While this is false the bar starts hidden and onProgressChanged
     * never makes it visible, although it still updates the bar's progress value.
     */
    boolean progressVisible;
    private String tabName;
    /**
     * MenuHandler compares the page's requested mode with this value. For example, mode 1 keeps
     * headerLayout visible, while mode 0 or mode 2 sets it GONE.
     */
    final private int defaultMode = 1;
    FrameLayout frameContainer;
    TextView titleView;
    LinearLayout menuContainer;
    ImageView titleIcon;
    RelativeLayout headerLayout;
    /**
     * showPopupMenu replaces this with a new window on every call. MenuItemClickListener dismisses
     * the latest one before it acts.
     */
    PopupWindow popupWindow;
    View rootView;
    ProgressBar progressBar;
    /**
     * Callback of the file chooser that is open. It is kept until onActivityResult for request
     * code 1 hands it one Uri or null and then clears it.
     */
    ValueCallback filePathCallback;

    View loadingView;
    /**
     * Raw list of MenuItem objects. applyMenu2 and MenuRequestCallback fill it, ShowMenuTask turns
     * it into icons, and showPopupMenu turns it into the drop-down. Each new menu clears and
     * refills it.
     */
    ArrayList menuItems = new ArrayList();
    /**
     * Set once a menu request has been read, and cleared by SetMenuFailureTask. The header click
     * opens the drop-down only while this is set and the list is non-empty.
     */
    boolean menuLoaded;
    boolean firstLoad;
    boolean needsReload;

    public FindFragment() {
        firstLoad = true;
        progressVisible = false;
        needsReload = false;
        // MenuHandler keeps this fragment so handleMessage can change headerLayout and show
        // toasts.
        handler = new MenuHandler(this);
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // The layout is inflated without a parent; the returned rootView is what the fragment
        // attaches.
        rootView = layoutinflater.inflate(com.dorvevik.mind.R.layout.fragment_find, null);
        webView = ((CustomWebView)rootView.findViewById(com.dorvevik.mind.R.id.find_webview));
        progressBar = (ProgressBar)rootView.findViewById(com.dorvevik.mind.R.id.find_progressBar_embed);
        // The bar starts hidden unless progressVisible is already set. onProgressChanged keeps it
        // in step with loading after that.
        progressBar.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
        frameContainer = (FrameLayout)rootView.findViewById(com.dorvevik.mind.R.id.center_frame_container);
        titleView = (TextView)rootView.findViewById(com.dorvevik.mind.R.id.findtitle);
        menuContainer = (LinearLayout)rootView.findViewById(com.dorvevik.mind.R.id.menu_container);
        titleIcon = (ImageView)rootView.findViewById(com.dorvevik.mind.R.id.titlebar_icon);
        headerLayout = (RelativeLayout)rootView.findViewById(com.dorvevik.mind.R.id.find_action_bar);
        // Every tap on the header bar goes to MenuButtonListener, which opens the drop-down only
        // when a menu is loaded.
        headerLayout.setOnClickListener(new MenuButtonListener(this));
        loadingView = rootView.findViewById(R.id.loading_container);
        return rootView;
    }

    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // With no arguments tabName stays null, and clearHandlers passes that null to
        // ApiClient.loadTabs. With arguments but no "r" key, "gift_tab" is used.
        Bundle bundle1 = getArguments();
        if(bundle1 != null)
        {
            tabName = bundle1.getString("r", "gift_tab");
        }
        // Stored here so onResume can tell whether the stored version changed after the tabs were
        // requested.
        cachedVersion = PrefUtils.getPrefs(null).getVersion();
        // Set before any page loads, so downloads started by the first page already reach
        // FindDownloadListener.
        webView.setDownloadListener(new FindDownloadListener(this));
        WebSettings websettings = webView.getSettings();
        // Builds the suffix "XYDD/<version name> chn/<channel> UDID/<device id>". The next step
        // appends it to the WebView's default user agent after one space, so every request from
        // the page carries the app version, channel and device id.
        StringBuffer stringbuffer = (new StringBuffer()).append("XYDD/").append(AppInfo.getVersionName(MyApplication.getInstance().getApplicationContext())).append(" chn/" + AppInfo.getChannel(MyApplication.getInstance().getApplicationContext())).append(" UDID/" + AppInfo.getUdid(MyApplication.getInstance().getApplicationContext()));
        websettings.setUserAgentString((new StringBuilder()).append(websettings.getUserAgentString()).append(" ").append(stringbuffer.toString()).toString());
        websettings.setDatabaseEnabled(true);
        websettings.setJavaScriptEnabled(true);
        // Private app directory named "database" (mode 0 is MODE_PRIVATE). It is used below as the
        // geolocation database path.
        String databasedir = MyApplication.getInstance().getApplicationContext().getDir("database", 0).getPath();
        websettings.setGeolocationEnabled(true);
        // Any exception from setting the path is swallowed, so a failure here does not stop the
        // rest of the WebView setup.
        try
        {
            websettings.setGeolocationDatabasePath(databasedir);
        }
        catch(Exception exception){ }
        websettings.setDomStorageEnabled(true);
        // Page script sees two objects. "local" reaches FindJsBridge.shareConfig. "oiwvjsbridge"
        // is the fragment itself, so its @JavascriptInterface methods fullScreen, setMenu and
        // setMenu2 can be called from the page.
        webView.addJavascriptInterface(new FindJsBridge(this, MyApplication.getInstance().getApplicationContext()), "local");
        webView.addJavascriptInterface(this, "oiwvjsbridge");
        // The chrome client is set through VdsAgent.setWebChromeClient. mWebChromeClient handles
        // progress, file inputs and location prompts.
        VdsAgent.setWebChromeClient(webView, new mWebChromeClient());
        webView.setWebViewClient(new FindWebViewClient(this));
        // The tab request starts only after the WebView is fully configured, because a reply leads
        // to openTab and webView.loadUrl.
        clearHandlers();
    }

    final void clearHandlers()
    {
        // Requests the tab list for tabName. TabsCallback then builds the tabs, using the asset
        // copy when the reply is empty or failed, and opens the first tab.
        ApiClient.loadTabs(tabName, new TabsCallback(this));
    }

    final void loadCachedTabs()
    {
        // Reads the bundled find_tab_cache.json. Its "items" array holds the same title/url
        // entries as the server reply.
        String jsonResult = AssetReader.readAsset(getActivity(), "find_tab_cache.json");
        try
        {
            buildTabs((new JSONObject(jsonResult)).optJSONArray("items"));
            return ;
        }
        catch(JSONException jsonexception)
        {
            // A malformed asset is only logged. No tabs are built, so the tab bar keeps whatever
            // it showed before.
            jsonexception.printStackTrace();
        }
    }

    private void buildTabs(JSONArray jsonArray)
    {
        // FontTab is the tab bar in the layout. setItems below gives it the whole list at once.
        FontTab coupontab = (FontTab)rootView.findViewById(com.dorvevik.mind.R.id.find_tab_mode);
        ArrayList list = new ArrayList();
        for(int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject json = jsonArray.optJSONObject(i);
            CouponTab coupontab1 = new CouponTab();
            coupontab1.setChecked(i == 0);
            coupontab1.setTitle(json.optString("title"));
            coupontab1.setUrl(json.optString("url"));
            coupontab1.setVisible(false);
            coupontab1.setIndex(-1);
            list.add(coupontab1);
        }

        // Taps on any tab, including the click loadFirstTab performs, reach openTab through
        // TabClickListener.
        coupontab.setOnItemClickLitener(new TabClickListener(this));
        coupontab.setItems(list, getActivity());
    }

    /** Opens the first tab's page, as a tap on it does. */
    final void loadFirstTab()
    {
        FontTab tabs = (FontTab)rootView.findViewById(com.dorvevik.mind.R.id.find_tab_mode);
        // Does nothing when the bar has no children, which is the case after an unreadable asset.
        if(tabs.getChildCount() > 0)
            tabs.getChildAt(0).performClick();
    }

    /** Loads a tab's page as the current page. */
    final void openTab(CouponTab tab)
    {
        // A null tab, a WebView not yet created, or an empty URL ends the call with nothing
        // loaded.
        if(tab == null || webView == null || StringUtils.isEmpty(tab.getUrl()))
            return;
        url = tab.getUrl();
        // currentUrl, a BaseJSFragment field, is set at once, before onPageStarted reports the
        // same load.
        currentUrl = url;
        webView.loadUrl(url);
    }

    public void setTitleBarState(int titleBarState)
    {
        // A negative value shows the not-found view, and zero or above hides it. WebViewClient
        // error codes are negative, so every reported load error shows the view, and RetryListener
        // passes 0 to hide it.
        rootView.findViewById(com.dorvevik.mind.R.id.page_not_found).setVisibility(titleBarState < 0 ? View.VISIBLE : View.GONE);
        // The retry listener is attached again on every call, replacing the earlier one.
        rootView.findViewById(com.dorvevik.mind.R.id.retry_button).setOnClickListener(new RetryListener(this));
    }

    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("main_findFragment");
        // Only a change of the stored version fetches the tabs again. For example, cachedVersion 3
        // with a stored 4 sets cachedVersion to 4 and calls clearHandlers; equal values leave the
        // current page alone.
        int version = PrefUtils.getPrefs(null).getVersion();
        if(version != cachedVersion)
        {
            cachedVersion = version;
            needsReload = false;
            clearHandlers();
        }
    }

    /**
     * Posts ShowMenuTask to the main-looper handler, which redraws the title-bar icons from
     * menuItems. If posting throws, ShowMenuFallback is posted instead and hides the icon row.
     */
    public void releaseWebView()
    {
        try {
            handler.post(new ShowMenuTask(this));
        }catch (Exception e){
            e.printStackTrace();
            handler.post(new ShowMenuFallback(this));
        }
    }

    /**
     * Maps the page's icon name to a drawable that ThemeUtils tints with iconColor. A null name is
     * treated as "", and any unlisted name, such as "" or "star", gets the edit icon.
     */
    public Bitmap getMenuIcon(String iconName,int iconColor)
    {
        if(iconName == null)
            iconName="";


        if(iconName.equals("share"))
            return ThemeUtils.getIconBitmap(MyApplication.getInstance().getApplicationContext(), R.drawable.ic_share,iconColor);
        if(iconName.equals("add"))
            return ThemeUtils.getIconBitmap(MyApplication.getInstance().getApplicationContext(), R.drawable.ic_action_new,iconColor);
        if(iconName.equals("call"))
            return ThemeUtils.getIconBitmap(MyApplication.getInstance().getApplicationContext(), R.drawable.ic_action_call,iconColor);
        if(iconName.equals("cancel"))
            return ThemeUtils.getIconBitmap(MyApplication.getInstance().getApplicationContext(), R.drawable.ic_action_cancel,iconColor);
        if(iconName.equals("search"))
            return ThemeUtils.getIconBitmap(MyApplication.getInstance().getApplicationContext(), R.drawable.ic_action_search,iconColor);
        if(iconName.equals("help"))
            return ThemeUtils.getIconBitmap(MyApplication.getInstance().getApplicationContext(), R.drawable.ic_help_white,iconColor);
        if(iconName.equals("info"))
            return ThemeUtils.getIconBitmap(MyApplication.getInstance().getApplicationContext(), R.drawable.ic_info,iconColor);
        else
            return ThemeUtils.getIconBitmap(MyApplication.getInstance().getApplicationContext(), R.drawable.ic_edit,iconColor);

    }
    /**
     * Builds a fresh drop-down from the given MenuItem list on every call, with one padded
     * TextView per entry, and anchors it under titleView.
     */
    public void showPopupMenu(ArrayList arrayList)
    {
        View view = getActivity().getLayoutInflater().inflate(R.layout.find_popup_layout, null);
        LinearLayout popupContainer = (LinearLayout)view.findViewById(R.id.popup_container);
        popupContainer.removeAllViews();
        for(int i = 0; i < arrayList.size(); i++)
        {
            MenuItem menuItem = (MenuItem)arrayList.get(i);
            TextView menuTextview = new TextView(MyApplication.getInstance().getApplicationContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 15 dp of side padding and 10 dp of top and bottom padding, converted to pixels for
            // the device density.
            int padding = AppUtils.dpToPx(MyApplication.getInstance().getApplicationContext(), 15F);
            int offsetY = AppUtils.dpToPx(MyApplication.getInstance().getApplicationContext(), 10F);
            menuTextview.setPadding(padding, offsetY, padding, offsetY);
            menuTextview.setGravity(Gravity.CENTER);
            menuTextview.setLayoutParams(layoutParams);
            menuTextview.setBackgroundResource(R.drawable.menu_text_backgroud);
            // A nonzero color is forced opaque by setting bits 24 to 31. For example, 0xff0000
            // becomes 0xffffffffffff0000L, which casts to int as 0xffff0000, opaque red. Zero, the
            // value of a missing "color", gives white.
            if(menuItem.color != 0L)
                menuTextview.setTextColor((int)(menuItem.color | 0xffffffffff000000L));
            else
                menuTextview.setTextColor(Color.WHITE);
            menuTextview.setText(menuItem.label);
            // Each row gets its own listener bound to its entry.
            menuTextview.setOnClickListener(new MenuItemClickListener(this, menuItem));
            popupContainer.addView(menuTextview);
        }

        // The last argument makes the window focusable, so it takes touches and key presses while
        // it is shown.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        if(popupWindow.isShowing())
            popupWindow.dismiss();
        // Shown through VdsAgent.showAsDropDown, with titleView as the anchor.
        VdsAgent.showAsDropDown(popupWindow, titleView);
    }

    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("main_findFragment");
    }

    @JavascriptInterface
    public void fullScreen(String params)
    {
        // Runs on the JavaScript thread, so it only fills a message for MenuHandler. For example,
        // params %7B%22mode%22%3A0%7D decodes to {"mode":0} and gives arg1 0 with arg2 0. A
        // missing "mode" also gives 0 through optInt.
        Message message = handler.obtainMessage();
        message.what = 6;
        try{
            JSONObject json=new JSONObject(URLDecoder.decode(params,"utf-8"));
            message.arg2 = 0;
            message.arg1 = json.optInt("mode");
            handler.sendMessage(message);
        }catch (Exception e){
            e.printStackTrace();
            // Any decoding or JSON failure sends the same message with arg2 1. MenuHandler then
            // shows an error toast instead of changing the header.
            message.arg2=1;
            handler.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void setMenu(String callback)
    {
        Log.e("centerFragment", "setMenu: ");
        // decodeParams and handleRequest come from BaseJSFragment. The raw string is kept in
        // MenuRequestCallback, which reads the menu entries from it when onResult is called.
        JSONObject callbackParams = decodeParams(callback);
        handleRequest(callbackParams, "setMenu", new MenuRequestCallback(this, callback));
    }

    /**
     * 提供一种方式供自定义菜单使用
     */
    @JavascriptInterface
    public void setMenu2(final String menuParams)
    {
        // Posted to the main-looper handler because JavaScript interface calls arrive on a
        // background thread, and applyMenu2 changes menuItems and leads to view updates.
        handler.post(new Runnable() {
            @Override
            public void run() {
                applyMenu2(menuParams);
            }
        });
    }

    /**
     * Expects a URL-encoded JSON array of menu entries. menuLoaded is set and the old entries are
     * cleared before parsing, so an empty or null string leaves a loaded menu with no entries.
     */
    private void applyMenu2(String menuParams)
    {
        menuLoaded = true;
        menuItems.clear();
        if(!StringUtils.isEmpty(menuParams))
        {
            menuParams = URLDecoder.decode(menuParams);
            try {
                JSONArray jsonArray = new JSONArray(menuParams);
                for (int i = 0; i < jsonArray.length(); i ++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    // Entries read here carry no color, so they keep 0 and are drawn white;
                    // missing keys become empty strings. An element that is not an object makes
                    // json null, and the exception it causes inside the loop lands in the catch
                    // below.
                    MenuItem menuitem = new MenuItem(this);
                    menuitem.label = json.optString("label");
                    menuitem.javascript = json.optString("javascript");
                    menuitem.uri = json.optString("uri");
                    menuitem.icon = json.optString("icon");
                    menuitem.target = json.optString("r");
                    menuItems.add(menuitem);
                }
                // Icons are redrawn only when at least one entry was read. An empty array does not
                // touch the icon row.
                if(menuItems.size()!=0)
                    releaseWebView();
            }catch (Exception e){
                // Any parse failure resets the menu state on the main thread through
                // SetMenuFailureTask.
                handler.post(new SetMenuFailureTask(this));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        Uri result;
        // Request code 1 is the one openFileChooser uses. Other codes are ignored, and so is a
        // result when no chooser is waiting.
        if(requestCode == 1 && filePathCallback != null)
        {
            // A cancelled pick or a missing intent answers the page with null. The callback is
            // then cleared, so each file input gets at most one answer.
            if(intent == null || resultCode != Activity.RESULT_OK)
                result = null;
            else
                result = intent.getData();
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }

    /**
     * Non-static inner class, so it reads progressBar, progressVisible and filePathCallback of the
     * enclosing fragment directly.
     */
    public class mWebChromeClient extends WebChromeClient {

        public void onProgressChanged(WebView webview, int i)
        {
            super.onProgressChanged(webview, i);
            // At 100 percent the bar is hidden. Below that its progress is updated, and it
            // reappears only if it was hidden and progressVisible is set.
            if(i == 100)
                progressBar.setVisibility(View.GONE);
            else
            {
                if(progressBar.getVisibility() == View.GONE && progressVisible)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(i);
            }
        }

        /**
         * Stores the page's callback and opens a chooser limited to openable images. The pick
         * returns through onActivityResult with request code 1. A second call before that result
         * replaces the stored callback.
         */
        public void openFileChooser(ValueCallback valuecallback, String s)
        {
            filePathCallback = valuecallback;
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "\u9009\u62E9\u56FE\u7247"), 1);
        }

        public void onGeolocationPermissionsShowPrompt(
                final String s, final android.webkit.GeolocationPermissions.Callback callback)
        {
            // The origin and the platform callback go to DialogUtils.askLocation; this override
            // does not call the superclass method.
            DialogUtils.askLocation(getActivity(), s, callback);
        }

        /**
         * The extra string arguments of these overloads are ignored. Every form ends in the
         * two-argument one, so the chooser always asks for images.
         */
        public void openFileChooser(ValueCallback valuecallback)
        {
            openFileChooser(valuecallback, "");
        }

        public void openFileChooser(
                ValueCallback valuecallback, String s, String s1)
        {
            openFileChooser(valuecallback, "");
        }

        public boolean onShowFileChooser(WebView webview, final ValueCallback<Uri[]> callback,
                WebChromeClient.FileChooserParams params)
        {
            // DialogUtils.forFileInput turns the Uri[] callback into the single-value callback
            // that onActivityResult feeds. Returning true tells the WebView that the callback will
            // be answered.
            openFileChooser(DialogUtils.forFileInput(callback), "");
            return true;
        }
    }

    /** Files the page links to are handed to the system (a browser or a download app). */
    static class FindDownloadListener implements DownloadListener {
        final FindFragment fragment;

        FindDownloadListener(FindFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            try {
                // The URL is opened with ACTION_VIEW, and the user agent, disposition, MIME type
                // and length are not used. If no app can open it, the exception is only logged.
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /** The page's "local" object: shareConfig hands the page's share settings to the share sheet. */
    static class FindJsBridge {
        final FindFragment fragment;
        Context context;

        FindJsBridge(FindFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        @JavascriptInterface
        public void shareConfig(final String data) {
            // Called on the JavaScript thread, so the share runs later on the main looper. It runs
            // only while the fragment is attached to an activity that is not finishing.
            // shareFromJson comes from BaseJSFragment.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                        fragment.shareFromJson(data);
                    }
                }
            });
        }
    }

    /**
     * Web pages load here and are remembered as the current page; other schemes (the app's xydd://
     * links, tel:, mailto:) go to the activity that declares them. A failed load shows the error view.
     */
    static class FindWebViewClient extends WebViewClient {
        final FindFragment fragment;

        FindWebViewClient(FindFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load http and https links itself, after they are
            // recorded as currentUrl.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                fragment.currentUrl = url;
                return false;
            }
            // Any other scheme is offered to the system with ACTION_VIEW. Returning true stops the
            // WebView from loading it, even when no app handles it and the exception is only
            // logged.
            try {
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Also covers loads that never pass through shouldOverrideUrlLoading, such as
            // openTab's loadUrl and reloads.
            fragment.currentUrl = url;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The platform error code is passed on unchanged. Being negative, it shows the
            // not-found view.
            fragment.setTitleBarState(errorCode);
        }
    }

    /** Hides the error view and loads the page again. */
    static class RetryListener implements View.OnClickListener {
        final FindFragment fragment;

        RetryListener(FindFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Passing 0 hides the error view before the reload, so a new failure shows it again
            // through onReceivedError.
            fragment.setTitleBarState(0);
            if (fragment.webView != null) {
                fragment.webView.reload();
            }
        }
    }

    /** The title bar opens the page's menu as a drop-down list. */
    static class MenuButtonListener implements View.OnClickListener {
        final FindFragment fragment;

        MenuButtonListener(FindFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Both checks are needed because menuLoaded can be set with an empty list, for example
            // after setMenu2 with an empty array.
            if (fragment.menuLoaded && fragment.menuItems.size() > 0) {
                fragment.showPopupMenu(fragment.menuItems);
            }
        }
    }

    /**
     * Runs the page's requests on the main thread. What 6 (fullScreen): arg2 0 sets the mode in
     * arg1, the default mode shows the title bar and any other hides it; arg2 1 means the request
     * could not be read.
     */
    static class MenuHandler extends Handler {
        final FindFragment fragment;

        MenuHandler(FindFragment fragment) {
            // Bound to the main looper whichever thread creates it, so messages from the
            // JavaScript thread are handled on the UI thread.
            super(Looper.getMainLooper());
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what 6 is handled. Nothing happens before onCreateView has set headerLayout.
            if (msg.what != 6 || fragment.headerLayout == null) {
                return;
            }
            if (msg.arg2 != 0) {
                // arg2 1 comes from an unreadable fullScreen request. It shows an error toast
                // through showToast and leaves the header unchanged.
                fragment.showToast("参数错误");
                return;
            }
            fragment.headerLayout.setVisibility(msg.arg1 == fragment.defaultMode ? View.VISIBLE : View.GONE);
        }
    }

    /** One entry of the page's menu (setMenu/setMenu2). */
    static class MenuItem {
        final FindFragment fragment;
        /**
         * 0 means no color, which is drawn white; nonzero values are made opaque where they are
         * drawn. Only MenuRequestCallback reads a color into this field.
         */
        long color;
        String icon;
        String javascript;
        String label;
        String target;
        String uri;

        MenuItem(FindFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** A menu entry runs its script in the page, else opens its link. */
    static class MenuItemClickListener implements View.OnClickListener {
        final FindFragment fragment;
        final MenuItem item;

        MenuItemClickListener(FindFragment fragment, MenuItem item) {
            this.fragment = fragment;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The drop-down is closed first, so a tap from either the list or an icon leaves no
            // popup open.
            if (fragment.popupWindow != null && fragment.popupWindow.isShowing()) {
                fragment.popupWindow.dismiss();
            }
            if (fragment.webView == null) {
                return;
            }
            // Script wins over a link. For example, an entry with javascript "share()" loads
            // "javascript:share()" into the page even if it also has a uri.
            if (StringUtils.isNotEmpty(item.javascript)) {
                fragment.webView.loadUrl("javascript:" + item.javascript);
            } else if (StringUtils.isNotEmpty(item.uri)) {
                // http and https links load in this WebView. Any other URI goes out with
                // ACTION_VIEW, and a missing handler is only logged.
                if (item.uri.startsWith("http://") || item.uri.startsWith("https://")) {
                    fragment.webView.loadUrl(item.uri);
                } else {
                    try {
                        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.uri)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /** setMenu, once the page may use it: reads the entries of its "params" and shows them. */
    static class MenuRequestCallback extends JsRequestCallback {
        final FindFragment fragment;
        final String rawParams;

        MenuRequestCallback(FindFragment fragment, String params) {
            // JsRequestCallback is an inner class of BaseJSFragment, so the qualified
            // fragment.super() makes this fragment its enclosing instance.
            fragment.super();
            this.fragment = fragment;
            this.rawParams = params;
        }

        @Override
        public void onResult(String errorMsg, Object data) {
            // An error message is shown as a toast, and the menu state is reset through the
            // handler instead of reading the entries.
            if (errorMsg != null) {
                fragment.showToast(errorMsg);
                fragment.handler.post(new SetMenuFailureTask(fragment));
                return;
            }
            // getParamsArray comes from BaseJSFragment. A null result leaves a loaded menu with no
            // entries.
            JSONArray items = fragment.getParamsArray(rawParams);
            fragment.menuItems.clear();
            fragment.menuLoaded = true;
            // Elements that are not objects are skipped rather than failing the whole menu.
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject json = items.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                MenuItem menuItem = new MenuItem(fragment);
                menuItem.label = json.optString("label");
                menuItem.javascript = json.optString("javascript");
                menuItem.uri = json.optString("uri");
                menuItem.icon = json.optString("icon");
                menuItem.target = json.optString("r");
                // Unlike in setMenu2, entries here may carry a "color". optLong gives 0 when it is
                // missing or unreadable.
                menuItem.color = json.optLong("color");
                fragment.menuItems.add(menuItem);
            }
            // Icons are redrawn even for an empty list, which hides the icon row.
            fragment.releaseWebView();
        }
    }

    /** A menu that could not be read leaves the title bar without one. */
    static class SetMenuFailureTask implements Runnable {
        final FindFragment fragment;

        SetMenuFailureTask(FindFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // menuContainer is checked for null because the task may run before onCreateView has
            // set it.
            fragment.menuLoaded = false;
            fragment.menuItems.clear();
            if (fragment.menuContainer != null) {
                fragment.menuContainer.removeAllViews();
                fragment.menuContainer.setVisibility(View.GONE);
            }
        }
    }

    /** Shows the menu's entries as icons in the title bar; a tap works as in the drop-down list. */
    static class ShowMenuTask implements Runnable {
        final FindFragment fragment;

        ShowMenuTask(FindFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Skipped when the fragment is detached or its views are not yet found, because the
            // icons need an activity context.
            if (fragment.getActivity() == null || fragment.menuContainer == null) {
                return;
            }
            fragment.menuContainer.removeAllViews();
            // Square icons of 40 dp with 8 dp of padding on every side, converted to pixels.
            int size = AppUtils.dpToPx(MyApplication.getInstance().getApplicationContext(), 40F);
            int padding = AppUtils.dpToPx(MyApplication.getInstance().getApplicationContext(), 8F);
            for (int i = 0; i < fragment.menuItems.size(); i++) {
                MenuItem menuItem = (MenuItem) fragment.menuItems.get(i);
                // Same opaque-color rule as the drop-down. For example, 0x00ff00 gives 0xff00ff00,
                // and 0 gives white.
                int color = menuItem.color != 0L ? (int) (menuItem.color | 0xffffffffff000000L) : Color.WHITE;
                ImageView icon = new ImageView(fragment.getActivity());
                icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                icon.setPadding(padding, padding, padding, padding);
                icon.setImageBitmap(fragment.getMenuIcon(menuItem.icon, color));
                // The label is used as the content description because the icons show no text.
                icon.setContentDescription(menuItem.label);
                icon.setOnClickListener(new MenuItemClickListener(fragment, menuItem));
                fragment.menuContainer.addView(icon);
            }
            fragment.menuContainer.setVisibility(fragment.menuItems.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** When the icons could not be made, the menu stays in the drop-down list only. */
    static class ShowMenuFallback implements Runnable {
        final FindFragment fragment;

        ShowMenuFallback(FindFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Clears and hides the icon row only. menuItems and menuLoaded stay as they are, so
            // the drop-down still lists the entries.
            if (fragment.menuContainer != null) {
                fragment.menuContainer.removeAllViews();
                fragment.menuContainer.setVisibility(View.GONE);
            }
        }
    }

    /** The tabs named by the server; without an answer, those kept in the assets. */
    static class TabsCallback extends ApiCallback {
        final FindFragment fragment;

        TabsCallback(FindFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            // Replies that arrive after the fragment is detached, or before its view exists, are
            // dropped.
            if (fragment.getActivity() == null || fragment.rootView == null) {
                return;
            }
            // An object reply must carry a non-empty "items" array. A missing or empty array falls
            // back to the asset copy.
            JSONArray items = data.optJSONArray("items");
            if (items == null || items.length() == 0) {
                fragment.loadCachedTabs();
            } else {
                fragment.buildTabs(items);
            }
            // The first tab is opened after either path, so the first page loads once tabs exist.
            fragment.loadFirstTab();
        }

        @Override
        public void success(int code, JSONArray data, JSONObject rawJson) {
            if (fragment.getActivity() == null || fragment.rootView == null) {
                return;
            }
            // A bare array reply is used directly as the item list, and an empty one falls back to
            // the asset copy.
            if (data.length() == 0) {
                fragment.loadCachedTabs();
            } else {
                fragment.buildTabs(data);
            }
            fragment.loadFirstTab();
        }

        @Override
        public void error(int code, String rawMessage) {
            if (fragment.getActivity() == null || fragment.rootView == null) {
                return;
            }
            // Any error code uses the asset copy, so a failed request still yields tabs.
            fragment.loadCachedTabs();
            fragment.loadFirstTab();
        }
    }

    /** A tab opens its page. */
    static class TabClickListener implements FontTab.OnItemClickLitener {
        final FindFragment fragment;

        TabClickListener(FindFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(int position, CouponTab tab) {
            // The position is not used, because the tab object carries its own URL.
            fragment.openTab(tab);
        }
    }
}
