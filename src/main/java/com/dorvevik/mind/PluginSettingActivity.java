package com.dorvevik.mind;

import android.os.Bundle;

import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.PluginEntity;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.dorvevik.mind.api.ApiCallback;

/**
 * Shows each plugin with an install status: -1 not installed, 0 installed but older than the
 * listed version, 1 installed and current.
 */
public class PluginSettingActivity extends BaseActivity {


    ArrayList installedPlugins;
    private MyListView listView;
    private PluginAdapter pluginAdapter;
    private ArrayList pluginList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeUtils.getCurrentTheme(getApplicationContext()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_layout);
        setTitle("插件管理");
        listView = (MyListView) findViewById(R.id.plugin_setting_list);
        loadPlugins();
    }

    /**
     * The list is rebuilt on every resume, so installs or removals done outside the app show up on
     * return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    public void loadPlugins() {
        ApiClient.loadPluginList(new PluginListCallback(this));
    }

    /**
     * A new adapter is made each time rather than updating the old one.
     */
    final void refreshList() {
        buildPluginList();
        pluginAdapter = new PluginAdapter(this, this, pluginList);
        listView.setAdapter(pluginAdapter);
    }


    /**
     * 构造插件列表
     */
    private void buildPluginList() {
        pluginList = new ArrayList();
        // Until installedPlugins is filled, the list comes from the bundled string arrays. These
        // are read by the same index, so each must have at least as many entries as appNameList,
        // in the same order.
        if (installedPlugins == null) {
            String[] appNameList = getResources().getStringArray(R.array.plugin_appName_list);
            String[] packageNameList = getResources().getStringArray(R.array.plugin_packageName_list);
            String[] detailList = getResources().getStringArray(R.array.plugin_detail_list);
            String[] downloadurlList = getResources().getStringArray(R.array.plugin_downloadurl_list);
            for (int i = 0; i < appNameList.length; i++) {
                HashMap map = new HashMap();
                map.put("pluginAppName", appNameList[i]);
                // A negative installed version code means the package is absent. The bundled list
                // can only yield -1 or 1, never 0.
                if (AppUtils.getInstalledVersionCode(getApplicationContext(),
                        packageNameList[i]) >= 0)
                    map.put("installStatus", 1);
                else
                    map.put("installStatus", -1);
                map.put("pluginDetail", detailList[i]);
                map.put("pluginPackageName", packageNameList[i]);
                map.put("downLoadurl", downloadurlList[i]);
                pluginList.add(map);
            }
            return;
        }
        for (int i = 0; i < installedPlugins.size(); i++) {
            HashMap map = new HashMap();
            map.put("pluginAppName", ((PluginEntity) installedPlugins.get(i)).getAppName());

            int versionCode = AppUtils.getInstalledVersionCode(getApplicationContext(),
                    ((PluginEntity) installedPlugins.get(i)).getPackageName());
            if (versionCode < 0) {
                map.put("installStatus", -1);
            } else {
                // For example, a listed version 5 against an installed 3 gives 0; an installed 5
                // or higher gives 1.
                if (((PluginEntity) installedPlugins.get(i)).getVersionCode() > versionCode) {
                    map.put("installStatus", 0);
                } else {
                    map.put("installStatus", 1);
                }
            }
            map.put("pluginDetail", ((PluginEntity) installedPlugins.get(i)).getDetail());
            map.put("pluginPackageName", ((PluginEntity) installedPlugins.get(i)).getPackageName());
            map.put("downLoadurl", ((PluginEntity) installedPlugins.get(i)).getDownloadUrl());
            pluginList.add(map);
        }
    }

    /** The server's plugin list replaces the bundled one. */
    static class PluginListCallback extends ApiCallback {
        final PluginSettingActivity a;

        PluginListCallback(PluginSettingActivity a) {
            this.a = a;
        }

        @Override
        public void success(Object obj) {
            if (obj instanceof ArrayList && !a.isFinishing()) {
                a.installedPlugins = (ArrayList) obj;
                a.refreshList();
            }
        }
    }

    /**
     * One row a plugin: its name, what it does and its state. A tap opens an installed plugin,
     * or its download page when it is missing or older than the listed version.
     */
    static class PluginAdapter extends BaseAdapter {
        final PluginSettingActivity a;
        final Context context;
        final ArrayList plugins;

        PluginAdapter(PluginSettingActivity a, Context context, ArrayList plugins) {
            this.a = a;
            this.context = context;
            this.plugins = plugins;
        }

        @Override
        public int getCount() {
            return plugins.size();
        }

        @Override
        public Object getItem(int position) {
            return plugins.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent,
                        false);
            }
            final HashMap map = (HashMap) plugins.get(position);
            final int status = (Integer) map.get("installStatus");
            String state = status < 0 ? "未安装" : (status == 0 ? "可升级" : "已安装");
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(map.get("pluginAppName") + "（" + state + "）");
            ((TextView) convertView.findViewById(android.R.id.text2)).setText((String) map.get("pluginDetail"));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    if (status == 1) {
                        intent = context.getPackageManager().getLaunchIntentForPackage(
                                (String) map.get("pluginPackageName"));
                    }
                    if (intent == null && map.get("downLoadurl") != null) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) map.get("downLoadurl")));
                    }
                    if (intent == null) {
                        return;
                    }
                    try {
                        a.startActivity(intent);
                    } catch (Exception e) {
                        a.showShortToast("无法打开");
                    }
                }
            });
            return convertView;
        }
    }
}
