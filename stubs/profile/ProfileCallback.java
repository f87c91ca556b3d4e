package profile;

/** Stand-in for profileinstaller's diagnostics callback. */
public interface ProfileCallback {
    void logProfileCompressed();

    void onResult(int code, Object data);
}
