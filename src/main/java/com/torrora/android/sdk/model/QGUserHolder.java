/*
 * Pairs a login's state code with its user data; both are final, so a holder never changes once
 * built.
 */
package com.torrora.android.sdk.model;

import com.torrora.android.sdk.bean.QGUserData;

/**
 * The outcome of a login: state code 1 with the user's data on success. A successful one is the
 * signed-in account.
 */
public class QGUserHolder {

    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAILED = 0;

    private final int stateCode;
    /**
     * Stored as passed: the holder checks neither this nor the state code, so a failed login may
     * carry any data, null included.
     */
    private final QGUserData userData;

    public QGUserHolder(int stateCode, QGUserData userData) {
        this.stateCode = stateCode;
        this.userData = userData;
    }

    public int getStateCode() {
        return stateCode;
    }

    public QGUserData getUserData() {
        return userData;
    }
}
