/*
 * Hosts the editor page in a WebView and connects it to Android services. onCreate picks the
 * screen orientation, turns a launch URI into a query string, sets up the WebView and its local
 * asset server, then registers a Firebase auth listener and configures RevenueCat purchases.
 * Results from other activities, permission prompts and sign-in tasks come back through the
 * callback methods, which report to the page by posting EditorJsTask, EditorJsCallTask or
 * CallbackResultTask runnables on the WebView. The pending-write, sign-in and terminal fields hold
 * a request's data until the matching callback arrives. Static fields such as queryString,
 * pageReady and activeMode are shared by every instance.
 */
package io.talnetor.editor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.system.OsConstants;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import billing.BillingHelper;
import billing.BillingListener;

import callback.CallbackResultTask;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.facebook.AccessTokenManager;
import com.facebook.AuthenticationToken;
import com.facebook.ProfileManager;
import com.google.firebase.auth.AuthStateNotification;
import com.google.firebase.auth.FirebaseAuth;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.revenuecat.purchases.models.StoreProduct;

import fblogin.FacebookLogin;

import io.talnetor.editor.androidterm.Term;
import io.talnetor.editor.node.R;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.background.FileStreams;

import app.editor.support.AuthStateSync;
import app.editor.support.AssetProxyServer;
import app.editor.support.AuthCompleteListener;
import app.editor.support.ConsoleParams;
import app.editor.support.DocumentReader;
import app.editor.support.EditorDialogListener;
import app.editor.support.EditorJsCallTask;
import app.editor.support.EditorJsTask;
import app.editor.support.EditorLongClickListener;
import app.editor.support.EditorWebChromeClient;
import app.editor.support.FileImportClickListener;
import app.editor.support.FileManager;
import app.editor.support.HttpServer;

import signin.SignInClient;

import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthCredential;

import authinternal.AuthUserImpl;

import callbacks.ActivityResultCallback;
import callbacks.CallbackRegistry;
import app.editor.support.EditorWebViewClient;

/**
 * Acts as the completion listener for Firebase ID-token tasks through onComplete, and as the
 * BillingHelper's listener, which getBillingHelper sets to this activity.
 */
public class EditorActivity extends Activity implements OnCompleteListener<GetTokenResult>, BillingListener {

    /**
     * Request codes for permission prompts. onRequestPermissionsResult matches them to decide
     * whether to rebuild the file query or retry a pending write.
     */
    private static final int PERMISSION_REQUEST_EXTERNAL_READ = 200;
    private static final int PERMISSION_REQUEST_EXTERNAL_WRITE = 300;
    /**
     * Request codes for startActivityForResult. The switch in onActivityResult handles each one,
     * and afterwards the same code is also looked up in the callback registries.
     */
    private static final int REQUEST_OPEN_GOOGLE_SIGN_IN = 600;
    private static final int REQUEST_CLOSE_TERMINAL = 700;
    private static final int REQUEST_OPEN_FILE_CHOOSER = 100;
    private static final int REQUEST_IMPORT_FILE = 150;
    /**
     * The kk pattern is the 1 to 24 hour of the day, so midnight prints as 24 rather than 00;
     * Locale.US keeps day and month names in English.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd MMM yyyy kk:mm:ss", Locale.US);
    /**
     * Query appended to the page URL when it loads. It is static and shared, so onCreate resets it
     * before deciding what a new launch carries.
     */
    public static String queryString = "";
    // An integer containing the maximum number of megabytes that can be opened in the file viewer
    private static final int MAX_VIEW_FILE_SIZE_MB = 3;
    /**
     * Static flag that onCreate sets to false before the page is loaded again.
     */
    public static boolean pageReady;
    public static String activeMode;
    /**
     * Per-activity callbacks keyed by request code. onActivityResult consults them before the
     * static CallbackRegistry table.
     */
    public final CallbackRegistry activityResultRegistry = new CallbackRegistry();
    public static HttpServer debugConsole = null;
    public static int defaultPort = 6700;
    /**
     * Tried in order by startLocalServer; the first port a ServerSocket can bind becomes the asset
     * server's port.
     */
    public static final int[] candidatePorts = {6600, 7602, 8702, 9802, 7603, 8703, 9803, 10003, 21003};
    public static final int[] alternatePorts = {6700, 7702, 8802, 9902, 7703, 8803, 9903, 11003, 22003};
    public static final DocumentReader sharedState = new DocumentReader();
    public FileManager fileHelper;
    // UID of the signed-in user
    public String currentUid;
    // Write request kept until the write permission is granted
    public String pendingWritePath;
    /**
     * pendingContent, pendingEncoding and pendingFlag are the content, encoding and append flag
     * handed to writeFileContent once the write permission is granted.
     */
    public String pendingContent;
    public String pendingEncoding;
    public boolean pendingFlag;
    /**
     * Callback id that onComplete answers with the Firebase token result; onComplete clears it on
     * every call.
     */
    public String pendingSignInId;
    /**
     * Callback id that onActivityResult tells of a failed Google sign-in.
     */
    public String signInCallbackId;
    /**
     * Target passed to openLink when a terminal started for result is cancelled; the value system
     * opens the link in an outside app.
     */
    public String externalLinkTarget;
    /**
     * Folder, resolved through fileHelper.resolvePath, that files picked for import are copied
     * into.
     */
    public String targetFolder;
    public BillingHelper billingHelper;
    // A scheme://host:port string
    public String baseUrl;
    // ValueCallback from WebChromeClient that is needed for onActivityResult to return the result of the file chooser dialog to the Javascript caller
    public ValueCallback fileChooserCallback;
    // Link that is opened when a terminal session started with closeOnFinishTask is cancelled
    public String terminalCallbackId;
    public SignInClient signInClient;
    public AssetProxyServer localServer;
    /**
     * Major Chrome version read from the WebView user agent by setupWebView. It stays -1 when the
     * version can't be parsed.
     */
    public int chromeVersion = -1;
    /**
     * Holds the result of the last startServer call; setupWebView loads the page from baseUrl only
     * when it is true.
     */
    public boolean useLocalServer;
    /**
     * When true, sendUid and syncPurchasesUser leave currentUid unchanged.
     */
    public boolean persistentUid;
    /**
     * Data URI of the launch intent, kept so the read-permission callback can build the file query
     * after the prompt is answered.
     */
    public Uri launchUri;
    // Told of sign-in changes while this activity lives
    public AuthStateSync authListener;
    /**
     * HTTP reason phrases keyed by status code. SparseArray.get returns null for any code not
     * listed here, such as 418.
     */
    public static final SparseArray<String> statusReasons = new SparseArray<>();

    static {
        statusReasons.put(200, "OK");
        statusReasons.put(201, "Created");
        statusReasons.put(202, "Accepted");
        statusReasons.put(204, "No Content");
        statusReasons.put(400, "Bad Request");
        statusReasons.put(401, "Unauthorized");
        statusReasons.put(403, "Forbidden");
        statusReasons.put(404, "Not Found");
        statusReasons.put(405, "Method Not Allowed");
        statusReasons.put(406, "Not Acceptable");
        statusReasons.put(407, "Proxy Authentication Required");
        statusReasons.put(408, "Request Timeout");
        statusReasons.put(409, "Conflict");
        statusReasons.put(410, "Gone");
        statusReasons.put(411, "Length Required");
        statusReasons.put(412, "Precondition Failed");
        statusReasons.put(413, "Payload Too Large");
        statusReasons.put(414, "URI Too Long");
        statusReasons.put(429, "Too Many Requests");
        statusReasons.put(500, "Internal Server Error");
        statusReasons.put(502, "Bad Gateway");
        statusReasons.put(503, "Service Unavailable");
        statusReasons.put(511, "Network Authentication Required");
    }

    public CustomWebView webView;
    // Orientation mode that decides how the volume keys map to directions
    public int rotation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor);
        // Any stored value other than landscape or portrait, including the tablet default auto,
        // lets the user rotate freely.
        final String orientation = getOrientationPreference();
        if ("landscape".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else if ("portrait".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        }
        launchUri = getIntent().getData();
        // A launch without a query of its own leaves none from an earlier launch
        queryString = "";
        if (launchUri != null) {
            String scheme = launchUri.getScheme();

            if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // Pass the file name and path to the editor via query parameters
                // Ask for read permission only if it has not already been granted
                if (ensurePermission(PERMISSION_REQUEST_EXTERNAL_READ,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // If the permission is still missing, ensurePermission has started a prompt
                    // and queryString stays empty. onRequestPermissionsResult fills it in later
                    // from launchUri.
                    queryString = buildFileQuery(launchUri);
                }
            } // If the scheme is HTTP(s) pass the query of the link on to the page
            else if ("https".equals(scheme) || "http".equals(scheme)) {
                String query = launchUri.getQuery();

                if (query != null) {
                    queryString = "?" + query;
                }
            }
        } else {
            queryString = "";
        }
        webView = findViewById(R.id.webView);
        fileHelper = new FileManager(this);
        webView.setLongClickable(true);
        webView.setOnLongClickListener(new EditorLongClickListener());
        EditorActivity.pageReady = false;
        // This must run after queryString is set, because it loads the page URL with it, and
        // before the IME default below, because it fills in chromeVersion.
        setupWebView();
        // Default to the basic IME mode on Chrome versions below 60
        SharedPreferences preferences = this.getSharedPreferences("editor", Context.MODE_PRIVATE);
        // A user agent with Chrome 55 gives basic. Version 60 or later, or an unparsed version of
        // -1, gives code. A saved ime_mode value always wins over this default.
        String mode = preferences.getString("ime_mode", (chromeVersion >= 60 || chromeVersion <= 1 ) ? "code" : "basic");

        webView.setImeMode(mode);
        try {
            // The console script is read from assets and handed to HttpServer. A read failure only
            // shows a toast, and the editor still starts.
            String scriptString = FileStreams.readText(getAssets().open(getString(R.string.eruda_asset_path)), StandardCharsets.UTF_8);
            HttpServer.setConsole(new ConsoleParams(scriptString));
        } catch (IOException e) {
            Toast.makeText(this, "Could not load console.", Toast.LENGTH_LONG).show();
        }
        try {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            authListener = new AuthStateSync(this);
            auth.listeners.add(authListener);
            // Queues an AuthStateNotification for the new listener on Firebase's listener executor
            // right after the listener joins the list.
            auth.listenerExecutor.execute(new AuthStateNotification(9, auth, authListener));
        } catch (Exception e) {
            Toast.makeText(this, "Error authenticating.", Toast.LENGTH_LONG).show();
        }
        try {
            // Configures RevenueCat without a user ID; syncPurchasesUser later logs the Firebase
            // UID in, or configures again with it.
            PurchasesConfiguration rcConfig = new PurchasesConfiguration.Builder(this, getString(R.string.rc_public_key)).build();

            Purchases.configure(rcConfig);
        } catch (Exception e) {
            Toast.makeText(this, "Error initializing libraries.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        // Stop the debug server
        if (EditorActivity.debugConsole != null) {
            // debugConsole is static, so the server it holds is stopped from whichever instance is
            // destroyed.
            EditorActivity.debugConsole.stopServer();
        }
        if (authListener != null) {
            FirebaseAuth.getInstance().listeners.remove(authListener);
        }
        // Stop the asset server
        if (localServer != null) {
            localServer.stopServer();
        }
        // RevenueCat is closed only when a BillingHelper was created in this activity.
        if (billingHelper != null) {
            if (Purchases.isConfigured()) {
                Purchases.getSharedInstance().close();
            }
        }
        ((ViewGroup) webView.getParent()).removeAllViews();
        webView.removeAllViews();
        // The WebView is detached from its parent and stripped of child views first, because
        // destroy expects a WebView that is out of the view hierarchy.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back is always consumed here and handed to the page through EditorJsTask code 1,
                // so the default back handling never finishes the activity.
                webView.post(new EditorJsTask(this, 1));
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // Volume keys are remapped only while activeMode is editor or bot, and rotation 4
                // leaves them to the system. For example, rotation 1 turns volume up into left and
                // volume down into right, while rotation 0 or 2 gives right and left.
                if (EditorActivity.activeMode != null && ("editor".equals(EditorActivity.activeMode) || "bot".equals(EditorActivity.activeMode))) {
                    if (rotation != 4) {
                        String action;
                        // Redirect according to the orientation mode
                        if (rotation == 3) {
                            action = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? "up" : "down";
                        } else if (rotation == 1) {
                            action = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? "left" : "right";
                        } else {
                            action = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? "right" : "left";
                        }
                        webView.post(new EditorJsCallTask(EditorActivity.this, action, 0));
                        return true;
                    }
                }
            }
        }
        // Unhandled keys, non-down actions and volume keys outside those modes fall back to the
        // default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_OPEN_FILE_CHOOSER:
                // Returning here also skips the registry dispatch at the end of this method for
                // this request code.
                if (fileChooserCallback == null) { return; }
                // parseResult may return null, for instance when the pick is cancelled. The
                // callback receives that value as is and is then cleared, so a later chooser can
                // register its own.
                Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                // Send the file chooser result to the JS callback
                fileChooserCallback.onReceiveValue(results);
                fileChooserCallback = null;
                break;
            case REQUEST_IMPORT_FILE:
                // With no target folder or no result intent, nothing is copied and the page is not
                // notified.
                if (targetFolder == null || data == null) { break; }
                if (!(new File(fileHelper.resolvePath(targetFolder)).exists())) {
                    Toast.makeText(this, R.string.target_folder_not_found,
                            Toast.LENGTH_LONG).show();
                } else {
                    final ClipData clipData = data.getClipData();
                    // Without clip data the single selected file comes as the intent data
                    if (clipData == null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            copyFileToFolder(uri, targetFolder);
                        }
                    } else {
                        // Multiple picks arrive as ClipData items, and each is copied on its own.
                        // An overwrite prompt for one item does not stop the rest.
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            copyFileToFolder(clipData.getItemAt(i).getUri(),
                                    targetFolder);
                        }
                    }
                    // Notify the page once the files are copied
                    webView.post(new EditorJsTask(this, 4));
                }
                break;
            case REQUEST_OPEN_GOOGLE_SIGN_IN:
                // The sign-in result is rebuilt from intent extras. No intent gives an internal
                // error, no account gives the returned status or an internal error, and an account
                // gives success.
                Status internalError = Status.RESULT_INTERNAL_ERROR;
                GoogleSignInResult signInResult;
                if (data == null) {
                    signInResult = new GoogleSignInResult(null, internalError);
                } else {
                    Status status = (Status) data.getParcelableExtra("googleSignInStatus");
                    GoogleSignInAccount account = (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
                    if (account == null) {
                        signInResult = new GoogleSignInResult(null, status != null ? status : internalError);
                    } else {
                        signInResult = new GoogleSignInResult(account, Status.RESULT_SUCCESS);
                    }
                }
                Status resultStatus = signInResult.status;
                Task<GoogleSignInAccount> task;
                GoogleSignInAccount signedInAccount;
                // A task succeeds only when resultStatus.isSuccess() is true and an account is present. A
                // missing intent or account ends as an ApiException below.
                if (resultStatus.isSuccess() && (signedInAccount = signInResult.account) != null) {
                    task = Tasks.forResult(signedInAccount);
                } else {
                    task = Tasks.forException(FileStreams.toApiException(resultStatus));
                }
                // Try signing in with Google
                try {
                    // getResult rethrows the task's ApiException, which sends every failed sign-in
                    // to the catch block.
                    GoogleSignInAccount result = task.getResult(ApiException.class);

                    if (result != null) {
                        // The ID token becomes a Firebase credential, and AuthCompleteListener
                        // handles the result of signInWithCredential.
                        String idToken = result.idToken;
                        // Authenticate with Firebase using the Google Id Token
                        GoogleAuthCredential credential = new GoogleAuthCredential(idToken, null);

                        FirebaseAuth.getInstance().signInWithCredential(credential)
                                .addOnCompleteListener(this, new AuthCompleteListener(this, 0));
                    }
                } catch (ApiException e) {
                    // On failure the page gets EditorJsTask code 2. If a callback is waiting, it
                    // also gets an empty result with the error text failed login.
                    this.postToWebView();
                    if (signInCallbackId != null) {
                        sendCallbackResult(signInCallbackId, "", "failed login");
                    }
                    int statusCode = e.getStatusCode();
                    // No error dialog for internal errors and cancelled sign-ins
                    if (statusCode != 8 && statusCode != 12501) {
                        showErrorDialog(getString(R.string.login_error_dialog_title), e.getLocalizedMessage());
                    }
                }
                break;
            case REQUEST_CLOSE_TERMINAL:
                // Only a cancelled terminal result opens the saved link. terminalCallbackId is
                // cleared for any result, so a later result can't reopen it.
                if (resultCode == Activity.RESULT_CANCELED && terminalCallbackId != null) {
                    openLink(terminalCallbackId, externalLinkTarget);
                }
                terminalCallbackId = null;
                break;
        }
        // Every request code, including the ones handled above, is then offered to a registered
        // callback. The instance registry takes precedence, and the static table is used only when
        // the instance registry has none.
        ActivityResultCallback callback = activityResultRegistry.callbacks.get(requestCode);
        if (callback == null) {
            ActivityResultCallback staticCallback;
            // The static table is read only while holding CallbackRegistry.LOCK.
            synchronized (CallbackRegistry.LOCK) {
                staticCallback = CallbackRegistry.STATIC_CALLBACKS.get(requestCode);
            }
            if (staticCallback != null) {
                staticCallback.onActivityResult(data, resultCode);
            }
        } else {
            callback.onActivityResult(data, resultCode);
        }
    }

    // Sends the token of a completed sign-in to the pending callback
    @Override
    public void onComplete(Task<GetTokenResult> task) {
        // Every outcome answers pendingSignInId once: with the token on success, or with empty
        // strings when the result is null or the task failed. A failure also posts EditorJsTask
        // code 2 and shows a dialog.
        if (task.isSuccessful()) {
            GetTokenResult result = task.getResult();
            if (result != null) {
                sendCallbackResult(pendingSignInId, result.token, "");
            } else {
                sendCallbackResult(pendingSignInId, "", "");
            }
        } else {
            postToWebView();
            Exception exception = task.getException();
            if (exception != null) {
                showErrorDialog(getString(R.string.login_error_dialog_title), exception.getLocalizedMessage());
            } else {
                showErrorDialog(getString(R.string.login_error_dialog_title),
                        "An unknown error has occurred during sign-in with Google.");
            }
            sendCallbackResult(pendingSignInId, "", "");
        }
        pendingSignInId = null;
    }

    // Callback fired when the request permissions result is returned
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_EXTERNAL_READ:
                // An empty grantResults array, which an interrupted prompt can return, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Rebuilds the query from the saved launchUri now that reading is allowed,
                    // then tells the page through EditorJsTask code 0.
                    queryString = buildFileQuery(launchUri);
                    webView.post(new EditorJsTask(this, 0));
                } else {
                    Toast.makeText(this, R.string.read_permission_required, Toast.LENGTH_LONG).show();
                }
                break;
            case PERMISSION_REQUEST_EXTERNAL_WRITE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String filePath = pendingWritePath;
                    // The JSON status string that writeFileContent returns is not used on this
                    // path.
                    if (filePath != null) {
                        writeFileContent(filePath, pendingContent, pendingEncoding, pendingFlag);
                        pendingWritePath = null;
                        pendingContent = null;
                    }
                } else {
                    Toast.makeText(this, R.string.write_permission_required, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    // Retrieve the orientation setting from SharedPreferences
    // By default, allow any orientation on tablets, restrict to portrait mode for phones
    public String getOrientationPreference() {
        SharedPreferences preferences = this.getSharedPreferences("editor", Context.MODE_PRIVATE);
        // R.bool.isTablet picks only the default; a stored orientation value always takes
        // precedence.
        final String defaultValue = getResources().getBoolean(R.bool.isTablet) ? "auto" : "portrait";

        return preferences.getString("orientation", defaultValue);
    }

    /**
     * Returns true when the permission needs no runtime grant or is already held. From API 33
     * (TIRAMISU) the read permission, and from API 29 (Q) the write permission, count as granted
     * without a check. Otherwise a missing permission starts a prompt with requestCode and returns
     * false, and the answer arrives in onRequestPermissionsResult.
     */
    public boolean ensurePermission(int requestCode, String permission) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Posts EditorJsTask code 2; the sign-in failure paths call this before they report the error.
     */
    public void postToWebView() {
        webView.post(new EditorJsTask(EditorActivity.this, 2));
    }

    /**
     * Creates the BillingHelper once, with this activity as its listener, and reuses it
     * afterwards. A Play Services status other than 0 shows the billing error dialog and returns
     * null, so callers must handle null.
     */
    public BillingHelper getBillingHelper() {
        boolean available = playservices.PlayServicesCheck.INSTANCE.getStatus(this) == 0;

        if (available) {
            if (billingHelper == null) {
                billingHelper = new BillingHelper(this);
                billingHelper.listener = this;
            }
            return billingHelper;
        }
        // Google Play Services are not available on this device
        showErrorDialog(getString(R.string.dialog_title_billing_error), getString(R.string.google_api_not_available));
        return null;
    }

    /**
     * For content URIs the display name column is used, and a missing column or a failed query
     * gives an empty string. A query with no row, or a URI of another scheme, falls back to the
     * last path segment: /storage/docs/a.txt gives a.txt, and a URI with no path gives an empty
     * string.
     */
    public String getFileName(Uri uri) {
        String result = null;

        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

                    if (index >= 0) {
                        result = cursor.getString(index);
                    } else {
                        // Unknown file name (?)
                        result = "";
                    }
                }
            } catch (Exception ex) {
                result = "";
            }
        }
        if (result == null) {
            result = uri.getPath();
            if (result != null) {
                int idx = result.lastIndexOf(File.separatorChar);
                return (idx != -1) ? result.substring(idx + 1) : result;
            }
            return "";
        }
        return result;
    }

    /**
     * Copies one picked document into targetFolder under its display name. An existing file is
     * left untouched until the user confirms the overwrite dialog, whose yes button hands the copy
     * to FileImportClickListener.
     */
    public void copyFileToFolder(Uri sourceUri, String targetFolder) {
        String fileName = null;
        ContentResolver contentResolver = getContentResolver();

        // A null cursor throws inside the try and is only logged. That leaves fileName null, so
        // nothing is copied.
        try (Cursor cursor = contentResolver.query(sourceUri, new String[]{
                OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // Read the display name from the provided Uri metadata
            if (cursor.moveToFirst()) {
                if (!cursor.isNull(0)) { fileName = cursor.getString(0); }
            }
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
        }
        if (fileName == null) { return; }
        // Use only the last name segment of the display name
        fileName = new File(fileName).getName();
        // getName keeps the last segment, so a display name of dir/notes.txt becomes notes.txt. An
        // empty name, . and .. are refused because none of them names a file inside the folder.
        if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) { return; }
        final String targetPath = targetFolder + File.separatorChar + fileName;
        File targetFile = new File(fileHelper.resolvePath(targetPath));

        // Check if the target file already exists before opening the streams
        if (targetFile.exists()) {
            // Ask the user whether to overwrite the old file
            if (!isFinishing()) {
                new AlertDialog.Builder(this).setMessage(getString(R.string.overwrite_file, fileName))
                        .setNegativeButton(R.string.cancel, new EditorDialogListener(1))
                        .setPositiveButton(R.string.yes, new FileImportClickListener(EditorActivity.this, sourceUri, targetPath))
                        .create().show();
            }
        } else {
            // A copy failure is shown to the user, and the page is still notified by the caller.
            try (InputStream inputStream = getContentResolver().openInputStream(sourceUri);
                 FileOutputStream outputStream = new FileOutputStream(targetPath)) {
                if (inputStream != null) {
                    FileStreams.copy(inputStream, outputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.write_file_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void setupWebView() {
        // Color.argb(1, 0, 0, 0) is black at alpha 1 of 255, which is almost fully transparent.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        webView.setWebViewClient(new EditorWebViewClient(this));
        webView.setWebChromeClient(new EditorWebChromeClient(this, 0));
        // The bridge is exposed to page scripts as window.Android. It is removed again below when
        // the page is not served by the local server.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        WebSettings webSettings = webView.getSettings();

        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        final String userAgent = webSettings.getUserAgentString();
        final Matcher matcher = Pattern.compile("Chrom(e|ium)/([0-9]+)\\.").matcher(userAgent);

        if (matcher.find()) {
            final String matched = matcher.group(2);
            if (matched != null) {
                try {
                    chromeVersion = Integer.parseInt(matched);
                } catch (NumberFormatException e) {
                    chromeVersion = -1;
                }
            }
        }
        WebView.setWebContentsDebuggingEnabled(false);
        // Starting the server also sets useLocalServer and baseUrl, and the branch below depends
        // on both.
        startLocalServer();
        if (useLocalServer) {
            webView.loadUrl(baseUrl + queryString);
        } else {
            // Whatever answers on that port is not the app's own server: it gets no bridge and no file access
            webView.removeJavascriptInterface("Android");
            webSettings.setAllowFileAccess(false);
            webView.loadUrl("http://localhost:19992" + queryString);
        }
        webView.requestFocus();
    }

    // Synchronize the Firebase UID with RevenueCat
    public void syncPurchasesUser() {
        // With a signed-in user, the RevenueCat identity follows the Firebase UID, and RevenueCat
        // is configured with that UID when no instance exists yet; the UID is then sent to the
        // page. Without a user, RevenueCat logs out, currentUid is cleared unless persistentUid is
        // set, and the page gets EditorJsTask code 3.
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        final AuthUserImpl user = (AuthUserImpl) auth.currentUser;

        if (user != null) {
            final String uid = user.info.uid;

            if (Purchases.isConfigured()) {
                Purchases.getSharedInstance().logIn(uid);
            } else {
                PurchasesConfiguration rcConfig = new PurchasesConfiguration.Builder(this, getString(R.string.rc_public_key)).appUserID(uid).build();

                Purchases.configure(rcConfig);
            }
            sendUid(uid);
        } else {
            if (Purchases.isConfigured()) {
                Purchases.getSharedInstance().logOut();
            }
            if (!persistentUid) {
                currentUid = null;
            }
            webView.post(new EditorJsTask(this, 3));
        }
    }

    // Sends the user's UID to the WebView
    public void sendUid(String uid) {
        // For the uid abc, the page receives {"uid":"abc"} through EditorJsCallTask code 2.
        JSONObject object = new JSONObject();

        try {
            object.put("uid", uid);
        } catch (JSONException e) {
            // do nothing.
        }
        String data = object.toString();

        // persistentUid keeps currentUid at its earlier value.
        if (!persistentUid) {
            EditorActivity.this.currentUid = uid;
        }
        webView.post(new EditorJsCallTask(EditorActivity.this, data, 2));
    }

    // Posts a callback result to the WebView
    public void sendCallbackResult(String callbackId, String result, String error) {
        // The task runs later on the UI thread, in the order the posts were made.
        webView.post(new CallbackResultTask(this, callbackId, result, error, 2));
    }

    // Starts a terminal session by launching the Term activity
    public void openTerminal(String baseDirectory, String initialCommand, String callbackId) {
        // Nothing happens when no Firebase user is signed in. With a callbackId the Term activity
        // is started for result, and a cancelled result makes onActivityResult open
        // terminalCallbackId as a link.
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        final AuthUserImpl user = (AuthUserImpl) auth.currentUser;
        if (user != null) {
            final String uid = user.info.uid;
            Intent intent = new Intent(this, Term.class);

            intent.putExtra("uid", uid);
            intent.putExtra("homeDir", baseDirectory);
            intent.putExtra("initialCommand", initialCommand);
            if (callbackId != null) {
                EditorActivity.this.terminalCallbackId = callbackId;
                intent.putExtra("closeOnFinishTask", true);
                startActivityForResult(intent, REQUEST_CLOSE_TERMINAL);
            } else {
                startActivity(intent);
            }
        }
    }

    // Shows an AlertDialog with an error message
    public void showErrorDialog(String title, String message) {
        // Skipped while the activity is finishing, because a dialog can't be attached to a window
        // that is going away.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final int paddingSize = 35;

            builder.setPositiveButton(R.string.yes, null);
            builder.setTitle(title);

            // Show the message in a padded text view
            TextView messageView = new TextView(this);
            messageView.setTextSize(2, 15.0f);
            messageView.setText(message);
            // Padding is given in pixels: 35 at start and end, 30 at top and bottom.
            // setPaddingRelative swaps start and end in right-to-left layouts.
            messageView.setPaddingRelative(
                    paddingSize,
                    30,
                    paddingSize,
                    30);
            builder.setView(messageView);
            builder.create().show();
        }
    }

    // Starts the server if it's not already running and returns the server origin
    public String startLocalServer() {
        if (localServer == null) {
            // Each candidate is probed by binding and closing a ServerSocket. If 6600 is taken and
            // 7602 is free, the server gets 7602; if all nine fail, it uses 5050.
            int port = 5050;

            // Use the first candidate port that is free, else fall back to 5050
            for (int i = 0; i < candidatePorts.length; i++) {
                try {
                    new ServerSocket(candidatePorts[i]).close();
                    port = candidatePorts[i];
                    break;
                } catch (IOException ignored) {}
            }
            localServer = new AssetProxyServer(port, getApplicationContext());
            useLocalServer = localServer.startServer();
        } else if (!localServer.isRunning()) {
            // An existing server is reused. startServer is retried only when isRunning() is false, and
            // useLocalServer reflects that latest attempt.
            useLocalServer = localServer.startServer();
        }
        // baseUrl is rewritten on every call, even when the server was already running, so the
        // domain in openLink and the URL in setupWebView agree.
        return (baseUrl = "http://" + localServer.hostname + ":" + localServer.port);
    }

    // Builds a query string with file attributes
    public String buildFileQuery(Uri uri) {
        // -1 marks an unknown size. It stays -1 when the query throws or the cursor is null, and
        // the method then shows a toast and returns an empty query.
        int fileSize = -1;

        try {
            final String[] projection = {OpenableColumns.SIZE};
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            try (cursor) {
                if (cursor != null) {
                    cursor.moveToFirst();
                    fileSize = cursor.getInt(0);
                }
            }
        } catch (Exception ignored) {
        }
        if (fileSize == -1) {
            Toast.makeText(this, R.string.read_file_error, Toast.LENGTH_LONG).show();
        } else if (fileSize > (MAX_VIEW_FILE_SIZE_MB * 1024 * 1024)) {
            Toast.makeText(this, R.string.file_too_large, Toast.LENGTH_LONG).show();
        } else {
            Runtime runtime = Runtime.getRuntime();
            // Free heap is counted in whole megabytes. With maxMemory at 256 MB and 255.5 MB in
            // use, usedMem truncates to 255 and remainingMem is 1, which is refused.
            long usedMem = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024);
            long maxMem = runtime.maxMemory() / (1024 * 1024);
            long remainingMem = maxMem - usedMem;
            if (remainingMem <= 1) {
                // Not enough free heap space to hold the file content
                Toast.makeText(this, R.string.file_too_large, Toast.LENGTH_LONG).show();
            } else {
                try {
                    // For my notes.txt the result starts with ?fileName=my%20notes.txt, followed
                    // by &externalPath= and the encoded URI.
                    String fileName = getFileName(uri);
                    // URLEncoder encodes spaces as '+', replace them with "%20"
                    return "?fileName=" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20") +
                            "&externalPath=" + URLEncoder.encode(uri.toString(), "UTF-8").replace("+", "%20");
                } catch (UnsupportedEncodingException e) {
                    Toast.makeText(this, R.string.filename_encoding, Toast.LENGTH_LONG).show();
                }
            }
        }
        // Every failure path ends here with an empty query after its toast.
        return "";
    }

    // Writes the content provided to the given document URI and returns a JSON status
    public String writeFileContent(String uriString, String content, String encoding, boolean append) {
        try {
            // Mode wa appends to the document and w writes it from the start. The result is {} on
            // success, an EINVAL status for an IllegalArgumentException and an EACCES status for
            // any other exception.
            try (OutputStream outputStream = getContentResolver().openOutputStream(Uri.parse(uriString), append ? "wa" : "w")) {
                // A null stream or null content writes nothing and still returns {}.
                if (outputStream != null) {
                    if (content != null) {
                        // With the append flag the document is opened for appending ("wa"),
                        // so every encoding's bytes follow what it already holds.
                        if ("base64".equalsIgnoreCase(encoding)) {
                            byte[] encodedBytes = content.getBytes();
                            // 512000 is a multiple of 4, so each chunk covers whole four-character
                            // Base64 groups when the text holds no line breaks. A
                            // 1200000-character string decodes in chunks of 512000, 512000 and
                            // 176000.
                            int maxChunkSize = 512000; // chunk

                            for (int offset = 0; offset < encodedBytes.length; offset += maxChunkSize) {
                                final byte[] decodedBytes = Base64.decode(encodedBytes, offset,
                                        Math.min(encodedBytes.length - offset, maxChunkSize), Base64.DEFAULT);

                                outputStream.write(decodedBytes, 0, decodedBytes.length);
                            }
                        } else if ("utf8".equalsIgnoreCase(encoding)
                                || "utf-8".equalsIgnoreCase(encoding)) {
                            FileStreams.writeText(outputStream, content, StandardCharsets.UTF_8, append);
                        } else if ("utf16le".equalsIgnoreCase(encoding)
                                || "utf-16le".equalsIgnoreCase(encoding)) {
                            FileStreams.writeText(outputStream, content, StandardCharsets.UTF_16LE, append);
                        } else if ("utf16be".equalsIgnoreCase(encoding)
                                || "utf-16be".equalsIgnoreCase(encoding)) {
                            FileStreams.writeText(outputStream, content, StandardCharsets.UTF_16BE, append);
                        } else if ("latin1".equalsIgnoreCase(encoding)) {
                            FileStreams.writeText(outputStream, content, StandardCharsets.ISO_8859_1, false);
                        } else {
                            // Any other encoding name, including null, is written as UTF-8.
                            FileStreams.writeText(outputStream, content, StandardCharsets.UTF_8, false);
                        }
                    }
                }
            }
            return "{}";
        } catch (IllegalArgumentException e) {
            return FileManager.statusJson(OsConstants.EINVAL, e.getLocalizedMessage());
        } catch (Exception e) {
            return FileManager.statusJson(OsConstants.EACCES, e.getLocalizedMessage());
        }
    }

    // Opens the given URL in the desired target chosen by the user
    public void openLink(String url, String target) {
        // Only the target system goes to an outside app through ACTION_VIEW. Every other value,
        // including null, opens WebViewActivity.
        if ("system".equals(target)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            Intent intent = new Intent(this, WebViewActivity.class);
            Bundle extras = new Bundle();

            extras.putString("externalLink", url);
            // Pass the origin of the local server as the domain
            extras.putString("domain", startLocalServer());
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    // Sends product and price string data of the offers available to the user
    public void sendPackageList(List<com.revenuecat.purchases.Package> list) {
        JSONArray array = new JSONArray();

        for (final com.revenuecat.purchases.Package offer : list) {
            JSONObject json = new JSONObject();

            try {
                StoreProduct product = offer.getProduct();

                json.put("packageId", offer.getIdentifier());
                json.put("productId", product.getId());
                json.put("title", product.getTitle());
                json.put("description", product.getDescription());
                json.put("price", product.getPrice().getFormatted());
                json.put("currency", product.getPrice().getCurrencyCode());
                // array.put is reached only after every field is added, so a package whose JSON
                // building throws is left out while the rest are still sent.
                array.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String data = array.toString();

        // The page receives the array, with one object per package holding its ids, title,
        // description, formatted price and currency code, through EditorJsCallTask code 3.
        webView.post(new EditorJsCallTask(EditorActivity.this, data, 3));
    }

    // Sends the purchase details to the WebView to be processed and allow the use of premium features
    public void notifyPurchaseSuccess(String purchaseToken, String transactionId, String productId) {
        JSONObject object = new JSONObject();

        try {
            object.put("productId", productId);
            object.put("purchaseToken", purchaseToken);
            object.put("transactionId", transactionId);
        } catch (JSONException ignored) {
        }
        String data = object.toString();

        // EditorJsCallTask code 1 carries the object with productId, purchaseToken and
        // transactionId to the page.
        webView.post(new EditorJsCallTask(EditorActivity.this, data, 1));
    }

    // Signs the user out of every signed-in service
    public void signOut() {
        try {
            // The steps run in order inside one try, so an exception stops the later steps and
            // only shows a toast. The order is RevenueCat, Firebase, the sign-in client, then the
            // Facebook tokens, profile and preference.
            if (Purchases.isConfigured()) {
                Purchases.getSharedInstance().logOut();
            }
            FirebaseAuth.getInstance().signOut();
            if (signInClient != null) {
                signInClient.signOut();
            }

            FacebookLogin appPreferences = FacebookLogin.getInstance();

            AccessTokenManager.Companion.getInstance().setCurrentAccessToken(null, true);
            AuthenticationToken.setCurrentAuthenticationToken(null);
            ProfileManager.Companion.getInstance().setCurrentProfile(null, true);

            SharedPreferences.Editor editor = appPreferences.preferences.edit();
            // Disables auto sign-in
            editor.putBoolean("express_login_allowed", false);
            // apply saves the preference change asynchronously, without waiting for the disk
            // write.
            editor.apply();
        } catch (Exception e) {
            Toast.makeText(this, "Unexpected Error.", Toast.LENGTH_LONG).show();
        }
    }
}
