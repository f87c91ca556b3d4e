/*
 * Bridges the editor's web page and the Android side. Methods marked @JavascriptInterface are the
 * calls the page can make, and each one either answers directly or forwards to the owning
 * EditorActivity or its FileManager. Most file-system calls first turn a page path into a device
 * path with fileHelper.resolvePath, then report results and failures as JSON strings built by
 * FileManager helpers. Sign-in and token calls return a request id at once and finish later
 * through listeners and activity callbacks that carry the same id back to the page. State is
 * shared with the activity through its fields, through static fields such as the debug HTTP server
 * on EditorActivity, and through the "editor", "webview" and "rater" preferences files.
 */
package io.talnetor.editor;

import android.Manifest;
import android.accounts.Account;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultRegistryOwner;
import androidx.core.content.FileProvider;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.zzadz;
import com.google.android.gms.internal.firebase_auth_api.zzael;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.internal.GenericIdpActivity;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.models.GoogleProrationMode;

import authinternal.AuthUserImpl;
import authinternal.CachedAuthTask;
import authinternal.IdpResultReceiver;

import billing.BillingHelper;
import billing.OfferingsCallback;
import billing.PurchaseCallback;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import callbacks.CallbackRegistry;


import common.LoginHelpers;

import app.editor.support.FacebookLoginCallback;
import compat.ShareIntentBuilder;

import core.AuthUser;

import fbcore.FacebookConfig;
import fbcore.FacebookError;

import fblogin.CodeChallengeMethod;
import fblogin.DefaultAudience;
import fblogin.FacebookLogin;
import fblogin.LoginBehavior;
import fblogin.LoginCallbackHandler;
import fblogin.LoginLogger;
import fblogin.LoginRequest;
import fblogin.LoginResultCallback;
import fblogin.LoginResultCode;
import fblogin.LoginTargetApp;
import app.editor.support.RaterChoiceListener;

import fbutil.LoginRules;

import app.background.FileStreams;

import firebase.AuthApp;

import io.talnetor.editor.node.R;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import kotlin.ranges.CharRange;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkce.CodeVerifiers;

import playservices.PlayServicesCheck;



import receivers.ReceiverState;

import server.HttpServerBase;

import com.google.android.gms.common.internal.Preconditions;
import shared.RaterState;

import signin.SignInClient;

import signinutil.SignInIntents;


import app.editor.support.AuthResultListener;
import app.editor.support.DialogActionListener;
import app.editor.support.EditorDialogListener;
import app.editor.support.ExcludeNameFileFilter;
import app.editor.support.FileManager;
import app.editor.support.FlagFileFilter;
import app.editor.support.HttpServer;
import app.editor.support.IndexFileList;
import app.editor.support.ScopeList;

import sync.SyncLock;

import validate.SdkCheck;

/**
 * Its only mutable field is requestCounter; the calls below change state held by the activity,
 * static fields and preferences instead.
 */
public class WebAppInterface {
    /**
     * Every call reaches the activity through this reference, which also serves as the Context for
     * toasts, dialogs, intents and preferences.
     */
    public final EditorActivity activity;
    /**
     * Copied once from the activity at construction, so if the activity later swaps its
     * fileHelper, this bridge keeps using the first one.
     */
    public final FileManager fileHelper;
    /**
     * Shared by launchAuthFlow and getIdToken, which both pre-increment it, so ids are numbered
     * from 1 across both kinds; a sign-in followed by a token fetch yields "launchAuthFlow1" and
     * then "fetchIdToken2".
     */
    public int requestCounter = 0;

    /**
     * The activity's fileHelper must already be set when this runs, because it is read here and
     * never again.
     */
    public WebAppInterface(EditorActivity editorActivity) {
        activity = editorActivity;
        fileHelper = editorActivity.fileHelper;
    }

    /**
     * Picks a MIME type for shares and downloads from the file's extension, lowercased before
     * matching; a missing or unknown extension gives "text/plain". For example, an extension of
     * "JPEG" becomes "jpeg" and yields "image/jpg", and "svg" yields "text/xml".
     */
    public static String mimeTypeFor(String filename) {
        String ext = FileStreams.getExtension(filename);
        if (ext == null) return "text/plain";
        switch (ext.toLowerCase()) {
            case "js": return "text/javascript";
            case "css": return "text/css";
            case "html": return "text/html";
            case "jpg": case "jpeg": return "image/jpg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "mp3": case "mp2": return "audio/mpeg";
            case "mp4": return "video/mp4";
            case "ogg": return "application/ogg";
            case "xml": case "svg": return "text/xml";
            case "zip": return "application/zip";
            case "mpg": case "mpe": case "mpeg": return "video/mpeg";
            default: return "text/plain";
        }
    }

    /**
     * Returns the app's private files directory as a canonical path, so the page can append names
     * directly. getCanonicalPath resolves symlinks, and an IOException while doing so yields null
     * instead of a path.
     */
    @JavascriptInterface
    public String getDirectory() {
        // Ensure trailing '/'
        try {
            Context ctx = activity.getApplicationContext();
            String path = ctx.getFilesDir().getCanonicalPath();
            if (!path.endsWith("/")) {
                path += "/";
            }
            return path;
        } catch (IOException e) {
            // Ignore errors
            return null;
        }
    }

    /**
     * Only the first call has an effect. It flips persistentUid and, if a user id is already
     * known, forwards it with sendUid, so an id learned before the page finished loading is still
     * delivered once; later calls find the flag set and do nothing.
     */
    @JavascriptInterface
    public void notifyAppInitialized() {
        if (!activity.persistentUid) {
            activity.persistentUid = true;
            if (activity.currentUid != null) {
                activity.sendUid(activity.currentUid);
            }
        }
    }

    @JavascriptInterface
    public void setActiveTextField(String mode) {
        // Stored in a static field, so the value is shared by every EditorActivity instance rather
        // than kept per activity.
        EditorActivity.activeMode = mode;
    }

    @JavascriptInterface
    public void showToast(String message, String length) {
        // Only the exact string "long" gives a long toast, and anything else gives a short one.
        // The length argument must not be null, because contentEquals is called on it.
        int duration = length.contentEquals("long") ? Toast.LENGTH_LONG
                : Toast.LENGTH_SHORT;
        Toast.makeText(activity, message, duration).show();
    }

    @JavascriptInterface
    public String clipboardText() {
        // Returns the first item's text only when the primary clip is described as plain text,
        // HTML or a URI list. A missing clipboard service, no clip, another MIME type or an empty
        // clip all give "".
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipDescription description = clipboard.getPrimaryClipDescription();
            if (description != null && (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                    || description.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)
                    || description.hasMimeType(ClipDescription.MIMETYPE_TEXT_URILIST))) {
                ClipData data = clipboard.getPrimaryClip();
                if (data != null && data.getItemCount() > 0) {
                    ClipData.Item item = data.getItemAt(0);
                    return String.valueOf(item.getText());
                }
            }
        }
        return "";
    }

    @JavascriptInterface
    public void copyText(final String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // Replaces the whole primary clip with a single plain-text item labelled "editorText";
            // nothing happens if the clipboard service is unavailable.
            ClipData clip = ClipData.newPlainText("editorText", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    @JavascriptInterface
    public void setConsole(boolean enabled) {
        Context applicationContext = activity.getApplicationContext();
        // Kept in the "webview" preferences file under "console". getConsole reads the same key
        // with a default of false, and apply writes to disk in the background.
        SharedPreferences prefs = applicationContext.getSharedPreferences("webview", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("console", enabled);
        editor.apply();
    }

    @JavascriptInterface
    public boolean getConsole() {
        Context applicationContext = activity.getApplicationContext();
        SharedPreferences prefs = applicationContext.getSharedPreferences("webview", Context.MODE_PRIVATE);
        return prefs.getBoolean("console", false);
    }

    @JavascriptInterface
    public void setConsoleMode(String mode) {
        // The chained assignment stores one value in both WebViewActivity.consoleAvailable and the
        // local. That value is true only for "legacy" in any letter case, and it also becomes
        // sharedState.legacyMode.
        boolean legacy = WebViewActivity.consoleAvailable = mode.equalsIgnoreCase("legacy");
        EditorActivity.sharedState.legacyMode = legacy;
    }

    @JavascriptInterface
    public int sdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The version code here and the version name below are fixed literals reported to the page;
     * neither is read from the installed package.
     */
    @JavascriptInterface
    public int appVersion() {
        return 50;
    }

    @JavascriptInterface
    public String versionName() {
        return "4.0.1.0";
    }

    @JavascriptInterface
    public boolean proxySupported() {
        return true;
    }

    @JavascriptInterface
    public boolean isTablet() {
        // Reads a boolean resource, so the answer follows whichever resource qualifier matched the
        // device configuration.
        return activity.getResources().getBoolean(R.bool.isTablet);
    }

    @JavascriptInterface
    public void switchKeyboardIME() {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showInputMethodPicker();
        }
    }

    @JavascriptInterface
    public String getIMEMode() {
        return activity.webView.getImeMode();
    }

    @JavascriptInterface
    public void setIMEMode(String mode) {
        // The mode is applied to the WebView immediately and also stored under "ime_mode" in the
        // "editor" preferences. getIMEMode reads it back from the WebView, not from preferences.
        SharedPreferences sharedPref = activity.getSharedPreferences("editor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        activity.webView.setImeMode(mode);
        editor.putString("ime_mode", mode);
        editor.apply();
    }

    @JavascriptInterface
    public void setUseFastRemove(boolean fastRemove) {
        // Only sets a flag on the shared FileManager; how removal uses it is decided there.
        fileHelper.useFastRemove = fastRemove;
    }

    /**
     * Returns at once without a result. When a billing helper exists and Purchases is configured,
     * offerings are fetched asynchronously and handed to an OfferingsCallback holding the helper;
     * otherwise the call silently does nothing.
     */
    @JavascriptInterface
    public void retrieveSkuList() {
        BillingHelper helper = activity.getBillingHelper();
        if (helper == null || !Purchases.isConfigured()) {
            return;
        }

        Purchases.getSharedInstance().getOfferings(new OfferingsCallback(helper));
    }

    @JavascriptInterface
    public void launchBillingFlow(final String sku, final String oldSku, final boolean execNow) {
        // Each failed precondition returns silently: no helper, no loaded packages map, an
        // unconfigured Purchases client, or an sku missing from the map.
        BillingHelper helper = activity.getBillingHelper();
        if (helper == null || helper.packages == null || !Purchases.isConfigured()) {
            return;
        }

        com.revenuecat.purchases.Package aPackage = (com.revenuecat.purchases.Package) helper.packages.get(sku);
        if (aPackage == null) {
            return;
        }

        // With an oldSku, the purchase is marked as a plan change only if the old package is also
        // in the map, and execNow picks an immediate prorated charge over a deferred switch. The
        // callback is tagged 0 whenever oldSku is non-null, even if the old package was not found,
        // and 1 for a plain purchase.
        if (oldSku != null) {
            com.revenuecat.purchases.Package bPackage = (com.revenuecat.purchases.Package) helper.packages.get(oldSku);
            PurchaseParams.Builder builder = new PurchaseParams.Builder(activity, aPackage);

            if (bPackage != null) {
                // Only link with upgrade/downgrade if SKU is found.
                builder
                        .oldProductId(bPackage.getProduct().getId())
                        .googleProrationMode(execNow
                                ? GoogleProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE
                                : GoogleProrationMode.DEFERRED);
            }

            PurchaseParams params = builder.build();
            Purchases.getSharedInstance().purchase(params, new PurchaseCallback(helper, 0));
        } else {
            PurchaseParams params = new PurchaseParams.Builder(activity, aPackage).build();
            Purchases.getSharedInstance().purchase(params, new PurchaseCallback(helper, 1));
        }
    }

    /**
     * Allows the user to rate the current app from Google Play.
     */
    @JavascriptInterface
    public void launchReviewFlow() {
        // The rating prompt uses the "rater" preferences. Each call that gets past the first check
        // counts one launch and records the first-launch time, and the dialog appears only once
        // both thresholds are met.
        final SharedPreferences sharedPref = activity.getBaseContext()
                .getSharedPreferences("rater", Context.MODE_PRIVATE);

        // RaterState.dialogShown limits the dialog to once per process. A stored "hideAway" flag
        // stops the counting entirely, because the method returns before anything is written.
        if (RaterState.dialogShown || sharedPref.getBoolean("hideAway", false)) {
            return;
        }

        SharedPreferences.Editor editor = sharedPref.edit();

        // Increment launch counter
        long launchCount = sharedPref.getLong("launchCount", 0) + 1;
        editor.putLong("launchCount", launchCount);
        // Get date of first launch
        Long dateFirstLaunch = sharedPref.getLong("firstLaunchDate", 0);
        // A zero value means no first launch has been recorded yet, so the current time is stored
        // and used from then on.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong("firstLaunchDate", dateFirstLaunch);
        }

        // If it is launched at least 8 times and 2 days have passed, show the dialog
        long timeNeeded = 86400000 * 2;
        // Two days is 172,800,000 ms, which still fits in int arithmetic. For example, with the
        // first call at time T, an eighth call at T plus one day shows nothing, while a ninth call
        // after T plus two days shows the dialog; a finishing activity is skipped so no dialog is
        // shown on it.
        if (launchCount >= 8 &&
                System.currentTimeMillis() >= dateFirstLaunch + timeNeeded &&
                !activity.isFinishing()) {
            // Set before the dialog is built, so a second call arriving while it is open returns
            // early instead of stacking another dialog.
            RaterState.dialogShown = true;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The positive and negative listeners receive this same editor, so any choices they
            // store go into the "rater" file; the neutral button's listener gets no editor.
            builder.setPositiveButton(R.string.rate_yes_button, new DialogActionListener(0, activity, editor));
            builder.setNeutralButton(R.string.rate_neutral_button, new EditorDialogListener(0));
            builder.setNegativeButton(R.string.rate_no_button, new RaterChoiceListener(editor, 1));

            // Add dialog and text
            builder.setTitle(R.string.rate_dialog_title);
            TextView textView = new TextView(activity);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setText(R.string.rate_dialog_message);
            // Add padding to right and left sides of the dialog text
            textView.setPaddingRelative(35, 30, 35, 30);
            builder.setView(textView);

            // Show dialog
            builder.create().show();
        }

        // Applied whether or not the dialog was shown, so the launch count and first-launch time
        // persist on every counted call.
        editor.apply();
    }

    /**
     * The first call creates the HTTP server with the resolved directory as its only root and
     * stores it in EditorActivity.debugConsole. Later calls reuse that server, swap its root,
     * restart it if stopped, and keep the port chosen the first time; the return value is always
     * "{}".
     */
    @JavascriptInterface
    public String setServerDir(String path) {
        final String fullPath = fileHelper.resolvePath(path);
        File workingFile = new File(fullPath);

        if (EditorActivity.debugConsole == null) {
            int[] portArray = EditorActivity.alternatePorts;
            IndexFileList indexFiles = HttpServer.indexFiles;

            // Use the first free port out of the first nine, else fall back to 5051
            int port = 5051;
            // Binding a ServerSocket and closing it at once checks that a port is free. The loop
            // reads the first nine entries of alternatePorts, so that array needs at least nine;
            // for example, if the first two ports are taken, the third becomes the port.
            for (int i = 0; i < 9; i++) {
                try {
                    new ServerSocket(portArray[i]).close();
                    port = portArray[i];
                    break;
                } catch (IOException e) {
                    // Port in use, try the next one
                }
            }
            // The chosen port is published statically before the server is built, and the new
            // server is given that same value.
            EditorActivity.defaultPort = port;
            HttpServer server = new HttpServer(EditorActivity.defaultPort, Collections.singletonList(workingFile));
            EditorActivity.debugConsole = server;
            server.startServer();
        } else {
            HttpServer server = EditorActivity.debugConsole;
            // A fresh mutable list replaces the old roots, so the previous directory is no longer
            // served.
            server.rootDirs = new ArrayList<>(Collections.singletonList(workingFile));
            // Auto restart server if it's not active
            if (!EditorActivity.debugConsole.isRunning()) {
                EditorActivity.debugConsole.startServer();
            }
        }
        return "{}";
    }

    @JavascriptInterface
    public void launchWebView(String link) {
        // A null link is ignored; otherwise the link opens using externalLinkTarget as set by
        // setDefaultBrowser.
        if (link != null) {
            activity.openLink(link, activity.externalLinkTarget);
        }
    }

    @JavascriptInterface
    public void setVolumeButtonDirection(String direction) {
        // Maps direction codes to rotation values: "h" is 1, "rh" is 2, "v" is 3, and any other
        // value, null included, is 4.
        if ("h".equals(direction)) {
            activity.rotation = 1;
        } else if ("rh".equals(direction)) {
            activity.rotation = 2;
        } else if ("v".equals(direction)) {
            activity.rotation = 3;
        } else {
            activity.rotation = 4;
        }
    }

    @JavascriptInterface
    public void setDefaultBrowser(String link) {
        activity.externalLinkTarget = link;
    }

    @JavascriptInterface
    public String getOrientation() {
        return activity.getOrientationPreference();
    }

    @JavascriptInterface
    public void setOrientation(String mode) {
        SharedPreferences sharedPref = activity.getSharedPreferences("editor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Landscape and portrait lock to the user's chosen side of that orientation, and any other
        // mode lets the sensor choose. The raw mode string is stored, so an unknown value is saved
        // as given; mode must not be null because equals is called on it.
        if (mode.equals("landscape")) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else if (mode.equals("portrait")) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        editor.putString("orientation", mode);
        editor.apply();
    }

    @JavascriptInterface
    public void launchTerminal(String cwdPath, String argv) {
        // The working directory goes through resolvePath like every file path, and argv is passed
        // as given; unlike launchTerminalWithUrl, no browser URL is attached.
        String newCwdPath = fileHelper.resolvePath(cwdPath);
        activity.openTerminal(newCwdPath, argv, null);
    }

    @JavascriptInterface
    public void launchTerminalWithUrl(String cwdPath, String argv, String browserUrl) {
        String newCwdPath = fileHelper.resolvePath(cwdPath);
        activity.openTerminal(newCwdPath, argv, browserUrl);
    }

    /**
     * Starts sign-in for "google", "github" or "facebook" and returns a fresh request id at once;
     * the outcome reaches the page later under that id. Any other provider id still gets an id,
     * but nothing is started.
     */
    @JavascriptInterface
    public String launchAuthFlow(String providerId) {
        int requestCode = ++requestCounter;
        String requestCodeString = "launchAuthFlow" + requestCode;

        FirebaseAuth auth = FirebaseAuth.getInstance();
        if ("google".equals(providerId)) {
            if (PlayServicesCheck.INSTANCE.getStatus(activity) == 0) {
                // Build sign-in options from the defaults with the web client id
                GoogleSignInOptions defaultOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;
                // Sign-in options are rebuilt from the library defaults, keeping their flags,
                // account, domain, extensions and session id while setting the web client id from
                // resources.
                Preconditions.checkNotNull(defaultOptions);
                ArrayList defaultScopes = defaultOptions.scopes;
                HashSet scopes = new HashSet<>(defaultScopes);
                boolean serverAuthRequested = defaultOptions.serverAuthCodeRequested;
                boolean forceRefresh = defaultOptions.forceCodeForRefreshToken;
                String serverClientId = defaultOptions.serverClientId;
                Account account = defaultOptions.account;
                String hostedDomain = defaultOptions.hostedDomain;
                HashMap extensions = GoogleSignInOptions.extensionsByIndex(defaultOptions.extensions);
                String sessionId = defaultOptions.logSessionId;
                String clientId = activity.getString(R.string.default_web_client_id);
                Preconditions.checkNotEmpty(clientId);
                // Fails when the defaults already name a different server client id, since only
                // one may be set.
                Preconditions.checkArgument(serverClientId == null || serverClientId.equals(clientId),
                        "two different server client ids provided");
                // Email is always requested. If the games scope is present, the lighter games
                // scope is dropped so the two are not requested together.
                scopes.add(GoogleSignInOptions.SCOPE_EMAIL);
                if (scopes.contains(GoogleSignInOptions.SCOPE_GAMES)) {
                    Scope excludedScope = GoogleSignInOptions.SCOPE_GAMES_LITE;
                    if (scopes.contains(excludedScope)) {
                        scopes.remove(excludedScope);
                    }
                }
                // The scopes already hold the email scope at this point, so the set is never empty
                // and the OpenID scope is always added.
                if (account == null || !scopes.isEmpty()) {
                    scopes.add(GoogleSignInOptions.SCOPE_OPEN_ID);
                }
                ArrayList scopeList = new ArrayList<>(scopes);
                GoogleSignInOptions options = new GoogleSignInOptions(3, scopeList, account, true,
                        serverAuthRequested, forceRefresh, clientId, hostedDomain, extensions, sessionId);

                // Stored on the activity, so the client outlives this call.
                SignInClient signInClient = new SignInClient(activity, options);
                activity.signInClient = signInClient;
                Context applicationContext = signInClient.getApplicationContext();
                // The sign-in mode picks the intent: mode 3 gives the fallback intent with the
                // APPAUTH action, mode 4 the plain sign-in intent, and any other non-zero mode the
                // intent with the NO_IMPL action.
                int signInMode = signInClient.getSignInMode();
                int modeIndex = signInMode - 1;
                if (signInMode == 0) {
                    throw null;
                }
                Intent signInIntent;
                if (modeIndex != 2) {
                    if (modeIndex != 3) {
                        GoogleSignInOptions apiOptions = (GoogleSignInOptions) signInClient.getApiOptions();
                        SignInIntents.LOG.debug("getNoImplementationSignInIntent()");
                        signInIntent = SignInIntents.createIntent(applicationContext, apiOptions);
                        signInIntent.setAction("com.google.android.gms.auth.NO_IMPL");
                    } else {
                        signInIntent = SignInIntents.createIntent(applicationContext,
                                (GoogleSignInOptions) signInClient.getApiOptions());
                    }
                } else {
                    GoogleSignInOptions apiOptions = (GoogleSignInOptions) signInClient.getApiOptions();
                    SignInIntents.LOG.debug("getFallbackSignInIntent()");
                    signInIntent = SignInIntents.createIntent(applicationContext, apiOptions);
                    signInIntent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
                }
                // The id is stored before launching because the result returns later to the
                // activity under request code 600, detached from this call.
                activity.signInCallbackId = requestCodeString;
                activity.startActivityForResult(signInIntent, 600);
            } else {
                // When Play services are not reported ready, the user sees an error dialog
                // instead. The id is still returned, but no result is sent for it from here.
                activity.showErrorDialog(activity.getString(R.string.login_error_dialog_title),
                        activity.getString(R.string.google_api_not_available));
            }
        } else if ("github".equals(providerId)) {
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            // The extras carry the API key, provider "github.com", empty custom parameters, the
            // client version, tenant, app name and the scopes collected by ScopeList for the
            // generic identity-provider activity.
            String providerParamId = "github.com";
            Preconditions.checkNotEmpty(providerParamId);
            Preconditions.checkNotNull(firebaseAuth);

            Bundle intentData = new Bundle();
            Bundle params = new Bundle();

            AuthApp app = firebaseAuth.app;
            app.checkNotDeleted();
            intentData.putString("com.google.firebase.auth.KEY_API_KEY", app.options.apiKey);
            intentData.putString("com.google.firebase.auth.KEY_PROVIDER_ID", providerParamId);
            intentData.putBundle("com.google.firebase.auth.KEY_PROVIDER_CUSTOM_PARAMS", params);
            intentData.putString("com.google.firebase.auth.internal.CLIENT_VERSION",
                    zzael.zza().zzb());
            intentData.putString("com.google.firebase.auth.KEY_TENANT_ID", firebaseAuth.getTenantId());
            AuthApp namedApp = firebaseAuth.app;
            namedApp.checkNotDeleted();
            intentData.putString("com.google.firebase.auth.KEY_FIREBASE_APP_NAME", namedApp.name);
            ScopeList scopes = new ScopeList(activity);
            intentData.putStringArrayList("com.google.firebase.auth.KEY_PROVIDER_SCOPES",
                    new ArrayList<>(scopes));

            CachedAuthTask token = auth.idpFlow.cachedResult;
            Task tokenTask = null;
            // Check if we can use cached token
            long currentTime = System.currentTimeMillis();
            // A cached result newer than one hour (3,600,000 ms) is reused. For example, a result
            // created 59 minutes ago is reused, with listeners tagged 0 for success and 1 for
            // failure; one created 61 minutes ago starts a new flow, tagged 2 and 3.
            long expiration = token.createdAt;
            long timeout = 3600000L;
            if (currentTime - expiration < timeout) {
                tokenTask = token.task;
            }

            if (tokenTask != null) {
                tokenTask
                        .addOnSuccessListener(new AuthResultListener(activity, requestCodeString, 0))
                        .addOnFailureListener(new AuthResultListener(activity, requestCodeString, 1));
            } else {
                TaskCompletionSource cachedTokenSource = new TaskCompletionSource<>();
                ReceiverState receiverState = auth.idpFlow.receiverState;

                boolean requestTriggered = false;
                // The broadcast receiver is registered only when none is registered yet. If one
                // already is, the new task fails at once with a Status error and no second sign-in
                // activity starts.
                if (!receiverState.registered) {
                    IdpResultReceiver local = new IdpResultReceiver(
                            receiverState, activity, cachedTokenSource, auth);
                    receiverState.receiver = local;
                    LocalBroadcastManager
                            .getInstance(activity)
                            .registerReceiver(
                                    local,
                                    new IntentFilter("com.google.firebase.auth.ACTION_RECEIVE_FIREBASE_AUTH_INTENT"));
                    receiverState.registered = true;

                    requestTriggered = true;
                }

                Task unverifiedTokenTask;
                if (!requestTriggered) {
                    unverifiedTokenTask = Tasks.forException(
                            zzadz.zza(new Status(17057, null)));
                } else {
                    Context appContext = activity.getApplicationContext();
                    Preconditions.checkNotNull(appContext);

                    // commit writes synchronously, so the app name is stored before the sign-in
                    // activity is started; apply would leave that write pending.
                    SharedPreferences.Editor editor =
                            appContext.getSharedPreferences("com.google.firebase.auth.internal.ProcessDeathHelper",
                                    Context.MODE_PRIVATE).edit();

                    AuthApp authApp = auth.app;
                    authApp.checkNotDeleted();
                    editor.putString("firebaseAppName", authApp.name);
                    editor.commit();

                    // An explicit intent to GenericIdpActivity inside this package carries the
                    // extras built above. The task the listeners wait on comes from the completion
                    // source handed to the receiver registered above.
                    Intent cachedTokenIntent = new Intent("com.google.firebase.auth.internal.NONGMSCORE_SIGN_IN");
                    cachedTokenIntent.setClass(activity, GenericIdpActivity.class);
                    cachedTokenIntent.setPackage(activity.getPackageName());
                    cachedTokenIntent.putExtras(intentData);
                    activity.startActivity(cachedTokenIntent);

                    unverifiedTokenTask = cachedTokenSource.getTask();
                }

                unverifiedTokenTask
                        .addOnSuccessListener(new AuthResultListener(activity, requestCodeString, 2))
                        .addOnFailureListener(new AuthResultListener(activity, requestCodeString, 3));
            }
        } else if ("facebook".equals(providerId)) {
            FacebookLogin loginManager = FacebookLogin.getInstance();
            // Only "email" is requested, so the publish-permission check below finds nothing to
            // reject in this list; it throws a FacebookError only for a publish or manage
            // permission.
            Collection<String> permissions = Collections.singletonList("email");

            if (permissions != null) {
                for (String str : permissions) {
                    if (LoginRules.isPublishPermission(str)) {
                        String string = "Cannot pass a publish or manage permission (" + str
                                + ") to a request for read authorization";
                        throw new FacebookError(string);
                    }
                }
            }

            // The nonce must be non-empty and contain no space, and a UUID string meets both
            // rules.
            String nonce = UUID.randomUUID().toString();
            Intrinsics.checkNotNullExpressionValue(nonce, "randomUUID().toString()");

            // Generate code_verifier from [-._~A-Za-z0-9]
            IntRange lengthRange = new IntRange(43, 128);
            // IntRange is inclusive, so the verifier is 43 to 128 characters long. Each character
            // is drawn uniformly from 66 symbols: 10 digits, 52 letters, and the four marks -, .,
            // _ and ~.
            int verifierLength = RangesKt.random(lengthRange, Random.Default);
            CharRange lowerCase = new CharRange('a', 'z');
            CharRange upperCase = new CharRange('A', 'Z');
            List letters;
            // Either branch yields the 52 letters. Their order differs, but each pick is uniform
            // over the whole list, so the order does not change the result.
            if ((Object) lowerCase instanceof Collection) {
                letters = CollectionsKt.plus(upperCase, (Collection) (Object) lowerCase);
            } else {
                letters = new ArrayList<>();
                CollectionsKt.addAll(letters, lowerCase);
                CollectionsKt.addAll(letters, upperCase);
            }
            List allowedChars = CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(
                    CollectionsKt.plus(new CharRange('0', '9'), letters), '-'), '.'), '_'), '~');
            ArrayList verifierChars = new ArrayList<>(verifierLength);
            for (int i = 0; i < verifierLength; i++) {
                Random random = Random.Default;
                Intrinsics.checkNotNullParameter(random, "random");
                if (allowedChars.isEmpty()) {
                    throw new NoSuchElementException("Collection is empty.");
                }
                verifierChars.add((Character) allowedChars.get(random.nextInt(allowedChars.size())));
            }
            // Joins with an empty separator, prefix and postfix and a limit of -1, meaning no
            // truncation, so the string length equals verifierLength.
            String codeVerifier = CollectionsKt.joinToString(verifierChars, "", "", "", -1, "...", null);

            boolean nonceValid = nonce.length() != 0 && StringsKt.indexOf(nonce, ' ', 0, false) < 0;
            // Both the nonce and the verifier must pass; otherwise an IllegalArgumentException
            // leaves this call before any request is made.
            if (!(nonceValid && CodeVerifiers.isValid(codeVerifier))) {
                throw new IllegalArgumentException("Failed requirement.");
            }

            // Merge in "openid"
            HashSet openIdPermissions;
            // The requested permissions become an unmodifiable set with "openid" added, which here
            // is {email, openid}.
            if (permissions != null) {
                openIdPermissions = new HashSet<>(permissions);
            } else {
                openIdPermissions = new HashSet<>();
            }
            openIdPermissions.add("openid");
            Set unmodifiableSet = Collections.unmodifiableSet(openIdPermissions);
            Intrinsics.checkNotNullExpressionValue(unmodifiableSet, "unmodifiableSet(permissions)");

            if (activity instanceof ActivityResultRegistryOwner) {
                Log.w(FacebookLogin.TAG, "You're calling logging in Facebook with an activity supports androidx activity result APIs. Please follow our document to upgrade to new APIs to avoid overriding onActivityResult().");
            }

            // S256 is used unless computing the challenge throws a FacebookError. In that case the
            // method falls back to PLAIN, where the challenge equals the verifier.
            CodeChallengeMethod codeChallengeMethod = CodeChallengeMethod.S256;
            String codeChallenge;
            try {
                codeChallenge = CodeVerifiers.challengeFor(codeVerifier);
            } catch (FacebookError unused) {
                codeChallengeMethod = CodeChallengeMethod.PLAIN;
                codeChallenge = codeVerifier;
            }

            Set permissionSet = CollectionsKt.toSet(unmodifiableSet);
            String applicationId = FacebookConfig.getApplicationId();
            String uuidString = UUID.randomUUID().toString();
            Intrinsics.checkNotNullExpressionValue(uuidString, "randomUUID().toString()");
            LoginTargetApp targetApp = loginManager.targetApp;
            // The request holds two random UUIDs: the nonce checked above, and uuidString, which
            // also keys the analytics bundle below.
            LoginRequest request = new LoginRequest(permissionSet, applicationId, uuidString, targetApp, nonce,
                    codeVerifier, codeChallenge, codeChallengeMethod);

            request.isRerequest = LoginHelpers.isReauthorize();
            request.messengerPageId = null;
            request.resetMessengerState = false;
            request.isFamilyLogin = false;
            request.shouldSkipAccountDeduplication = false;

            LoginLogger appEventsLogger = LoginHelpers.LOGGERS.loggerFor(activity);
            // Logging happens only when a logger exists for the activity. A JSONException while
            // building the extras is swallowed, and the event is still logged, just without them.
            if (appEventsLogger != null) {
                String eventName = request.isFamilyLogin ? "foa_mobile_login_start" : "fb_mobile_login_start";
                Bundle params = LoginRules.newAuthBundle(uuidString);

                try {
                    JSONObject extras = new JSONObject();
                    extras.put("login_behavior", LoginBehavior.NATIVE_WITH_FALLBACK.toString());
                    SdkCheck.ensureInitialized();
                    // The request code is requestCodeOffset plus 0 here, at the static callback
                    // registration, at the launch and at the per-call handler. All four must stay
                    // equal for the result to be matched.
                    extras.put("request_code", FacebookConfig.requestCodeOffset + 0);
                    extras.put("permissions", TextUtils.join(",", request.permissions));
                    extras.put("default_audience", DefaultAudience.FRIENDS.toString());
                    extras.put("isReauthorize", request.isRerequest);

                    String facebookVersion = appEventsLogger.facebookVersion;
                    if (facebookVersion != null) {
                        extras.put("facebookVersion", facebookVersion);
                    }

                    LoginTargetApp requestTargetApp = request.targetApp;
                    if (requestTargetApp != null) {
                        extras.put("target_app", requestTargetApp.value);
                    }
                    params.putString("6_extras", extras.toString());
                } catch (JSONException unused2) {
                }

                appEventsLogger.eventLogger.logEvent(params, eventName);
            }

            // Register the login result callback for the request code
            SyncLock callbacks = CallbackRegistry.LOCK;
            HashSet behaviors = FacebookConfig.behaviors;
            SdkCheck.ensureInitialized();
            int requestCodeGetAuthLogger = FacebookConfig.requestCodeOffset + 0;
            LoginResultCallback resultCallback = new LoginResultCallback(loginManager);
            // Registration happens under the shared lock and only if the code has no static
            // callback yet. The first LoginResultCallback registered for that code stays, and
            // later ones are discarded.
            synchronized (callbacks) {
                HashMap staticCallbacks = CallbackRegistry.STATIC_CALLBACKS;
                if (!staticCallbacks.containsKey(requestCodeGetAuthLogger)) {
                    staticCallbacks.put(requestCodeGetAuthLogger, resultCallback);
                }
            }

            Intent intent = new Intent();
            intent.setClass(FacebookConfig.getContext(), FacebookActivity.class);
            intent.setAction(request.loginBehavior.toString());

            Bundle bundle = new Bundle();
            bundle.putParcelable("request", request);
            intent.putExtra("com.facebook.LoginFragment:Request", bundle);

            // The activity is launched only if the package manager can resolve it. A resolve miss
            // or an ActivityNotFoundException ends with an error logged for the request and a
            // FacebookError thrown.
            boolean canStartActivity =
                    FacebookConfig.getContext().getPackageManager().resolveActivity(intent, 0) != null;

            if (canStartActivity) {
                try {
                    SdkCheck.ensureInitialized();
                    activity.startActivityForResult(intent, FacebookConfig.requestCodeOffset + 0);
                } catch (ActivityNotFoundException unused2) {
                    canStartActivity = false;
                }
            }

            if (!canStartActivity) {
                FacebookError facebookException =
                        new FacebookError(
                                "Log in attempt failed: FacebookActivity could not be started. Please make sure you added FacebookActivity to the AndroidManifest.");
                FacebookLogin.logComplete(activity, LoginResultCode.ERROR, null, facebookException, false, request);

                throw facebookException;
            }

            FacebookLogin loginManager2 = FacebookLogin.getInstance();
            CallbackRegistry registry = activity.activityResultRegistry;
            FacebookLoginCallback onRequestDone = new FacebookLoginCallback(activity, requestCodeString, 24);
            // The registry already has the declared type CallbackRegistry, so this check throws
            // only when the activity's registry is null.
            if (!(registry instanceof CallbackRegistry)) {
                throw new FacebookError(
                        "Unexpected CallbackManager, please use the provided Factory.");
            }
            HashSet registeredBehaviors = FacebookConfig.behaviors;
            SdkCheck.ensureInitialized();
            int callbackRequestCode = FacebookConfig.requestCodeOffset + 0;
            LoginCallbackHandler handler = new LoginCallbackHandler(loginManager2, onRequestDone);
            // put replaces any handler stored earlier under the same code, so only the latest
            // call's id receives the result.
            registry.callbacks.put(callbackRequestCode, handler);
        }
        // Returned in every branch, including unknown providers and the error-dialog case.
        return requestCodeString;
    }

    @JavascriptInterface
    public String getIdToken() {
        // Ids are "fetchIdToken" followed by the shared counter. Every outcome is delivered
        // through sendCallbackResult or the activity's completion listener, not through the return
        // value.
        int requestCode = ++requestCounter;
        String requestCodeString = "fetchIdToken" + requestCode;

        EditorActivity editorActivity = activity;
        FirebaseAuth auth = FirebaseAuth.getInstance();

        AuthUser user = auth.currentUser;
        // Without a signed-in user, the page gets "expired" right away. With a fetch already
        // pending, marked by pendingSignInId, it gets "concurrent", so at most one fetch runs at a
        // time.
        if (user == null) {
            editorActivity.sendCallbackResult(
                    requestCodeString, "", "expired");
        } else if (editorActivity.pendingSignInId != null) {
            editorActivity.sendCallbackResult(
                    requestCodeString, "", "concurrent");
        } else {
            // Set before the fetch so any overlapping call is refused; the activity, acting as
            // completion listener, receives the token result.
            editorActivity.pendingSignInId = requestCodeString;

            // The token is fetched through the auth instance of the app that owns the user, found
            // by its app name. Passing false allows a cached token to be returned without forcing
            // a refresh.
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance(AuthApp.forName(((AuthUserImpl) user).appName));
            firebaseAuth.getAccessToken(user, false)
                    .addOnCompleteListener(editorActivity);
        }

        return requestCodeString;
    }

    @JavascriptInterface
    public void signOut() {
        // Any exception from sign-out is printed and swallowed, so the page gets no error.
        try {
            activity.signOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public boolean checkUrlOnline(String url) {
        // Any HTTP status, including 404 or 500, counts as online. Only -1, meaning no valid HTTP
        // response, or an IOException while connecting counts as offline.
        boolean reachable = false;

        try {
            HttpURLConnection urlc = (HttpURLConnection) new URL(url).openConnection();
            urlc.connect();
            if (urlc.getResponseCode() != -1) {
                reachable = true;
            }
            urlc.disconnect();
        } catch (IOException e) {
            // Ignore exception
        }

        return reachable;
    }

    @JavascriptInterface
    public void manageSoftKeyboard() {
        // Hardware keyboard settings are opened only on API 24 and above; older devices get a
        // toast instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            activity.startActivity(new Intent(Settings.ACTION_HARD_KEYBOARD_SETTINGS));
        } else {
            Toast.makeText(activity, R.string.feature_requires_n, Toast.LENGTH_LONG).show();
        }
    }

    @JavascriptInterface
    public void saveBase64(final String base64, final String fileName) {
        if (base64 == null || fileName == null) {
            return;
        }

        // Files are written into the app's files directory and shared from there.
        File cacheDir = activity.getFilesDir();

        try {
            File file = new File(cacheDir, fileName);
            // The canonical path must start with the directory's canonical path plus a separator,
            // so a name such as "../x" that resolves outside is rejected. That IOException lands
            // in the generic handler and shows the write error toast.
            String basePath = cacheDir.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            // Passing false truncates any existing file rather than appending to it. A decode
            // failure on malformed base64 also ends in the write error toast.
            try (FileOutputStream stream = new FileOutputStream(file, false)) {
                byte[] decodedBase64 = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
                stream.write(decodedBase64);
                stream.flush();
            }

            Context context = activity;
            // The file is exposed through a content URI, so other apps can open it without direct
            // file access.
            Uri contentUri = FileProvider.getUriForFile(context, file);

            ShareIntentBuilder intentBuilder = new ShareIntentBuilder(context, 1);

            intentBuilder.setStream(contentUri);

            final String mimeType = mimeTypeFor(fileName);
            ((Intent) intentBuilder.intent).setType(mimeType);
            Intent sendingIntent = intentBuilder.createChooserIntent();

            // Grant read/write access on the shared file to every app that can handle the intent
            for (ResolveInfo resolveInfo : context.getPackageManager()
                    .queryIntentActivities(sendingIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
                context.grantUriPermission(
                        resolveInfo.activityInfo.packageName, contentUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            context.startActivity(sendingIntent);
        } catch (FileNotFoundException e) {
            Toast.makeText(activity, R.string.export_file_error, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(activity, R.string.write_file_error, Toast.LENGTH_LONG).show();
        }
    }

    @JavascriptInterface
    public void saveBase64AsDownload(final String base64, final String fileName) {
        if (base64 == null || fileName == null) {
            return;
        }

        Context context = activity;

        try {
            // Only API 29 and above can insert into the Downloads collection with a relative path;
            // older versions show a toast and write nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypeFor(fileName));
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

                // The row carries the file name, the type from mimeTypeFor and the Downloads
                // folder. requireNonNull stops here if the insert returns no URI.
                Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                Objects.requireNonNull(uri);

                try (OutputStream stream = resolver.openOutputStream(uri)) {
                    byte[] decodedBase64 = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
                    // A null stream writes nothing and reports no error.
                    if (stream != null) {
                        stream.write(decodedBase64);
                        stream.flush();
                    }
                }
            } else {
                Toast.makeText(context, R.string.feature_requires_q, Toast.LENGTH_LONG).show();
            }
        } catch (FileNotFoundException e) {
            Toast.makeText(context, R.string.export_file_error, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(context, R.string.write_file_error, Toast.LENGTH_LONG).show();
        }
    }

    @JavascriptInterface
    public String getUrlFor(String path) {
        HttpServerBase server = EditorActivity.debugConsole;
        String base = server == null ? null : "http://" + server.hostname + ":" + server.port;
        return base == null ? "" : base + "/" + path;
    }

    @JavascriptInterface
    public void manageSubscription() {
        // Opens the store's subscription page for this package through an ACTION_VIEW intent,
        // leaving the choice of handler to the system.
        String packageName = activity.getApplicationContext().getPackageName();
        String url = String.format("https://play.google.com/store/account/subscriptions?package=%s", packageName);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public String getAppCode() {
        return "node";
    }

    @JavascriptInterface
    public String getAvailableExternalFilesDirs() {
        try {
            File[] externalFilesDirs = activity.getExternalFilesDirs(null);
            JSONArray array = new JSONArray();
            for (java.io.File f : externalFilesDirs) {
                // A volume that is not mounted now has no entry
                if (f == null) {
                    continue;
                }
                // Each entry is an object holding the volume state, canonical path and available
                // bytes. A JSON or IO failure drops just that entry, but an exception of another
                // kind, such as an IllegalArgumentException from StatFs, reaches the outer handler
                // and turns the whole answer into "[]".
                String state = Environment.getExternalStorageState(f);
                try {
                    final JSONObject object = new JSONObject();
                    final StatFs stats = new StatFs(f.getCanonicalPath());
                    object.put("state", state);
                    object.put("path", f.getCanonicalPath());
                    object.put("availableSize", stats.getAvailableBytes());
                    array.put(object);
                } catch (JSONException | IOException e) {
                    // Ignore errors
                }
            }
            return array.toString();
        } catch (Exception e) {
            return "[]";
        }
    }

    @JavascriptInterface
    public void importMultipleFiles(String cwdPath) {
        // Opens the system document picker for any type with multiple selection. The resolved
        // folder is stored first, because the picked files come back later to the activity under
        // request code 150.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        String folderPath = fileHelper.resolvePath(cwdPath);
        activity.targetFolder = folderPath;
        activity.startActivityForResult(intent, 150);
    }

    @JavascriptInterface
    public boolean exists(String path) {
        // Answers for the resolved location, and File.exists follows symlinks, so a link to a
        // missing target reports false.
        path = fileHelper.resolvePath(path);
        File f = new File(path);
        return f.exists();
    }

    @JavascriptInterface
    public String readExternal(String uriString) {
        // Reads a content URI as UTF-8 text, and a null stream gives empty contents. Any failure,
        // including a malformed URI or a refused permission, returns status code 100 with the
        // exception's message.
        Uri uri = Uri.parse(uriString);
        String contents;
        try (InputStream stream = activity.getContentResolver().openInputStream(uri)) {
            contents = stream == null ? "" : FileStreams.readStream(stream, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return FileManager.statusJson(100, e.getLocalizedMessage());
        }
        return FileManager.wrapStringContents(contents);
    }

    @JavascriptInterface
    public String readFile(String path, String encodingString, boolean ignoreMaxSize) {
        String result;
        try {
            File file = new File(fileHelper.resolvePath(path));
            // Files over 2,056,000 bytes are refused with status 100314 unless ignoreMaxSize is
            // set. A missing file has length 0, so it passes this check, fails in the read and
            // reports ENOENT.
            if (!ignoreMaxSize && file.length() > 2056000L) {
                result = FileManager.statusJson(100314, "maxSize exceeded");
            } else {
                String contents;
                // Encoding names match in any case: utf8 or utf-8, utf16le or utf-16le, utf16be or
                // utf-16be, and latin1. Any other value, null included, returns the raw bytes as
                // base64 without line breaks.
                if ("utf8".equalsIgnoreCase(encodingString) || "utf-8".equalsIgnoreCase(encodingString)) {
                    contents = FileStreams.readString(file, StandardCharsets.UTF_8);
                } else if ("utf16le".equalsIgnoreCase(encodingString) || "utf-16le".equalsIgnoreCase(encodingString)) {
                    contents = FileStreams.readString(file, StandardCharsets.UTF_16LE);
                } else if ("utf16be".equalsIgnoreCase(encodingString) || "utf-16be".equalsIgnoreCase(encodingString)) {
                    contents = FileStreams.readString(file, StandardCharsets.UTF_16BE);
                } else if ("latin1".equalsIgnoreCase(encodingString)) {
                    contents = FileStreams.readString(file, StandardCharsets.ISO_8859_1);
                } else {
                    // Any other encoding is returned as base64
                    contents = Base64.encodeToString(FileStreams.readBytes(file), Base64.NO_WRAP);
                }
                result = FileManager.wrapStringContents(contents);
            }
        } catch (IOException e) {
            // Every IOException, whatever its cause, is reported as ENOENT.
            result = FileManager.statusJson(OsConstants.ENOENT, e.getMessage());
        }
        return result;
    }

    @JavascriptInterface
    public String readdir(String path, boolean includeFiles, boolean includeDirectories) {
        final String fullPath = fileHelper.resolvePath(path);
        File parent = new File(fullPath);

        // A path that is missing or not a directory returns null rather than a status object.
        if (!parent.isDirectory()) {
            return null;
        }

        File[] fileList = parent.listFiles(new FlagFileFilter(includeDirectories, includeFiles));
        return fileHelper.listFilesJson(fileList, false);
    }

    @JavascriptInterface
    public String readdirDeep(String path, boolean includes, boolean followSymlinks, String excludeNames) {
        String result = "[]";
        try {
            String[] excludeNamesCopy = null;
            // excludeNames is a colon-separated list; for example, "node_modules:.git" becomes the
            // set {node_modules, .git}. A null value passes no exclusion set to the filter.
            if (excludeNames != null) {
                excludeNamesCopy = excludeNames.split(":");
            }

            HashSet<String> excludedNames = excludeNamesCopy != null
                    ? new HashSet<>(Arrays.asList(excludeNamesCopy))
                    : null;

            ExcludeNameFileFilter excludeNameFileFilter = new ExcludeNameFileFilter(excludedNames, includes);
            File rootDir = new File(fileHelper.resolvePath(path));
            // A missing or non-directory root throws an IllegalArgumentException, which the catch
            // below turns into "[]".
            if (!rootDir.isDirectory()) {
                throw new IllegalArgumentException("Parameter 'directory' is not a directory: " + rootDir);
            }

            LinkedList<File> fileList =
                    new LinkedList<>();
            // collectFiles gathers matches into the list using the name filter and the symlink
            // flag, and the list is then copied to an array for listFilesJson.
            FileStreams.collectFiles(fileList, rootDir, excludeNameFileFilter, followSymlinks);
            File[] array;

            array = new File[fileList.size()];
            fileList.toArray(array);

            return fileHelper.listFilesJson(array, true);
        } catch (IllegalArgumentException ignored) {
            // Ignore errors
        }
        return result;
    }

    @JavascriptInterface
    public String writelink(String path, String resolvedPath) {
        String resolvedNodePath = fileHelper.resolvePath(path);
        String status = "{}";
        try {
            // Creates a symbolic link at resolvedPath, which is used as given without resolution,
            // pointing to the resolved path. The result is "{}" on success; otherwise it is the
            // errno and message, such as EEXIST when the link path is already taken.
            Os.symlink(resolvedNodePath, resolvedPath);
        } catch (ErrnoException e) {
            status = FileManager.statusJson(e.errno, e.getMessage());
        }
        return status;
    }

    @JavascriptInterface
    public String readlink(String path) {
        String result;
        String fullPath = fileHelper.resolvePath(path);
        try {
            // Returns the link's stored target text as written, without resolving it; a path that
            // is not a link fails with the errno from readlink.
            String link = Os.readlink(fullPath);
            result = FileManager.wrapStringContents(link);
        } catch (ErrnoException e) {
            result = FileManager.statusJson(e.errno, e.getMessage());
        }
        return result;
    }

    @JavascriptInterface
    public String lstat(String path) {
        String result;
        String fullPath = fileHelper.resolvePath(path);
        try {
            // lstat describes a symlink itself instead of its target, and statJson turns the
            // result into JSON.
            result = FileManager.statJson(Os.lstat(fullPath));
        } catch (ErrnoException e) {
            result = FileManager.statusJson(e.errno, e.getMessage());
        }
        return result;
    }

    @JavascriptInterface
    public String copy(String srcPath, String destPath) {
        srcPath = fileHelper.resolvePath(srcPath);
        destPath = fileHelper.resolvePath(destPath);
        final File src = new File(srcPath);
        final File dest = new File(destPath);
        String result;
        try {
            // Directories go through copyDirectory and anything else through copyFile. The
            // returned type is read from the source after copying, and every IOException reports
            // ENOENT.
            if (src.isDirectory()) {
                FileStreams.copyDirectory(src, dest);
            } else {
                FileStreams.copyFile(src, dest);
            }
            final String fileType = src.isDirectory() ? "folder" : "file";
            result = FileManager.wrapStringContents(fileType);
        } catch (IOException ioe) {
            result = FileManager.statusJson(OsConstants.ENOENT, ioe.getMessage());
        }
        return result;
    }

    @JavascriptInterface
    public String mv(String srcPath, String destPath) {
        String result;
        try {
            // Parents of the destination are created first, so the rename has a folder to land in.
            final String dest = fileHelper.resolvePath(destPath);
            final File destFile = new File(dest);
            final File parent = destFile.getParentFile();
            if (parent != null) {
                FileManager.ensureDirectory(parent);
            }
            final String src = fileHelper.resolvePath(srcPath);
            final File srcFile = new File(src);
            if (destFile.exists() && srcFile.exists() && (destFile.isDirectory() || srcFile.isDirectory())) {
                // Remove an existing destination that the rename can't replace; a file is replaced by the rename itself
                fileHelper.deletePath(dest);
            }
            // rename is a single system call that also replaces an existing destination file.
            // Errno failures, such as EXDEV across mount points, come back with their own code,
            // while an IOException from directory creation reports ENOENT.
            Os.rename(src, dest);
            // The type is read from the destination after the move.
            final boolean isDir = new File(dest).isDirectory();
            final String fileType = isDir ? "folder" : "file";
            result = FileManager.wrapStringContents(fileType);
        } catch (ErrnoException e) {
            result = FileManager.statusJson(e.errno, e.getMessage());
        } catch (IOException e) {
            result = FileManager.statusJson(OsConstants.ENOENT, e.getMessage());
        }
        return result;
    }

    @JavascriptInterface
    public String write(String path, String text, String codeString, boolean append) {
        path = fileHelper.resolvePath(path);
        String result;
        try {
            final File file = new File(path);
            // Base64 text, matched in any case, is decoded chunk by chunk straight into a stream
            // opened for append or overwrite.
            if ("base64".equalsIgnoreCase(codeString)) {
                try (OutputStream os = FileStreams.openOutputStream(file, append)) {
                    // Decode in chunks of 512000 characters
                    byte[] bytes = text.getBytes();
                    // 512,000 is a multiple of 4, so each chunk boundary falls between whole
                    // base64 groups as long as the text has no line breaks. For example, 1,200,000
                    // characters are decoded as 512,000, 512,000 and 176,000.
                    for (int i = 0; i < bytes.length; i += 512000) {
                        byte[] decoded = Base64.decode(bytes, i, Math.min(bytes.length - i, 512000), Base64.DEFAULT);
                        os.write(decoded, 0, decoded.length);
                    }
                }
            } else {
                final Charset charset;
                // The encoding names match readFile's, but an unknown or null name writes UTF-8
                // instead of expecting base64.
                if ("utf8".equalsIgnoreCase(codeString) || "utf-8".equalsIgnoreCase(codeString)) {
                    charset = StandardCharsets.UTF_8;
                } else if ("utf16le".equalsIgnoreCase(codeString) || "utf-16le".equalsIgnoreCase(codeString)) {
                    charset = StandardCharsets.UTF_16LE;
                } else if ("utf16be".equalsIgnoreCase(codeString) || "utf-16be".equalsIgnoreCase(codeString)) {
                    charset = StandardCharsets.UTF_16BE;
                } else if ("latin1".equalsIgnoreCase(codeString)) {
                    charset = StandardCharsets.ISO_8859_1;
                } else {
                    charset = StandardCharsets.UTF_8;
                }
                FileStreams.writeString(file, text, charset, append);
            }
            result = "{}";
        } catch (IllegalArgumentException e) {
            // Malformed base64 surfaces as an IllegalArgumentException and reports EINVAL; any
            // IOException reports EACCES.
            result = FileManager.statusJson(OsConstants.EINVAL, e.getMessage());
        } catch (IOException e) {
            result = FileManager.statusJson(OsConstants.EACCES, e.getMessage());
        }
        return result;
    }

    @JavascriptInterface
    public String writeExternal(String path, String text, String encodingString, boolean appendFlag) {
        EditorActivity activity = this.activity;
        String result;
        // ensurePermission is asked with request code 300. When permission is granted, the write
        // happens now and the activity's result is returned.
        if (activity.ensurePermission(300, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            result = activity.writeFileContent(path, text, encodingString, appendFlag);
        } else {
            // Keep the request until the permission result arrives
            activity.pendingWritePath = path;
            // Only one deferred write is held, so a second call before the permission answer
            // overwrites these fields. The page gets "{}" even though nothing has been written
            // yet.
            activity.pendingContent = text;
            activity.pendingEncoding = encodingString;
            activity.pendingFlag = appendFlag;
            result = "{}";
        }
        return result;
    }

    @JavascriptInterface
    public String gitHashObject(String contents, String filePath) {
        String result;
        // The file bytes get the header built from contents and are hashed with SHA-1, giving 40
        // lowercase hex digits in the form git uses for object ids.
        filePath = fileHelper.resolvePath(filePath);

        try {
            File input = new File(filePath);
            byte[] bytes = FileStreams.readBytes(input);

            // Prepend the git object header
            bytes = FileManager.withHeader(contents, bytes);

            String hash;
            try {
                final MessageDigest sha1Digest = MessageDigest.getInstance("SHA-1");
                bytes = sha1Digest.digest(bytes);

                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    for (int j = 0; j < 2; j++) {
                        // Each byte gives its high nibble, then its low nibble, and the mask
                        // removes the sign bits that >>> leaves from the widened int. For example,
                        // byte 0xA7 gives 10 and 7, written "a7".
                        int halfByte = (b >>> (j == 0 ? 4 : 0)) & 0x0F;
                        // Hexadecimal
                        sb.append((halfByte >= 0 && halfByte <= 9) ? (char) ('0' + halfByte) : (char) ('a' + halfByte - 10));
                    }
                }
                hash = sb.toString();
            } catch (NoSuchAlgorithmException e) {
                System.err.println("SHA-1 algorithm is not available...");
                System.exit(2);
                hash = null;
            }

            result = FileManager.wrapStringContents(hash);
        } catch (IOException e) {
            // An unreadable file returns wrapped null instead of a hash.
            result = FileManager.wrapStringContents(null);
        }
        return result;
    }

    @JavascriptInterface
    public String remove(String path) {
        // The raw path goes straight to deletePath, which also produces the JSON reply.
        return fileHelper.deletePath(path);
    }

    @JavascriptInterface
    public String mkdir(String path) {
        String retVal;
        try {
            File f = new File(fileHelper.resolvePath(path));
            // An existing directory answers false. Otherwise the answer is mkdir's own result,
            // which is false when the parent is missing or something already exists at the path; a
            // SecurityException reports EPERM.
            if (f.isDirectory()) {
                retVal = FileManager.wrapBooleanContents(false);
            } else {
                retVal = FileManager.wrapBooleanContents(f.mkdir());
            }
        } catch (SecurityException e) {
            retVal = FileManager.statusJson(OsConstants.EPERM, e.getMessage());
        }

        return retVal;
    }

    @JavascriptInterface
    public String mkdirp(String filesPath) {
        String status;
        filesPath = fileHelper.resolvePath(filesPath);
        try {
            final File f = new File(filesPath);
            // An existing directory again answers false, but here missing parents are created and
            // the answer is true; an IOException from ensureDirectory reports ENOTDIR.
            if (f.isDirectory()) {
                status = FileManager.wrapBooleanContents(false);
            } else {
                FileManager.ensureDirectory(f);
                status = FileManager.wrapBooleanContents(true);
            }
        } catch (IOException ioe) {
            status = FileManager.statusJson(OsConstants.ENOTDIR, ioe.getMessage());
        }
        return status;
    }
}
