/*
 * Process-wide statics shared by shake detection and indexing: a single ShakeDetector, the sensor
 * manager, the scheduler, the app id and the run flags.
 */
package app.indexing;

import android.hardware.SensorManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared state for shake-triggered indexing.
 */
public abstract class IndexingState {

  public static final ShakeDetector shakeListener = new ShakeDetector();
  public static SensorManager sensorManager;
  public static IndexingScheduler indexer;
  public static String appId;
  public static final AtomicBoolean canStart = new AtomicBoolean(true);
  public static final AtomicBoolean isRunning = new AtomicBoolean(false);
  /**
   * ShakeDetector sets this before starting a session, so repeated shakes start only one.
   */
  public static volatile boolean sensing;

}
