package androidx.preference;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xmlpull.v1.XmlPullParser;

/** Stand-in for androidx's preference inflater: one androidx.preference object per XML tag, groups holding their children. */
public final class PreferenceInflater {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    public final Context context;
    public final PreferenceManager manager;

    public PreferenceInflater(Context context, PreferenceManager manager) {
        this.context = context;
        this.manager = manager;
    }

    public PreferenceGroup inflate(XmlResourceParser parser) {
        Deque<PreferenceGroup> groups = new ArrayDeque<>();
        PreferenceGroup root = null;
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // Every tag name gets the androidx.preference. prefix, so a fully qualified
                    // custom class fails here, unlike androidx's inflater, which accepts it; its
                    // intent and extra tags fail the same way.
                    Preference preference = (Preference) Class.forName("androidx.preference." + parser.getName())
                            .getConstructor(Context.class).newInstance(context);
                    AttributeSet attrs = Xml.asAttributeSet(parser);
                    // Only android-namespace attributes are read, where androidx also takes them
                    // from the app namespace.
                    preference.key = attrs.getAttributeValue(ANDROID, "key");
                    preference.title = text(attrs, "title");
                    preference.summary = text(attrs, "summary");
                    preference.defaultValue = attrs.getAttributeValue(ANDROID, "defaultValue");
                    if (groups.isEmpty()) {
                        root = (PreferenceGroup) preference;
                    } else {
                        groups.peek().preferences.add(preference);
                    }
                    // A leaf pushes its group again, so that every end tag pops one entry.
                    groups.push(preference instanceof PreferenceGroup ? (PreferenceGroup) preference : groups.peek());
                } else if (event == XmlPullParser.END_TAG) {
                    groups.pop();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot inflate preferences: " + e.getMessage(), e);
        }
        return root;
    }

    private String text(AttributeSet attrs, String name) {
        int id = attrs.getAttributeResourceValue(ANDROID, name, 0);
        return id != 0 ? context.getString(id) : attrs.getAttributeValue(ANDROID, name);
    }
}
