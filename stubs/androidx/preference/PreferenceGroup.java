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
    public void j(PreferenceManager manager) {
        super.j(manager);
        for (Preference preference : preferences) {
            preference.j(manager);
        }
    }

    @Override
    public void m() {
        super.m();
        for (Preference preference : preferences) {
            preference.m();
        }
    }

    /** Finds the preference with this key, this group included, searching nested groups. */
    public Preference w(String key) {
        if (key.equals(this.key)) {
            return this;
        }
        for (Preference preference : preferences) {
            Preference found = preference instanceof PreferenceGroup
                    ? ((PreferenceGroup) preference).w(key)
                    : key.equals(preference.key) ? preference : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
