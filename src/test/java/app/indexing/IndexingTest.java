/*
 * Robolectric tests of the shake-triggered indexing pieces. setUp swaps the SDK's static executor
 * for a list's add method, so scheduled work is only queued and tests count or run it by hand. It
 * also resets the static sensing flag and turns the user feature setting on. The shake tests feed
 * accelerometer readings to ShakeDetector and check when a job gets queued. The others check
 * IndexingScheduler's executor use and error logging, weak references in ViewKey and the
 * scheduler, the observers ViewTracker queues, and FileResultCallback's handoff to a SlaveJob.
 */
package app.indexing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Looper;
import android.view.View;
import app.sdk.SdkConfig;
import app.sdk.UserSettings;
import app.settings.AppSettings;
import app.transfer.JobResult;
import app.transfer.SlaveJob;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class IndexingTest {
    /**
     * Receives every Runnable given to the executor installed in setUp, in order.
     */
    private final List<Runnable> queued = new ArrayList<>();
    private final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final ShakeDetector detector = new ShakeDetector();

    /**
     * A second activity class whose simple name differs from Activity, so the snapshot test can
     * tell the two observers apart.
     */
    public static class OtherActivity extends Activity {
    }

    @Before
    public void setUp() {
        // SdkConfig.executor is static, so it is reset before each test; the rejected-scheduling
        // test replaces it again.
        SdkConfig.executor = queued::add;
        IndexingState.sensing = false;
        UserSettings.feature.value = true;
    }

    private SensorEvent reading(float x, float y, float z) {
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, y, z}).build();
    }

    @Test
    public void shakeStartsIndexingSessionOnce() {
        detector.callback = new FileResultCallback(new AppSettings(true), "app-1");
        // (25, 12, 9) has magnitude √850 ≈ 29.2 m/s², about 2.97 g, well above the 2.24 g reading
        // that starts nothing in the next test.
        detector.onSensorChanged(reading(25f, 12f, 9f));
        assertTrue(IndexingState.sensing);
        assertEquals(1, queued.size());

        // (0, 30, 0) is just as strong, but sensing is already true, so no second job is queued.
        detector.onSensorChanged(reading(0f, 30f, 0f));
        assertEquals(1, queued.size());
    }

    @Test
    public void shakeStartsNothingWithoutCallbackUnderThresholdOrWhenOff() {
        // Each case below stays quiet: no callback, a reading under the threshold, settings off,
        // null settings, and the feature switched off.
        detector.onSensorChanged(reading(30f, 0f, 0f));
        // (19.6, 9.8, 0) m/s² is about 2.24 g.
        detector.callback = new FileResultCallback(new AppSettings(true), "app-1");
        detector.onSensorChanged(reading(19.6f, 9.8f, 0f));
        detector.callback = new FileResultCallback(new AppSettings(false), "app-1");
        detector.onSensorChanged(reading(30f, 0f, 0f));
        detector.callback = new FileResultCallback(null, "app-1");
        detector.onSensorChanged(reading(30f, 0f, 0f));
        detector.callback = new FileResultCallback(new AppSettings(true), "app-1");
        UserSettings.feature.value = false;
        detector.onSensorChanged(reading(30f, 0f, 0f));
        assertFalse(IndexingState.sensing);
        assertTrue(queued.isEmpty());
    }

    @Test
    public void shakeDetectorRejectsMissingArguments() {
        // An accuracy change with a real sensor is accepted quietly, but a null sensor is
        // rejected.
        detector.onAccuracyChanged(sensor, 3);
        assertThrows(NullPointerException.class, () -> detector.onAccuracyChanged(null, 3));
        assertThrows(NullPointerException.class, () -> detector.onSensorChanged(null));
        // A null second argument fails only when a strong shake reaches it, and before anything is
        // queued.
        detector.callback = new FileResultCallback(new AppSettings(true), null);
        assertThrows(NullPointerException.class, () -> detector.onSensorChanged(reading(30f, 0f, 0f)));
        assertTrue(queued.isEmpty());
    }

    @Test
    public void scheduleIndexingRunsTaskForActivityOnExecutor() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTitle("Notes");
        IndexingScheduler scheduler = new IndexingScheduler(activity);
        // Scheduling only queues one task; indexTitle stays null until that task runs.
        scheduler.scheduleIndexing();
        assertEquals(1, queued.size());
        assertNull(scheduler.indexTitle);
        queued.get(0).run();
        try {
            // Polls for up to about 5 seconds, 500 rounds of 10 ms, idling the main looper each
            // round so work posted to it can run.
            for (int i = 0; i < 500 && scheduler.indexTitle == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Notes", scheduler.indexTitle);
        } finally {
            // The scheduler's timer is cancelled even when the assertion fails, so it does not
            // outlive the test.
            scheduler.timer.cancel();
        }
    }

    @Test
    public void rejectedSchedulingIsLoggedNotThrown() {
        // A shut-down executor rejects new work; scheduleIndexing must catch that and log it with
        // the exception under its TAG.
        ExecutorService stopped = Executors.newSingleThreadExecutor();
        stopped.shutdown();
        SdkConfig.executor = stopped;
        new IndexingScheduler(Robolectric.buildActivity(Activity.class).get()).scheduleIndexing();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(IndexingScheduler.TAG);
        assertEquals("Error scheduling indexing job", logs.get(0).msg);
        assertNotNull(logs.get(0).throwable);
    }

    /**
     * The activity is made in its own method so no local in the test keeps it reachable; only the
     * scheduler's weak reference is left.
     */
    private static IndexingScheduler schedulerOfDroppedActivity() {
        return new IndexingScheduler(new Activity());
    }

    @Test
    public void viewKeyAndSchedulerHoldReferentsWeakly() throws Exception {
        View view = new View(Robolectric.buildActivity(Activity.class).get());
        ViewKey key = new ViewKey(view, "root");
        assertSame(view, key.getView());
        IndexingScheduler scheduler = schedulerOfDroppedActivity();
        // Dropping the local leaves the view reachable only through the key.
        view = null;
        // System.gc is only a request, so collection is retried up to 50 times with short pauses.
        for (int i = 0; i < 50 && (key.getView() != null || scheduler.activityRef.get() != null); i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(key.getView());
        assertNull(scheduler.activityRef.get());
    }

    @Test
    public void snapshotQueuesObserverPerTrackedActivityInOrder() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(OtherActivity.class).setup().get();
        ViewTracker tracker = new ViewTracker();
        tracker.activities.add(first);
        // The null entry is skipped, so two activities give two observers.
        tracker.activities.add(null);
        tracker.activities.add(second);
        tracker.snapshotViews();
        assertEquals(2, tracker.pendingViews.size());
        for (Object item : tracker.pendingViews) {
            ViewObserver observer = (ViewObserver) item;
            // activityName holds the activity's simple class name, which picks the activity whose
            // decor view the observer must hold.
            Activity owner = observer.activityName.equals("Activity") ? first : second;
            assertSame(owner.getWindow().getDecorView(), observer.rootView.get());
            assertSame(tracker.viewSet, observer.viewSet);
        }
        // After the second activity is removed, another snapshot appends one observer for the
        // first; earlier entries stay, so the new one is third.
        tracker.activities.remove(second);
        tracker.snapshotViews();
        Object[] observers = tracker.pendingViews.toArray();
        assertEquals(3, observers.length);
        assertEquals("Activity", ((ViewObserver) observers[2]).activityName);
    }

    @Test
    public void fileReadyStoresResultAndFileBeforeOnReady() {
        SlaveJob job = new SlaveJob();
        JobResult result = new JobResult();
        File file = new File("report.txt");
        Object[] seen = new Object[2];
        // onReady copies the job's fields when it runs, so the test shows result and file are set
        // before it is called.
        job.onReady = () -> {
            seen[0] = job.result;
            seen[1] = job.file;
        };
        new FileResultCallback(job, result).onFileReady(file);
        assertSame(result, seen[0]);
        assertSame(file, seen[1]);

        // Without onReady the file is still stored; a null file is rejected.
        SlaveJob quiet = new SlaveJob();
        new FileResultCallback(quiet, result).onFileReady(file);
        assertSame(file, quiet.file);
        assertThrows(NullPointerException.class, () -> new FileResultCallback(quiet, result).onFileReady(null));
    }
}
