package com.google.firebase.auth.internal;

import android.app.Activity;

import auth.RecaptchaLogger;

/** Stand-in for Firebase's reCAPTCHA screen; only its logger is read. */
public class RecaptchaActivity extends Activity {
    public static final RecaptchaLogger w = new RecaptchaLogger("RecaptchaActivity");
}
