package androidx.preference;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for androidx's PreferenceGroup: preferences held in order, attached and found together. */
public class PreferenceGroup extends Preference {
    public final List<Preference> preferences = new ArrayList<>();

    public PreferenceGroup(Context context) {
        super(context);
    }

    @Override
    public void onAttachedToHierarchy(PreferenceManager manager) {
        super.onAttachedToHierarchy(manager);
        for (Preference preference : preferences) {
            preference.onAttachedToHierarchy(manager);
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        for (Preference preference : preferences) {
            preference.onDetached();
        }
    }

    /** Finds the preference with this key, this group included, searching nested groups. */
    public Preference findPreference(String key) {
        // A null key throws NullPointerException here, where androidx's findPreference rejects it
        // with IllegalArgumentException.
        if (key.equals(this.key)) {
            return this;
        }
        for (Preference preference : preferences) {
            Preference found = preference instanceof PreferenceGroup
                    ? ((PreferenceGroup) preference).findPreference(key)
                    : key.equals(preference.key) ? preference : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
