package androidx.activity;

import android.app.Activity;

/** Stand-in for androidx's component activity: the activity that result contracts are launched from. */
public class ComponentActivity extends Activity {
}
