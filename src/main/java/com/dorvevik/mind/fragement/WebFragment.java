/*
 * Hosts a web page in a CustomWebView. onCreateView inflates the layout and tags the user agent
 * with the app's version and channel. onActivityCreated needs that view to exist first: it
 * registers the fragment as a JavaScript interface, attaches the client and touch listeners, and
 * loads the "url" argument. WebViewClientImpl keeps the inherited currentUrl in step with
 * navigation and sends other schemes to activities. A failed load calls showErrorView, whose back
 * button finishes the host activity.
 */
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
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.view.MotionEvent;

public class WebFragment extends BaseJSFragment {
    /**
     * Kept so showErrorView can find the error view and back button after creation.
     */
    View rootView;
    /**
     * Optional "holder" argument, handed to the web view only when present.
     */
    ChangeFlag holder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_flower_web_form, null);
		// webView is not declared here but in BaseJSFragment; it must be set here because
		// onActivityCreated uses it.
		this.webView = (CustomWebView) rootView.findViewById(R.id.webView1);
    	 WebSettings settings = webView.getSettings();
         StringBuffer sb = new StringBuffer();
         
        // Append app version and channel to the user agent
        sb.append("XYDDA/").append(AppInfo.getVersionName(getActivity()))
        	.append(" chn/" + AppInfo.getChannel(getActivity()));
         // The tag goes after WebView's default agent, joined by a space, keeping the default text
         // in front. For example, version 3.1 and channel store give "<default> XYDDA/3.1
         // chn/store".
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
        // getArguments() must carry "url"; a fragment created without arguments throws
        // NullPointerException here.
        String url = getArguments().getString("url");
        holder = (ChangeFlag) getArguments().getSerializable("holder");
        webView.loadUrl(url);
        if(holder != null){
        	webView.setBooleanHolder(holder);
        }
	}
	public void showErrorView(final int errorCode){
		// Only a host-lookup failure shows the error view. Every other error code hides it, so a
		// later error of another kind clears an earlier one.
		rootView.findViewById(R.id.error_view).setVisibility(errorCode == WebViewClient.ERROR_HOST_LOOKUP ? View.VISIBLE : View.GONE);
		// The listener is attached again on each error; a tap finishes the host activity.
		rootView.findViewById(R.id.back_btn).setOnClickListener(new BackClickListener(this));
	}

    /**
     * Web pages load here and are remembered as the current page; other schemes (the app's xydd://
     * links, tel:, mailto:) go to the activity that declares them. A failed load shows the error view.
     */
    static class WebViewClientImpl extends WebViewClient {
        final WebFragment fragment;

        WebViewClientImpl(WebFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load http and https itself. currentUrl is set here
            // as well as in onPageStarted.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                fragment.currentUrl = url;
                return false;
            }
            // Any other scheme goes to the system as ACTION_VIEW. If no activity handles it, the
            // exception is only logged, and returning true still keeps the WebView from loading
            // it.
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
            // This also covers loads that do not pass through shouldOverrideUrlLoading, such as
            // the first loadUrl.
            fragment.currentUrl = url;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // errorCode is one of WebViewClient's ERROR_ constants, and showErrorView decides from
            // it whether the error view shows.
            fragment.showErrorView(errorCode);
        }
    }

    /** The error view's back button leaves the page. */
    static class BackClickListener implements View.OnClickListener {
        final WebFragment fragment;

        BackClickListener(WebFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // The fragment may be detached when the tap arrives; getActivity() is then null and
            // nothing happens.
            if (fragment.getActivity() != null) {
                fragment.getActivity().finish();
            }
        }
    }

    /** A touch gives the page the focus, so its text fields take the keyboard. */
    static class WebTouchListener implements View.OnTouchListener {
        final WebFragment fragment;

        WebTouchListener(WebFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Focus is requested on press and release only when the view lacks it. Returning false
            // leaves the event to the WebView's own scrolling and link handling.
            if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP)
                    && !v.hasFocus()) {
                v.requestFocus();
            }
            return false;
        }
    }
}
