/*
 * Shows the terminal settings in an activity whose content view is filled by a nested preference
 * fragment, with the orientation following the full sensor and the Up button closing the screen.
 * The fragment inflates the preferences XML itself through its preference manager and may descend
 * to a nested screen named by key. It then installs that screen on the manager. When the screen
 * changes after the fragment's setup is done, message 1 is posted to the fragment's handler unless
 * one is already queued.
 */
package io.talnetor.editor.androidterm;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceInflater;
import androidx.preference.PreferenceScreen;

import androidx.appcompat.app.AppCompatActivity;

import io.talnetor.editor.node.R;


public class TermPreferences extends AppCompatActivity {
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		var manager = getSupportFragmentManager();
		var transaction = new androidx.fragment.app.BackStackRecord(manager);
		// op 2 replaces the content view with the settings fragment
		transaction.doAddOp(android.R.id.content,
			new TermPreferences.SettingsFragment(), null, 2);
		// False means the commit does not allow state loss.
		transaction.commitInternal(false);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

		var bar = getActionBar();
		if (bar != null) {
			// Passing the same flag as value and mask turns on only the home-as-up bit and leaves
			// the other display options as they were.
			bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public static class SettingsFragment extends PreferenceFragmentCompat {
		@Override
		public final void onCreatePreferences(String key) {
			var manager = super.preferenceManager;
			// The manager is only set once the fragment's own onCreate has run, so an earlier call
			// fails here.
			if (manager == null) {
				throw new RuntimeException("This should be called after super.onCreate.");
			}
			Preference screen;
			var context = requireContext();
			// The inflating flag stays set until the shared editor, if one was created during
			// inflation, has been applied below.
			manager.inflating = true;
			var inflater = new PreferenceInflater(context, manager);
			var parser = context
					.getResources()
					.getXml(io.talnetor.editor.node.R.xml.preferences);
			PreferenceGroup rootPref;
			try {
				rootPref = inflater.inflate(parser);
			} finally {
				// The XML parser is closed whether or not inflation throws.
				parser.close();
			}
			// The root of the preferences XML must be a PreferenceScreen, or this cast throws
			// ClassCastException.
			var root = (PreferenceScreen) rootPref;
			screen = root;
			screen.onAttachedToHierarchy(manager);
			var editor = manager.editor;
			if (editor != null) {
				editor.apply();
			}
			manager.inflating = false;
			// A key picks a nested screen instead of the root; an unknown key gives null, which
			// fails the instanceof check and throws just like a non-screen preference does.
			if (key != null) {
				Preference preferenceScreen = root.findPreference(key);
				boolean isScreen = preferenceScreen instanceof PreferenceScreen;
				if (!isScreen) {
					throw new IllegalArgumentException("Preference object with key " + key + " is not a PreferenceScreen");
				}
				screen = preferenceScreen;
			}
			var preferenceScreen = (PreferenceScreen) screen;
			// The manager's screen is only swapped when it actually changes. The previous screen
			// gets onDetached() before it is replaced.
			boolean isDifferent = preferenceScreen != manager.preferenceScreen;
			if (isDifferent) {
				var original = manager.preferenceScreen;
				if (original != null) {
					original.onDetached();
				}
				manager.preferenceScreen = preferenceScreen;
			}
			boolean needsInflate = isDifferent;
			// Installing the same screen again returns early with nothing left to rebind.
			if (!needsInflate || preferenceScreen == null) {
				return;
			}
			super.havePreferences = true;
			// Before setup is done no message is sent; afterwards a queued message 1 is reused, so
			// repeated changes post it only once.
			if (super.initDone) {
				var handler = super.handler;
				var hasMessages = handler.hasMessages(1);
				if (hasMessages) {
					return;
				}
				var msg = handler.obtainMessage(1);
				msg.sendToTarget();
			}
		}
	}
}
