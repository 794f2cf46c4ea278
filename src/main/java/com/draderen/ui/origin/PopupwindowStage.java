/*
 * Shows a web page inside the login flow in a WebView with a close button. Close and system back
 * both return to the previous stage through the activity's reverse rotation switch.
 */
package com.draderen.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draderen.R;
import com.draderen.engine.controller.DraderenController;

public class PopupwindowStage extends Stage {
    private String loadUrl;
    private String localeLanguage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(),R.layout.draderen_fragment_popupwindow, null);

        WebView webView = view.findViewById(R.id.popupwindow_webView);

        view.findViewById(R.id.popwindow_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        localeLanguage = DraderenController.getInstance().getAppLanguage();
        loadUrl = "https://api.gamesdk.example/privacy";
        webView.loadUrl(loadUrl);
        webView.setWebViewClient(new HelloWebViewClient());
        return view;
    }

    /**
     * Passes left=false so the switch uses the reverse rotation; if no last stage is set,
     * changeStage does nothing and this stage stays.
     */
    @Override
    protected void onBack() {
        ((OriginalLoginActivity) getActivity()).changeStage(getLastStage(), false);
    }

    /**
     * Returning true after loadUrl keeps every followed link in this WebView instead of handing it
     * to another app.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //使用WebView加载显示url
            view.loadUrl(url);
            //返回true
            return true;
        }
    }
}
