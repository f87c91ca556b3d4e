/*
 * Turns accelerometer readings into an indexing session. Each event's three axes are divided by
 * standard gravity and combined into one g-force magnitude. Above 2.3 g, if the settings held in
 * the callback are enabled and the user feature is on, one IndexingSessionTask for the app id goes
 * to the SDK executor.
 */
package app.indexing;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.sdk.SdkConfig;
import app.sdk.UserSettings;

import java.util.HashSet;
import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;

import app.settings.AppSettings;

public final class ShakeDetector implements SensorEventListener {

    public FileResultCallback callback = null;

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        Intrinsics.checkNotNullParameter(sensorEvent, "event");
        // Events are ignored until a callback carrying the settings and the app id is set.
        if (callback == null)
            return;

        double gX = sensorEvent.values[0] / SensorManager.GRAVITY_EARTH;
        double gY = sensorEvent.values[1] / SensorManager.GRAVITY_EARTH;
        double gZ = sensorEvent.values[2] / SensorManager.GRAVITY_EARTH;

        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        // At rest, (0, 0, 9.81) gives 1.0 g and does nothing. A reading of (20, 10, 9.81) gives
        // about (2.04, 1.02, 1.0) with a magnitude of about 2.49, which triggers.
        if (gForce > 2.3) {
            AppSettings settings = (AppSettings) callback.first;
            String appId = (String) callback.second;
            Intrinsics.checkNotNullParameter(appId, "$appId");
            boolean enabled = settings != null && settings.enabled;
            HashSet flags = SdkConfig.flags;
            UserSettings.ensureLoaded();
            boolean featureEnabled;
            featureEnabled = UserSettings.feature.isEnabled();
            if (enabled && featureEnabled) {
                ShakeDetector listener = IndexingState.shakeListener;
                boolean alreadySensing = IndexingState.sensing;
                // While the shared sensing flag stays true, later shakes start nothing.
                if (!alreadySensing) {
                    IndexingState.sensing = true;
                    Executor executor = SdkConfig.getExecutor();
                    Runnable runnable = new IndexingSessionTask(appId, 7);
                    executor.execute(runnable);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        Intrinsics.checkNotNullParameter(sensor, "sensor");
    }
}
