package com.facebook;

import android.app.Activity;

/**
 * Stand-in for the Facebook SDK's login activity. No login page opens: its result (RESULT_OK with an
 * "access_token" and "user_id", RESULT_CANCELED, or an "error_message") is what the caller's
 * onActivityResult receives; a test delivers it.
 */
public class FacebookActivity extends Activity {
}
