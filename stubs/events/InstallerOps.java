package events;

import android.util.Log;

import profile.ProfileCallback;

/** Stand-in for profileinstaller's diagnostics: results are logged. */
public final class InstallerOps {
    public static ProfileCallback diagnostics = new ProfileCallback() {
        @Override
        public void logProfileCompressed() {
            Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
        }

        @Override
        public void onResult(int code, Object data) {
            // Logs raw codes, unlike profileinstaller, which names each result.
            Log.d("ProfileInstaller", "result " + code + ": " + data);
        }
    };

    private InstallerOps() {
    }
}
