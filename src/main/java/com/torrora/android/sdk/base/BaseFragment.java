/*
 * Abstract fragment base that makes every SDK fragment handle back presses itself and set up its
 * own views.
 */
package com.torrora.android.sdk.base;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the SDK's fragments.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Returns true when the fragment handled the back press itself.
     */
    public abstract boolean onBackPressed();

    protected abstract void initView(View view);
}
