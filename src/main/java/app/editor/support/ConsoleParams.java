/*
 * A HashMap preloaded with one entry: the given string under consoleCode.
 */
package app.editor.support;

import java.util.HashMap;

public final class ConsoleParams extends HashMap {
    public ConsoleParams(String param) {
        put("consoleCode", param);
    }
}
