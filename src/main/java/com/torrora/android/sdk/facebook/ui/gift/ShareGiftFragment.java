/*
 * Shows the share picture either in a WebView loaded by URL or in an ImageView, picked by the
 * useWebView flag when the view is set up. It can hand the shown content back as a Bitmap. loadUrl
 * and captureBitmap read the same flag, so both expect initView to have already found the matching
 * view.
 */
package com.torrora.android.sdk.facebook.ui.gift;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.base.BaseFragment;

public class ShareGiftFragment extends BaseFragment {
    /**
     * This must not change after initView: only the matching view is looked up, and the other view
     * field stays null.
     */
    private boolean useWebView = true;

    public static ShareGiftFragment newInstance() {

        Bundle args = new Bundle();

        ShareGiftFragment fragment = new ShareGiftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View rootView;
    private WebView webView;
    private ImageView imageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hw_fragment_share_gift, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(rootView);
    }

    @Override
    protected void initView(View view) {
        if (useWebView) {
            initWebView(view);
        } else {
            initImageView(view);
        }
    }

    private void initWebView(View view) {
        webView = view.findViewById(R.id.hw_webview);
        webView.setVisibility(View.VISIBLE);
        WebSettings settings = webView.getSettings();
        // Together these two settings lay the page out at its own wide width and then zoom out to
        // fit the WebView.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    private void initImageView(View view) {
        imageView = view.findViewById(R.id.hw_share_image);
        imageView.setVisibility(View.VISIBLE);
    }

    public Bitmap captureBitmap() {
        if (useWebView) {
            // Enabling the cache lets getDrawingCache return a bitmap of the WebView's current
            // content; this can be null if the view has no size yet.
            webView.setDrawingCacheEnabled(true);
            return webView.getDrawingCache();
        } else {
            // The ImageView must hold a BitmapDrawable, or this cast throws.
            return ((BitmapDrawable)imageView.getDrawable()).getBitmap();
        }
    }

    public void loadUrl(String url) {
        if (useWebView) {
            // In ImageView mode the URL is ignored.
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
