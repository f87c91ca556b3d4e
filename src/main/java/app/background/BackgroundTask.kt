/*
 * Runs one of two background jobs, chosen by kind, and casts its untyped fields to the types that
 * branch needs. Kind 0 reads a JSON document from a URL, stores the value found under key base in
 * a shared ObjectRef, and signals a Condition so a thread awaiting it on the same lock can go on.
 * Any other kind waits for a given thread, sets Node and npm paths in the terminal environment
 * relative to base, and then hands follow-up tasks to the terminal's handler and UI thread.
 * Callers must pass field types that match kind, or the casts throw ClassCastException.
 */
package app.background

import io.talnetor.editor.androidterm.Term
import kotlin.concurrent.withLock
import kotlin.jvm.internal.Ref
import io.talnetor.editor.androidterm.SetupDoneTask
import terminal.TermUpdater

/**
 * The meaning of each field depends on kind; for example, base is a JSON key in branch 0 and a
 * directory prefix in the other branch.
 */
class BackgroundTask(@JvmField val target: Any?, @JvmField val holder: Any?, @JvmField val base: String?, @JvmField val guard: Any?, @JvmField val signal: Any?, @JvmField val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val url = target as java.net.URL
                val holder = holder as Ref.ObjectRef<String?>
                val lock = guard as java.util.concurrent.locks.ReentrantLock
                val cond = signal as java.util.concurrent.locks.Condition
                val conn = url.openConnection() as java.net.HttpURLConnection
                try {
                    val response = conn.inputStream.bufferedReader().readText()
                    conn.inputStream.close()

                    // Parse JSON to get the public key stored under the given key id
                    val jsonObject = org.json.JSONObject(response)
                    // Malformed JSON throws into the catch below, so holder.element keeps whatever
                    // value it had before.
                    holder.element = jsonObject.optString(base)
                } catch (ex: Exception) {
                    // The error is only logged, so no exception escapes run.
                    android.util.Log.d(PublicKeyFetcher::class.java.name, ex.message ?: "Error getting public key")
                } finally {
                    // Always wake up the thread waiting for the result
                    conn.disconnect()
                    lock.withLock {
                        // Signalling from finally wakes the waiter even when the fetch fails,
                        // leaving holder.element unchanged. Condition.signal requires holding the lock.
                        cond.signal()
                    }
                }
            }
            else -> {
                val term = target as Term
                val thread = holder as Thread?
                val pb1 = guard as android.widget.ProgressBar?
                val ctx = signal as android.content.Context?

                if (thread != null) {
                    try {
                        // After the 15-second timeout, setup goes on even if that thread is still
                        // running.
                        thread.join(15000)
                    } catch (e: InterruptedException) {
                        // An interrupt is printed and swallowed, so setup still proceeds.
                        e.printStackTrace()
                    }
                }

                // Set all environment variables
                term.environment.setVariable("NPM_CLI_PATH", base + "npm/bin/npm-cli.js")
                // Plain concatenation means base must end with a separator, so "/data/x/" gives
                // "/data/x/npm/bin/npx-cli.js".
                term.environment.setVariable("NPX_CLI_PATH", base + "npm/bin/npx-cli.js")

                term.environment.setVariable("WEBPACK_PATH", base + "npm-global/lib/node_modules/webpack/bin/webpack.js")
                term.environment.setVariable("WEBPACK_CLI_PATH", base + "npm-global/lib/node_modules/webpack-cli/bin/cli.js")
                term.environment.setVariable("WEBPACK_DEV_SERVER_PATH", base + "npm-global/lib/node_modules/webpack-dev-server/bin/webpack-dev-server.js")

                term.environment.setVariable("BABEL_CLI_PATH", base + "npm-global/lib/node_modules/@babel/cli/bin/babel.js")

                // Set NODE_PATH and NPM_CONFIG_PREFIX to use global installation and NPM_BIN for executables
                term.environment.setVariable("NPM_CONFIG_PREFIX", base + "npm-global")
                term.environment.setVariable("NPM_BIN", base + "npm-global/bin")
                term.environment.setVariable("NODE_PATH", base + "npm-global/lib/node_modules")

                // Add npm global bin to PATH
                val npmGlobalBin = base + "npm-global/bin"
                // Appending puts npm-global/bin last, so earlier PATH entries win for executables
                // with the same name.
                term.environment.path = term.environment.path + ":" + npmGlobalBin

                // This is posted only after every variable and PATH are set.
                term.handler.post(TermUpdater(term, 1))
                term.onEnvironmentReady()

                // The progress bar and context go to a task on the UI thread, where Android views
                // must be used.
                term.runOnUiThread(SetupDoneTask(term, pb1, ctx, 4))
            }
        }
    }
}
