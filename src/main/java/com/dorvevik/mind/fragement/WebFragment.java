package com.dorvevik.mind.fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.dorvevik.core.stats.AppInfo;
import com.dorvevik.mind.R;
import com.dorvevik.mind.entity.ChangeFlag;
import com.dorvevik.mind.view.CustomWebView;

public class WebFragment extends BaseJSFragment {
    View rootView;
    ChangeFlag holder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_flower_web_form, null);
		this.webView = (CustomWebView) rootView.findViewById(R.id.webView1);
    	 WebSettings settings = webView.getSettings();
         StringBuffer sb = new StringBuffer();
         
        // Append app version and channel to the user agent
        sb.append("XYDDA/").append(AppInfo.getVersionName(getActivity()))
        	.append(" chn/" + AppInfo.getChannel(getActivity()));
         settings.setUserAgentString(settings.getUserAgentString()+" "+sb.toString());
    	return rootView;
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //激活与Js的交互
        webView.addJavascriptInterface(this, "oiwvjsbridge");
        webView.setWebViewClient(new  WebViewClientImpl(this));
        webView.setOnTouchListener(new WebTouchListener(this));
        String url = getArguments().getString("url");
        holder = (ChangeFlag) getArguments().getSerializable("holder");
        webView.loadUrl(url);
        if(holder != null){
        	webView.setBooleanHolder(holder);
        }
	}
	public void showErrorView(final int errorCode){
		rootView.findViewById(R.id.error_view).setVisibility(errorCode == WebViewClient.ERROR_HOST_LOOKUP ? View.VISIBLE : View.GONE);
		rootView.findViewById(R.id.back_btn).setOnClickListener(new BackClickListener2(this));
	}
}
