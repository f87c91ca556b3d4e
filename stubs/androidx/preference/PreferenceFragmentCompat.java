/*
 * Rows go into a LinearLayout in a ScrollView, not androidx's RecyclerView, and
 * onCreatePreferences always gets a null key, where androidx passes the saved state and the root
 * key from the fragment's arguments.
 */
package androidx.preference;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for androidx's PreferenceFragmentCompat: makes the manager, asks the subclass for its
 * preferences, and shows one row per preference once its view exists (message 1 rebinds).
 */
public abstract class PreferenceFragmentCompat extends Fragment {
    public PreferenceManager preferenceManager;
    public boolean havePreferences;
    public boolean initDone;
    public final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        bindPreferences();
        return true;
    });
    private LinearLayout list;

    public abstract void onCreatePreferences(String key);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(requireContext());
        onCreatePreferences(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(list);
        return scroll;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (havePreferences) {
            bindPreferences();
        }
        initDone = true;
    }

    private void bindPreferences() {
        list.removeAllViews();
        PreferenceGroup screen = preferenceManager.preferenceScreen;
        if (screen != null) {
            for (Preference preference : screen.preferences) {
                list.addView(preference.createRow());
            }
        }
    }
}
