package signinutil;

import android.app.Activity;

/**
 * Stand-in for Google Sign-In's sign-in activity. No account page opens: its result (an intent with a
 * "googleSignInAccount", or a "googleSignInStatus") is what the caller's onActivityResult receives; a test
 * delivers it.
 */
public class SignInActivity extends Activity {
}
