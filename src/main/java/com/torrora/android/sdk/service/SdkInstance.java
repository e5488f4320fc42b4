/*
 * Process-wide store for the current login holder, read by RequestBuilder when it adds uid and
 * token.
 */
package com.torrora.android.sdk.service;

import com.torrora.android.sdk.model.QGUserHolder;

/**
 * Holds the signed-in account: null before a login and after a logout.
 */
public class SdkInstance {

    private static final SdkInstance instance = new SdkInstance();

    /**
     * volatile, so a login stored on a worker thread is seen by the next read on any other thread.
     */
    private volatile QGUserHolder account;

    public static SdkInstance getInstance() {
        return instance;
    }

    public QGUserHolder getAccount() {
        return account;
    }

    public void setAccount(QGUserHolder account) {
        this.account = account;
    }
}
