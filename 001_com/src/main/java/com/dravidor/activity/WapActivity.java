/*
 * Shows a web page in a WebView under a top bar, taking the URL, an optional title and a POST flag
 * from the launching intent. With a blank URL it closes at once; otherwise it loads the page with
 * a GET, or with a POST carrying the member id when the flag is set.
 */
package com.dravidor.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dravidor.BaseActivity;
import com.dravidor.R;
import com.dravidor.utils.UserUtil;
import com.telmetor.bnf.utils.AppUtil;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.SysUtil;

public class WapActivity extends BaseActivity {

    public static final String WEB_URL = "WEB_URL";
    public static final String WEB_TITLE = "WEB_TITLE";
    public static final String WEB_POST = "WEB_POST";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setTranslucentStatus(this, true);
        setContentView(R.layout.activity_ad);
        mBack = findViewById(R.id.topbar_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle = (TextView) findViewById(R.id.topbar_title);
        String url = getIntent().getStringExtra(WEB_URL);
        String title = getIntent().getStringExtra(WEB_TITLE);
        // Defaults to false, so the page is loaded with a plain GET unless the extra is set.
        boolean postCookie = getIntent().getBooleanExtra(WEB_POST, false);
        if(StringUtils.isNotBlank(title))
            mTitle.setText(title);
        if(StringUtils.isBlank(url)) {
            finish();
        } else {
            mWeb = (WebView)findViewById(R.id.web_ad);
            mTopbar = findViewById(R.id.topbar);
            // Because the status bar is translucent, the top bar is padded by its height so the
            // title is not drawn under it.
            int paddingTop = SysUtil.getStatusHeight(this);
            if(paddingTop>0)
                mTopbar.setPadding(0, paddingTop, 0, 0);
            // Webview settings
            WebSettings webSettings = mWeb.getSettings();
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//支持内容重新排版
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            mWeb.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                }

                @Override
                public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                    // Sending the dontResend message tells the WebView not to repost form data
                    // when a page is reloaded or revisited.
                    dontResend.sendToTarget();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets this WebView load tapped links itself instead of
                    // handing them to another app.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
            mWeb.setWebChromeClient(new WebChromeClient());
            if(postCookie) {
                String postData = appendMemberArgs();
                // The body is a single form field, userid, turned into bytes with the platform
                // default charset.
                mWeb.postUrl(url, postData.getBytes());
            } else {
                mWeb.loadUrl(url);
            }
        }
    }

    /**
     * Builds the POST body from the current member id; the value is appended as is, without URL
     * encoding.
     */
    private String appendMemberArgs(){
        return "userid=" + UserUtil.getMemberId();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private WebView mWeb;
    private TextView mTitle;
    private View mBack, mTopbar;
}
