package io.talnetor.editor.androidterm;

import java.util.LinkedHashMap;
import java.util.Map;

/** The variables that terminal sessions start with: the app's own environment plus the terminal's. */
public final class TermEnvironment {
    public final Map<String, String> variables = new LinkedHashMap<>(System.getenv());

    public void setVariable(String name, String value) {
        variables.put(name, value);
    }

    public String getPath() {
        return variables.get("PATH");
    }

    public void setPath(String path) {
        variables.put("PATH", path);
    }
}
