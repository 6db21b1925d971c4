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
import com.dorvevik.mind.utils.AppUtils2;
import com.dorvevik.mind.utils.AssetReader;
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

public class FindFragment extends BaseJSFragment {

    private int cachedVersion;

    private Handler handler;

    String url;
    boolean progressVisible;
    private String tabName;
    final private int defaultMode = 1;
    FrameLayout frameContainer;
    TextView titleView;
    LinearLayout menuContainer;
    ImageView titleIcon;
    RelativeLayout headerLayout;
    PopupWindow popupWindow;
    View rootView;
    ProgressBar progressBar;
    ValueCallback filePathCallback;

    View loadingView;
    ArrayList menuItems = new ArrayList();
    boolean menuLoaded;
    boolean firstLoad;
    boolean needsReload;

    public FindFragment() {
        firstLoad = true;
        progressVisible = false;
        needsReload = false;
        handler = new MenuHandler(this);
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        rootView = layoutinflater.inflate(com.dorvevik.mind.R.layout.fragment_find, null);
        webView = ((CustomWebView)rootView.findViewById(com.dorvevik.mind.R.id.find_webview));
        progressBar = (ProgressBar)rootView.findViewById(com.dorvevik.mind.R.id.find_progressBar_embed);
        progressBar.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
        frameContainer = (FrameLayout)rootView.findViewById(com.dorvevik.mind.R.id.center_frame_container);
        titleView = (TextView)rootView.findViewById(com.dorvevik.mind.R.id.findtitle);
        menuContainer = (LinearLayout)rootView.findViewById(com.dorvevik.mind.R.id.menu_container);
        titleIcon = (ImageView)rootView.findViewById(com.dorvevik.mind.R.id.titlebar_icon);
        headerLayout = (RelativeLayout)rootView.findViewById(com.dorvevik.mind.R.id.find_action_bar);
        headerLayout.setOnClickListener(new MenuButtonListener(this));
        loadingView = rootView.findViewById(R.id.loading_container);
        return rootView;
    }

    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        Bundle bundle1 = getArguments();
        if(bundle1 != null)
        {
            tabName = bundle1.getString("r", "gift_tab");
        }
        cachedVersion = PrefUtils.getPrefs(null).getVersion();
        webView.setDownloadListener(new FindDownloadListener(this));
        WebSettings websettings = webView.getSettings();
        StringBuffer stringbuffer = (new StringBuffer()).append("XYDD/").append(AppInfo.getVersionName(MyApplication.getInstance().getApplicationContext())).append(" chn/" + AppInfo.getChannel(MyApplication.getInstance().getApplicationContext())).append(" UDID/" + AppInfo.getUdid(MyApplication.getInstance().getApplicationContext()));
        websettings.setUserAgentString((new StringBuilder()).append(websettings.getUserAgentString()).append(" ").append(stringbuffer.toString()).toString());
        websettings.setDatabaseEnabled(true);
        websettings.setJavaScriptEnabled(true);
        String databasedir = MyApplication.getInstance().getApplicationContext().getDir("database", 0).getPath();
        websettings.setGeolocationEnabled(true);
        try
        {
            websettings.setGeolocationDatabasePath(databasedir);
        }
        catch(Exception exception){ }
        websettings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new FindJsBridge(this, MyApplication.getInstance().getApplicationContext()), "local");
        webView.addJavascriptInterface(this, "oiwvjsbridge");
        VdsAgent.setWebChromeClient(webView, new mWebChromeClient());
        webView.setWebViewClient(new FindWebViewClient(this));
        clearHandlers();
    }

    final void clearHandlers()
    {
        ApiClient.loadTabs(tabName, new TabsCallback(this));
    }

    final void loadCachedTabs()
    {
        String jsonResult = AssetReader.readAsset(getActivity(), "find_tab_cache.json");
        try
        {
            buildTabs((new JSONObject(jsonResult)).optJSONArray("items"));
            return ;
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
    }

    private void buildTabs(JSONArray jsonArray)
    {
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

        coupontab.setOnItemClickLitener(new TabClickListener(this));
        coupontab.setItems(list, getActivity());
    }

    public void setTitleBarState(int titleBarState)
    {
        rootView.findViewById(com.dorvevik.mind.R.id.page_not_found).setVisibility(titleBarState == -2 ? View.VISIBLE : View.GONE);
        rootView.findViewById(com.dorvevik.mind.R.id.retry_button).setOnClickListener(new RetryListener(this));
    }

    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("main_findFragment");
        int version = PrefUtils.getPrefs(null).getVersion();
        if(version != cachedVersion)
        {
            cachedVersion = version;
            needsReload = false;
            clearHandlers();
        }
    }

    public void releaseWebView()
    {
        try {
            handler.post(new ShowMenuTask(this));
        }catch (Exception e){
            e.printStackTrace();
            handler.post(new ShowMenuFallback(this));
        }
    }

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
    public void showPopupMenu(ArrayList arrayList)
    {
        View view = getActivity().getLayoutInflater().inflate(R.layout.find_popup_layout, null);
        LinearLayout popupContainer = (LinearLayout)view.findViewById(R.id.popup_container);
        popupContainer.removeAllViews();
        for(int i = 0; i < arrayList.size(); i++)
        {
            MenuItem menuItem = (MenuItem)arrayList.get(i);
            TextView menuTextview = new TextView(MyApplication.getInstance().getApplicationContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            int padding = AppUtils2.dpToPx(MyApplication.getInstance().getApplicationContext(), 15F);
            int offsetY = AppUtils2.dpToPx(MyApplication.getInstance().getApplicationContext(), 10F);
            menuTextview.setPadding(padding, offsetY, padding, offsetY);
            menuTextview.setGravity(17);
            menuTextview.setLayoutParams(layoutParams);
            menuTextview.setBackgroundResource(R.drawable.menu_text_backgroud);
            if(menuItem.color != 0L)
                menuTextview.setTextColor((int)(menuItem.color | 0xffffffffff000000L));
            else
                menuTextview.setTextColor(Color.WHITE);
            menuTextview.setText(menuItem.label);
            menuTextview.setOnClickListener(new MenuItemClickListener(this, menuItem));
            popupContainer.addView(menuTextview);
        }

        popupWindow = new PopupWindow(view, -2, -2, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        if(popupWindow.isShowing())
            popupWindow.dismiss();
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
        Message message = handler.obtainMessage();
        message.what = 6;
        try{
            JSONObject json=new JSONObject(URLDecoder.decode(params,"utf-8"));
            message.arg2 = 0;
            message.arg1 = json.optInt("mode");
            handler.sendMessage(message);
        }catch (Exception e){
            e.printStackTrace();
            message.arg2=1;
            handler.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void setMenu(String callback)
    {
        Log.e("centerFragment", "setMenu: ");
        String callbackParams = decodeParams(callback);
        sendCallback(callbackParams, "setMenu", new MenuRequestCallback(this, callback));
    }

    /**
     * 提供一种方式供自定义菜单使用
     */
    @JavascriptInterface
    public void setMenu2(String menuParams)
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
                    MenuItem menuitem = new MenuItem(this);
                    menuitem.label = json.optString("label");
                    menuitem.javascript = json.optString("javascript");
                    menuitem.uri = json.optString("uri");
                    menuitem.icon = json.optString("icon");
                    menuitem.target = json.optString("r");
                    menuItems.add(menuitem);
                }
                if(menuItems.size()!=0)
                    releaseWebView();
            }catch (Exception e){
                handler.post(new SetMenuFailureTask(this));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        Uri result;
        if(resultCode == Activity.RESULT_OK && requestCode == 1)
        {
            if(intent == null || resultCode != Activity.RESULT_OK)
                result = null;
            else
                result = intent.getData();
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }

    public class mWebChromeClient extends WebChromeClient {

        public void onProgressChanged(WebView webview, int i)
        {
            super.onProgressChanged(webview, i);
            if(i == 100)
                progressBar.setVisibility(View.GONE);
            else
            {
                if(progressBar.getVisibility() == View.GONE && progressVisible)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(i);
            }
        }

        public void openFileChooser(ValueCallback valuecallback, String s)
        {
            filePathCallback = valuecallback;
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "\u9009\u62E9\u56FE\u7247"), 1);
        }

        public void onGeolocationPermissionsShowPrompt(
                String s, android.webkit.GeolocationPermissions.Callback callback)
        {
            callback.invoke(s, true, false);
            super.onGeolocationPermissionsShowPrompt(s, callback);
        }

        public void openFileChooser(ValueCallback valuecallback)
        {
            openFileChooser(valuecallback, "");
        }

        public void openFileChooser(
                ValueCallback valuecallback, String s, String s1)
        {
            openFileChooser(valuecallback, "");
        }
    }

}
