/*
 * Robolectric tests for PassThroughIntentContract. createIntent must hand back the very Intent it
 * was given and must reject a null context or a null input with NullPointerException.
 * toActivityResult must wrap a result code and data Intent into an ActivityResult without copying
 * the data.
 */
package app.core;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PassThroughIntentContractTest {
    private final PassThroughIntentContract contract = new PassThroughIntentContract();

    @Test
    public void createIntentPassesInputThroughAfterNullChecks() {
        // setup() drives the activity through create, start and resume, so createIntent gets a
        // live context rather than null.
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        Intent input = new Intent(Intent.ACTION_VIEW);
        assertSame(input, contract.createIntent(activity, input));
        assertThrows(NullPointerException.class, () -> contract.createIntent(null, input));
        assertThrows(NullPointerException.class, () -> contract.createIntent(activity, null));
    }

    @Test
    public void toActivityResultWrapsCodeAndData() {
        Intent data = new Intent().putExtra("path", "/notes.txt");
        ActivityResult result = (ActivityResult) contract.toActivityResult(data, Activity.RESULT_OK);
        assertEquals(Activity.RESULT_OK, result.resultCode);
        assertSame(data, result.data);
    }
}
