/*
 * Runs the configured shell as a child process and feeds its merged output and errors into
 * TermSession from a background reader thread. The prompt mark set in PS1 comes back in that
 * output each time the shell waits, which lets the base class count finished commands. Input typed
 * on the screen arrives through send, and finish reaches stop, which ends the shell and its
 * children.
 */
package session;

import io.talnetor.editor.androidterm.TermSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;


/**
 * A session whose shell runs as a child process in homeDir. There is no pseudo-terminal here
 * (Exec's native calls need one), so the shell reads pipes and runs interactive (-i) to print
 * its prompt; output and errors share one stream.
 */
public final class SessionRecord extends TermSession {
    public final Process process;
    private final OutputStream input;

    public SessionRecord(String uid, TermSettings settings, String homeDir, String initialCommand,
            ServiceHost callback) throws IOException {
        this.uid = uid;
        this.homeDir = homeDir;
        this.closeOnFinishCallback = callback;
        // The shell setting may carry arguments, so it is split on whitespace; "/system/bin/sh -l"
        // gives two words, to which -i is then added.
        List<String> command = new ArrayList<>(Arrays.asList(settings.shell.trim().split("\\s+")));
        command.add("-i");
        ProcessBuilder builder = new ProcessBuilder(command).directory(new File(homeDir)).redirectErrorStream(true);
        Map<String, String> env = builder.environment();
        // The process gets only the settings' variables and not whatever the builder inherited, so
        // the terminal's own PATH and other entries decide what the shell sees.
        env.clear();
        env.putAll(settings.environment);
        // Every prompt carries the mark. A session starts with one running task for the shell's
        // start, and an initial command raises that to two; the first prompt brings it to one and
        // the command's prompt brings it to zero, which tells a close-on-finish host the task is
        // over.
        env.put("PS1", PROMPT_MARK + "$ ");
        process = builder.start();
        input = process.getOutputStream();
        // The reader is a daemon so that a shell that is still running does not keep the process
        // from exiting.
        Thread reader = new Thread(this::readOutput, "TermSession output");
        reader.setDaemon(true);
        reader.start();
        if (initialCommand != null && initialCommand.length() > 0) {
            // The command goes through write as if typed, so it is echoed, counted as a task and
            // sent when the carriage return ends the line.
            byte[] bytes = (initialCommand + "\r").getBytes(StandardCharsets.UTF_8);
            write(bytes, bytes.length);
        }
    }

    private void readOutput() {
        byte[] buffer = new byte[4096];
        try (InputStream out = process.getInputStream()) {
            int count;
            // read returns -1 at end of stream, which ends the loop once the shell closes its
            // output.
            while ((count = out.read(buffer)) > 0) {
                output(buffer, count);
            }
        } catch (IOException e) {
            // The process was stopped.
        }
        try {
            // Waiting here makes onExit run only after the process has really ended, not merely
            // after its output closed.
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        onExit();
    }

    @Override
    protected void send(byte[] data, int count) throws IOException {
        // Without the flush, a line could sit in the pipe buffer and the shell would not answer.
        input.write(data, 0, count);
        input.flush();
    }

    @Override
    protected void stop() {
        // Children go first: commands the shell started would otherwise outlive it once it is
        // destroyed.
        process.descendants().forEach(ProcessHandle::destroy);
        process.destroy();
    }
}
