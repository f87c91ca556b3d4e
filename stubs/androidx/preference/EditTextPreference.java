package androidx.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

/** Stand-in for androidx's EditTextPreference: a text setting, edited in a dialog; the summary shows the value. */
public class EditTextPreference extends Preference {
    public EditTextPreference(Context context) {
        super(context);
    }

    public String getText() {
        return manager.getSharedPreferences().getString(key, defaultValue);
    }

    @Override
    protected CharSequence summaryText() {
        // Real androidx shows the value as the summary only when a summary provider is set; here
        // it is always shown.
        return getText();
    }

    @Override
    protected void onClick() {
        EditText input = new EditText(context);
        input.setText(getText());
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    persist(input.getText().toString());
                    changed();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
