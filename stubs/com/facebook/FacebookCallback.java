package com.facebook;

import fbcore.AccessTokenInfo;
import fbcore.FacebookError;

/** Stand-in for the Facebook SDK's login callback. */
public interface FacebookCallback {
    void onSuccess(AccessTokenInfo token);

    void onCancel();

    void onError(FacebookError error);
}
