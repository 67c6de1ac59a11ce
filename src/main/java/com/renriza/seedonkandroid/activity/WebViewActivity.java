package com.renriza.seedonkandroid.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renriza.im.ServerManager;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.seedonkandroid.R;
import com.renriza.seedonkandroid.fragment.OnboardFeaturesFragment;
import com.renriza.seedonkandroid.util.Utils;
import com.renriza.seedonkandroid.view.LetterSpacingTextView;
import com.renriza.seedonkandroid.view.TendFontType;

import java.util.Locale;

/**
 * Shows one web page in a WebView. The page is chosen by how the screen is opened:
 * <ul>
 * <li>extra "about" (AccountSettingsActivity, the string id R.string.about): the help page from
 * the server's helpURLString;</li>
 * <li>extra "buyTheDevice" (OnboardFeaturesFragment, R.string.buy_the_device): the shop,
 * Utils.BUY_THE_DEVICE_URL;</li>
 * <li>a com.renriza.webview://&lt;link text&gt; link (the sign-up forms' linkified text): the
 * privacy policy (Utils.PRIVACY_POLICY_URL) or the terms of service (the server's
 * legalTOSURLString).</li>
 * </ul>
 * {{lang}} in a server template is filled with the phone's language.
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

    private static final String TAG = WebViewActivity.class.getSimpleName();

    public static final String ABOUT_KEY = "about";
    public static final String WEB_VIEW_SCHEME = "com.renriza.webview";

    private WebView mWebView;
    private ProgressBar mProgressBar;

    /** The about page belongs to a signed-in user, so it closes once the user is signed out. */
    private boolean mIsAccountPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        int titleRes = 0;
        String url = null;
        if (intent.hasExtra(ABOUT_KEY)) {
            titleRes = intent.getIntExtra(ABOUT_KEY, R.string.about);
            url = fillLanguage(ServerManager.getHelpURLString());
            mIsAccountPage = true;
        } else if (intent.hasExtra(OnboardFeaturesFragment.BUY_THE_DEVICE)) {
            titleRes = intent.getIntExtra(OnboardFeaturesFragment.BUY_THE_DEVICE, R.string.buy_the_device);
            url = Utils.BUY_THE_DEVICE_URL;
        } else if (intent.getData() != null) {
            String linkText = getLinkText(intent.getDataString());
            if (linkText.equalsIgnoreCase(getString(R.string.privacy_policy).trim())) {
                titleRes = R.string.privacy_policy;
                url = Utils.PRIVACY_POLICY_URL;
            } else if (linkText.equalsIgnoreCase(getString(R.string.terms_of_services).trim())) {
                titleRes = R.string.terms_of_services;
                url = fillLanguage(ServerManager.getLegalTOSURLString());
            } else {
                LogUtils.println(TAG, "Unknown link: " + intent.getDataString());
            }
        }

        if (url == null) {
            LogUtils.println(TAG, "Nothing to show, closing");
            finish();
            return;
        }

        setContentView(R.layout.activity_web_view);
        setupActionBar(getString(titleRes).trim());

        mProgressBar = (ProgressBar) findViewById(R.id.web_view_progress);
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links on the page open in this WebView rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loadedUrl) {
                super.onPageFinished(view, loadedUrl);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        LogUtils.println(TAG, "Loading " + url);
        mWebView.loadUrl(url.trim());
    }

    private void setupActionBar(String title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_tittle);
            View customActionBarView = actionBar.getCustomView();
            LetterSpacingTextView titleText = (LetterSpacingTextView) customActionBarView
                    .findViewById(R.id.custom_action_bar_title);
            titleText.setSpacing(1f);
            titleText.setCustomFont(this, TendFontType.FONT_TYPE_NOVO_BOLD);
            titleText.setText(title);
            TextView backView = (TextView) customActionBarView.findViewById(R.id.actionbar_back_arrow);
            backView.setOnClickListener(this);
        }
    }

    /**
     * The text after "com.renriza.webview://" in a Linkify link, decoded and trimmed: Linkify puts
     * the matched text itself behind the scheme.
     */
    private static String getLinkText(String dataString) {
        String link = dataString;
        String prefix = WEB_VIEW_SCHEME + "://";
        if (link.regionMatches(true, 0, prefix, 0, prefix.length())) {
            link = link.substring(prefix.length());
        }
        return Uri.decode(link).trim();
    }

    private static String fillLanguage(String urlTemplate) {
        return ServerManager.replaceArgWithValue(urlTemplate, "lang", Locale.getDefault().getLanguage());
    }

    /**
     * Back goes back within the pages first, then leaves.
     */
    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only the action bar back arrow registers this listener.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Result code 2 makes AccountSettingsActivity finish as well once the user is signed out.
        if (mIsAccountPage && !AuthenticationManager.getInstance().isLoggedIn()) {
            setResult(HomeActivity.FINISH_KICKOUT);
            finish();
        }
    }
}
