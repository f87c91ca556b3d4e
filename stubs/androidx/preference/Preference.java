package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Stand-in for androidx's Preference: a keyed setting with a title, shown as one row, persisted in shared preferences. */
public class Preference {
    public final Context context;
    public String key;
    public CharSequence title;
    public CharSequence summary;
    public String defaultValue;
    public PreferenceManager manager;
    protected TextView summaryView;

    public Preference(Context context) {
        this.context = context;
    }

    /** Attached to the manager: a default value is stored if the key has none yet. */
    public void onAttachedToHierarchy(PreferenceManager manager) {
        this.manager = manager;
        if (key != null && defaultValue != null && !manager.getSharedPreferences().contains(key)) {
            persist(defaultValue);
        }
    }

    /** Detached from the manager. */
    public void onDetached() {
        manager = null;
    }

    protected void persist(String value) {
        SharedPreferences.Editor editor = manager.getEditor();
        put(editor, value);
        if (!manager.inflating) {
            editor.apply();
        }
    }

    protected void put(SharedPreferences.Editor editor, String value) {
        editor.putString(key, value);
    }

    protected CharSequence summaryText() {
        return summary;
    }

    public View createRow() {
        // Real androidx inflates a layout resource for each row; here the row is built in code
        // with fixed pixel padding.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(32, 24, 32, 24);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        row.addView(titleView);
        summaryView = new TextView(context);
        summaryView.setText(summaryText());
        row.addView(summaryView);
        row.setOnClickListener(v -> onClick());
        return row;
    }

    protected void onClick() {
    }

    protected void changed() {
        if (summaryView != null) {
            summaryView.setText(summaryText());
        }
    }
}
