package com.google.android.recaptcha;

/** Stand-in for reCAPTCHA's action: the name of what is being checked. */
public final class RecaptchaAction {
    public final String action;

    public RecaptchaAction(String action) {
        this.action = action;
    }
}
