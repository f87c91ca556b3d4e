package session;

import android.os.Handler;
import android.os.Looper;

import app.session.SessionList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;

/**
 * One terminal session: the screen text its process writes, the input sent to it, and the count
 * of commands still running. Without a pseudo-terminal the session does the line discipline's
 * part: what is typed is echoed on the screen and kept until a carriage return ends the line and
 * sends it, and an erase (DEL) drops the line's last character.
 */
public abstract class TermSession {
    /** The shell prints this mark (in PS1) each time it waits for a command. */
    public static final String PROMPT_MARK = "\033]133;A\007";

    public String homeDir;
    public String uid;
    /** Lines sent that the shell has not answered with a prompt yet; its start counts as one. */
    public volatile int runningTaskCount = 1;
    public ServiceHost closeOnFinishCallback;
    public SessionHost finishCallback;
    public String processExitMessage;
    /** Output is read as UTF-8 when set, else as ISO-8859-1. */
    public boolean option = true;
    public SessionList list;
    public Runnable screenListener;
    public volatile boolean exited;
    public boolean finished;

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final StringBuilder screen = new StringBuilder();
    private final StringBuilder escape = new StringBuilder();
    private CharsetDecoder decoder;
    private boolean decoderUtf8;
    private ByteBuffer pending = ByteBuffer.allocate(0);
    /** What was typed on the current line, not sent yet. */
    private final ByteArrayOutputStream typed = new ByteArrayOutputStream();

    protected abstract void send(byte[] data, int count) throws IOException;

    protected abstract void stop();

    public void write(byte[] data, int count) {
        // After the process has ended, a key press closes the session.
        if (exited) {
            finish();
            return;
        }
        byte[] echo = new byte[count];
        int shown = 0;
        for (int i = 0; i < count; i++) {
            byte b = data[i] == '\r' ? (byte) '\n' : data[i];
            if (b != 0x7f) {
                typed.write(b);
                echo[shown++] = b;
            } else if (typed.size() > 0) {
                // The line's last character goes with all of its UTF-8 bytes, and off the screen.
                byte[] line = typed.toByteArray();
                int end = line.length - 1;
                while (end > 0 && (line[end] & 0xc0) == 0x80) {
                    end--;
                }
                typed.reset();
                typed.write(line, 0, end);
                echo[shown++] = '\b';
            }
            if (b == '\n') {
                synchronized (this) {
                    runningTaskCount++;
                }
                output(echo, shown);
                shown = 0;
                try {
                    send(typed.toByteArray(), typed.size());
                } catch (IOException e) {
                    android.util.Log.w("TermSession", "write failed", e);
                }
                typed.reset();
            }
        }
        output(echo, shown);
    }

    /** Decodes process output (kept across calls for split characters) and puts it on the screen. */
    protected void output(byte[] data, int count) {
        int prompts = 0;
        synchronized (screen) {
            if (decoder == null || decoderUtf8 != option) {
                decoderUtf8 = option;
                decoder = (option ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1).newDecoder();
            }
            ByteBuffer in = ByteBuffer.allocate(pending.remaining() + count).put(pending).put(data, 0, count);
            in.flip();
            CharBuffer chars = CharBuffer.allocate(in.remaining());
            decoder.decode(in, chars, false);
            pending = in;
            chars.flip();
            while (chars.hasRemaining()) {
                char c = chars.get();
                if (escape.length() > 0 || c == 27) {
                    escape.append(c);
                    if (escapeEnded()) {
                        prompts += escape.toString().equals(PROMPT_MARK) ? 1 : 0;
                        escape.setLength(0);
                    }
                } else if (c == '\b') {
                    screen.setLength(Math.max(0, screen.length() - 1));
                } else if (c != '\r' && c != 7) {
                    screen.append(c);
                }
            }
        }
        while (prompts-- > 0) {
            promptSeen();
        }
        changed(false);
    }

    private boolean escapeEnded() {
        int length = escape.length();
        if (length < 2) {
            return false;
        }
        char kind = escape.charAt(1);
        char last = escape.charAt(length - 1);
        if (kind == '[') {
            return length > 2 && last >= 0x40 && last <= 0x7e;
        }
        return kind != ']' || last == 7;
    }

    private void promptSeen() {
        synchronized (this) {
            runningTaskCount = Math.max(0, runningTaskCount - 1);
            if (runningTaskCount > 0) {
                return;
            }
        }
        taskFinished();
    }

    private void taskFinished() {
        ServiceHost callback = closeOnFinishCallback;
        if (callback != null) {
            mainHandler.post(() -> callback.onTaskFinished(this));
        }
    }

    /** The process has ended: the screen says so, and a close-on-finish task is over. */
    protected void onExit() {
        exited = true;
        if (processExitMessage != null) {
            synchronized (screen) {
                screen.append('\n').append(processExitMessage);
            }
        }
        changed(true);
        taskFinished();
    }

    private void changed(boolean state) {
        mainHandler.post(() -> {
            Runnable listener = screenListener;
            if (listener != null) {
                listener.run();
            }
            if (state && list != null) {
                list.fire(list.updateCallbacks);
            }
        });
    }

    public String getTranscriptText() {
        synchronized (screen) {
            return screen.toString();
        }
    }

    public String title() {
        return exited ? homeDir + " (exited)" : homeDir;
    }

    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        stop();
        SessionHost callback = finishCallback;
        if (callback != null) {
            callback.onSessionFinish(this);
        }
    }
}
