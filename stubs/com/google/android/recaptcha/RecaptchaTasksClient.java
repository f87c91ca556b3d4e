package com.google.android.recaptcha;

import com.google.android.gms.tasks.Task;

/** Stand-in for reCAPTCHA's client: runs an action and gives its token. */
public interface RecaptchaTasksClient {
    Task<String> executeTask(RecaptchaAction action);
}
