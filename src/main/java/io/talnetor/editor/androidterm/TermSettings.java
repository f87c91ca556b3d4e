package io.talnetor.editor.androidterm;

import java.util.HashMap;
import java.util.Map;

/** What a new session takes from the terminal settings and environment when it is created. */
public final class TermSettings {
    public static final String DEFAULT_SHELL = "/system/bin/sh";

    public final String shell;
    public final Map<String, String> environment;

    public TermSettings(String shell, Map<String, String> environment) {
        this.shell = shell;
        this.environment = new HashMap<>(environment);
    }
}
