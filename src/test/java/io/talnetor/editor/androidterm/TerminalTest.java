/*
 * Robolectric tests for the terminal, where a real shell process runs behind Term and its output
 * is read back from the screen. setUp creates one TermService and routes every bind of that
 * service to its binder, so Term and WindowList both talk to that instance. Each test starts Term
 * with a uid, home folder and initial command, then hands Term's start intent to the service
 * itself. Because the shell answers asynchronously, waitFor polls the current terminal view while
 * draining the main looper. The tests cover session reuse by uid, closing on exit or task end, the
 * missing-shell toast, the service notification, the window list and the settings screen.
 */
package io.talnetor.editor.androidterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import io.talnetor.editor.node.R;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import session.SessionRecord;

@RunWith(RobolectricTestRunner.class)
public class TerminalTest {
    private Application app;
    /**
     * Owns the service lifecycle; tearDown destroys it, and the notification test also destroys it
     * during the test.
     */
    private ServiceController<TermService> controller;
    private TermService service;
    /**
     * A fresh temporary folder for each test, sent as homeDir; the shell starts in it, so $PWD's
     * last part is unique.
     */
    private String home;
    /**
     * Set by start to the latest Term's controller; the window-list test pauses and resumes it so
     * Term shows the session picked in the list.
     */
    private ActivityController<Term> termController;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setShell("/bin/sh");
        // The index is static, so it would carry over between tests; the session-reuse test reads
        // it.
        Term.currentSessionIndex = 0;
        home = Files.createTempDirectory("home").toString();
        controller = Robolectric.buildService(TermService.class).create();
        service = controller.get();
        // From here on, any bind to TermService gets this instance's binder rather than a new
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TermService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private void setShell(String shell) {
        // commit writes synchronously, so the shell path is stored before the service or Term
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("shell", shell).commit();
    }

    private Term start(Intent extras) throws Exception {
        return start(extras, true);
    }

    /** Starts Term; once it has started and bound the service, its start intent goes to the service (or not). */
    private Term start(Intent extras, boolean deliver) throws Exception {
        termController = Robolectric.buildActivity(Term.class, new Intent(app, Term.class).putExtras(extras)).setup();
        Term term = termController.get();
        // The shadow only records the intent Term starts the service with, so it is polled for
        // here and delivered below.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        // Cleared so that the next start finds only its own intent.
        shadowOf(app).clearStartedServices();
        if (deliver) {
            service.onStartCommand(started, 0, 1);
        }
        // Runs the main-thread work that onStartCommand and the binding posted.
        shadowOf(Looper.getMainLooper()).idle();
        return term;
    }

    private Intent open(String uid, String command) {
        // The extras that EditorActivity.openTerminal sends.
        return new Intent().putExtra("uid", uid).putExtra("homeDir", home).putExtra("initialCommand", command);
    }

    /**
     * Gives up after 10 seconds with "timed out"; each round sleeps 10 ms and drains the main
     * looper so posted screen updates and callbacks run before the next check.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String screen(Term term) {
        // The flipper's current child is the view of the shown session, and its text is everything
        // on screen.
        return ((TextView) term.viewFlipper.getCurrentView()).getText().toString();
    }

    @Test
    public void termRunsShellInHomeWithEnvironmentAndShowsOutputInputAndExit() throws Exception {
        // The start that reaches the service before any Term has bound waits for the binding.
        Intent intent = open("u1", "echo hello-$(basename $PWD) $NPM_BIN; echo $PATH");
        service.onStartCommand(intent, 0, 1);
        assertSame(intent, service.pendingIntent);
        // deliver is false because the service already holds the intent; binding alone must
        // consume it, as the null check then shows.
        Term term = start(intent, false);
        assertNull(service.pendingIntent);
        String bin = app.getFilesDir().getAbsolutePath() + "/npm-global/bin";
        // With home /tmp/home123 the line reads "hello-home123 <files dir>/npm-global/bin", so the
        // shell started in the home folder and NPM_BIN was set.
        waitFor(() -> screen(term).contains("hello-" + new File(home).getName() + " " + bin + "\n"));
        // The bin folder follows a colon and ends the line, so it comes last in PATH, after the
        // entries before it.
        assertTrue(screen(term).contains(":" + bin + "\n"));
        assertEquals(View.GONE, term.findViewById(R.id.progress).getVisibility());

        View view = term.viewFlipper.getCurrentView();
        // A KeyEvent built from a string carries the whole text at once, as keyboard input does.
        view.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "echo $((6*7))", KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The arithmetic prints 42, then the shell prints its next "$ " prompt.
        waitFor(() -> screen(term).endsWith("\n42\n$ "));
        // Delete and the keyboard's delete erase the line's last character; on an empty line nothing
        KeyEvent delete = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        view.dispatchKeyEvent(delete);
        view.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "echo abxy", KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        view.dispatchKeyEvent(delete);
        // Trace: the first delete on the empty line does nothing, the key delete turns "echo abxy"
        // into "echo abx", this keyboard delete turns it into "echo ab", and "c\r" completes and
        // runs "echo abc".
        view.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
        view.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "c\r", KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        waitFor(() -> screen(term).endsWith("\n42\n$ echo abc\nabc\n$ "));

        view.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "exit\r", KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        // The exit message appears once the shell process has ended.
        waitFor(() -> screen(term).endsWith(app.getString(R.string.process_exit_message)));
        // A key after the exit closes the session; the screen with no session left closes.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(0, service.sessionList.size());
        assertTrue(term.isFinishing());
    }

    @Test
    public void openSessionReusesIdleSelectsBusyAndIgnoresMissingExtras() throws Exception {
        start(open("u1", "echo one"));
        SessionRecord first = (SessionRecord) service.sessionList.get(0);
        // After "echo one" the first u1 session is idle.
        waitFor(() -> first.runningTaskCount == 0);
        // The second start with the same uid reuses the idle session. The empty quotes vanish in
        // the shell, so "two" on screen shows the shell ran the line, not just an echo of the
        // typed text.
        Term second = start(open("u1", "echo tw''o; sleep 30"));
        waitFor(() -> screen(second).contains("\ntwo\n"));
        assertEquals(1, service.sessionList.size());
        // The sleep keeps the reused session busy for the steps below.
        assertTrue(first.runningTaskCount > 0);

        // A new uid with no command still adds a session.
        service.onStartCommand(open("u2", null), 0, 1);
        assertEquals(2, service.sessionList.size());
        service.onStartCommand(open("u1", null), 0, 1);
        // A known uid without a command selects its existing session, here index 0, and adds none.
        assertEquals(0, Term.currentSessionIndex);
        service.onStartCommand(open("u1", "echo three"), 0, 1);
        assertEquals(3, service.sessionList.size());
        // The u1 session is busy, so a command for u1 opens a third session, which becomes current
        // at index 2.
        assertEquals(2, Term.currentSessionIndex);

        service.onStartCommand(open(null, "echo x"), 0, 1);
        service.onStartCommand(new Intent().putExtra("uid", "u1"), 0, 1);
        // An intent with no uid, or with a uid but no homeDir or command, adds no session.
        assertEquals(3, service.sessionList.size());
    }

    @Test
    public void closeOnFinishTaskClosesTermWhenTaskEnds() throws Exception {
        Term term = start(open("u1", "echo done").putExtra("closeOnFinishTask", true));
        // With closeOnFinishTask, Term finishes by itself once the initial command's task ends.
        waitFor(term::isFinishing);
        assertEquals(0, service.sessionList.size());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(term).getResultCode());
    }

    @Test
    public void missingShellGivesToastAndNoSession() throws Exception {
        // A shell path that does not exist makes session creation fail.
        setShell("/no/such/sh");
        start(open("u1", "echo x"));
        assertEquals("Failed to create session.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, service.sessionList.size());
    }

    @Test
    public void serviceNotificationIsPostedAndRemovedAndSessionsFinish() throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Notification 1 was posted when setUp created the service.
        assertNotNull(shadowOf(nm).getNotification(1));
        assertNotNull(nm.getNotificationChannel("terminal_service"));
        start(open("u1", "sleep 30"));
        SessionRecord session = (SessionRecord) service.sessionList.get(0);
        // Destroying the service removes its notification and marks each session finished. The
        // process ends asynchronously, so the test waits for it before checking the list.
        controller.destroy();
        assertNull(shadowOf(nm).getNotification(1));
        assertTrue(session.finished);
        waitFor(() -> !session.process.isAlive());
        assertEquals(0, service.sessionList.size());
    }

    @Test
    public void windowListShowsSessionsSelectsAndHides() throws Exception {
        Term term = start(open("u1", null));
        service.onStartCommand(open("u2", null), 0, 1);
        WindowList list = Robolectric.buildActivity(WindowList.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rows = list.terminalList;
        assertEquals(2, rows.getChildCount());
        // Rows are numbered from 1 and show the session's home folder.
        assertEquals("2. " + home, ((TextView) rows.getChildAt(1)).getText().toString());
        service.onStartCommand(open("u3", null), 0, 1);
        // The open list grows as the service adds a session, without being rebuilt.
        assertEquals(3, rows.getChildCount());
        // Clicking the second row selects that session and closes the list.
        rows.getChildAt(1).performClick();
        assertTrue(list.isFinishing());
        termController.pause().resume();
        assertSame(service.sessionList.get(1), ((TermView) term.viewFlipper.getCurrentView()).session);

        ActivityController<WindowList> second = Robolectric.buildActivity(WindowList.class).setup();
        WindowList other = second.get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup toolbar = other.findViewById(R.id.terminal_window_toolbar);
        ((ViewGroup) toolbar.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(other.isFinishing());
        second.pause();
        // Pausing the list empties its rows, removes its callback from the session list and
        // unbinds its service connection.
        assertEquals(0, other.terminalList.getChildCount());
        assertFalse(service.sessionList.callbacks.contains(other.currentSession));
        assertSame(other.serviceConnection, shadowOf(app).getUnboundServiceConnections().get(0));
    }

    @Test
    public void settingsScreenShowsXmlPreferencesAndChangedShellReachesNewSession() throws Exception {
        // Cleared so that opening the settings screen stores the XML defaults again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        TermPreferences prefs = Robolectric.buildActivity(TermPreferences.class).setup().get();
        // Two levels of containers sit between the content view and the preference rows.
        ViewGroup rows = (ViewGroup) ((ViewGroup) prefs.findViewById(android.R.id.content)).getChildAt(0);
        rows = (ViewGroup) rows.getChildAt(0);
        assertEquals(2, rows.getChildCount());
        ViewGroup shellRow = (ViewGroup) rows.getChildAt(0);
        // In each row the first child is the title and the second is the summary.
        assertEquals("Shell", ((TextView) shellRow.getChildAt(0)).getText().toString());
        assertEquals("/system/bin/sh", ((TextView) shellRow.getChildAt(1)).getText().toString());
        // Opening the screen already stored this default, so the fallback false passed here is not
        // what is read.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("utf8_by_default", false));

        // The click opens a dialog with an EditText; OK stores the text and updates the summary.
        shellRow.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("/bin/sh");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/bin/sh", ((TextView) shellRow.getChildAt(1)).getText().toString());

        Term term = start(open("u1", "echo via-$((1+1))"));
        // The arithmetic expands to via-2, so the command ran in a session started after the shell
        // setting changed.
        waitFor(() -> screen(term).contains("via-2"));

        // The home menu item closes the settings screen.
        prefs.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(prefs.isFinishing());
    }
}
