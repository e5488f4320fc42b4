/*
 * Names of the Facebook and Google accounts bound to the user, filled from login and bind answers
 * and shown in the user center.
 */
package com.torrora.android.sdk.bean;

import android.text.TextUtils;

/**
 * The accounts bound to the signed-in user; a platform counts as bound once it has a name.
 */
public class QGUserBindInfo {

    private String fbAccountName;
    private String googleAccountName;

    public boolean isBindFacebook() {
        // Null and empty both count as unbound, so an empty name from the server reads as unbound.
        return !TextUtils.isEmpty(fbAccountName);
    }

    public boolean isBindGoogle() {
        return !TextUtils.isEmpty(googleAccountName);
    }

    public String getFbAccountName() {
        return fbAccountName;
    }

    public void setFbAccountName(String fbAccountName) {
        this.fbAccountName = fbAccountName;
    }

    public String getGoogleAccountName() {
        return googleAccountName;
    }

    public void setGoogleAccountName(String googleAccountName) {
        this.googleAccountName = googleAccountName;
    }
}
