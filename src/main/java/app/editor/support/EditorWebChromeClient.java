/*
 * Routes WebView chrome callbacks to one of two host activities picked by mode: mode 0 casts the
 * activity to EditorActivity, mode 1 to WebViewActivity. In onCreateWindow and onShowFileChooser,
 * any mode but 0 also takes the WebViewActivity branch. In onConsoleMessage and the permission
 * callbacks, modes other than 1 defer to the WebChromeClient defaults. Pending state is held in
 * public fields of the activity: the console views and firstRun, the file chooser callbacks,
 * permissionRequest and dialog. A new file chooser or permission request replaces any earlier
 * pending one.
 */
package app.editor.support;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import io.talnetor.editor.EditorActivity;
import io.talnetor.editor.WebViewActivity;
import io.talnetor.editor.node.R;

import compat.HtmlCompatImpl;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public final class EditorWebChromeClient extends WebChromeClient {

  public final Activity activity;
  /**
   * Chooses the branch taken in each callback's switch; values other than 0 and 1 fall to each
   * switch's default branch.
   */
  public final int mode;

  public EditorWebChromeClient(Activity activity, int mode) {
    super();
    this.mode = mode;
    this.activity = activity;
  }

  // Appends console messages, coloured by level, to the web view activity's console view.
  @Override
  public boolean onConsoleMessage(ConsoleMessage data) {
    switch (mode) {
      default -> {
        return super.onConsoleMessage(data);
      }

      case 1 -> {
        // The message is only formatted when the console is enabled and both views exist;
        // otherwise super's result is returned unchanged.
        if (WebViewActivity.consoleAvailable && ((WebViewActivity) activity).consoleOutput != null
            && ((WebViewActivity) activity).consoleScroll != null) {
          final var webViewActivity = (WebViewActivity) activity;
          super.onConsoleMessage(data);
          final var inner = new StringBuilder();
          final var level = data.messageLevel();
          // Grey covers LOG and any other level; DEBUG, ERROR, TIP and WARNING each get their own
          // colour.
          String colour = "<font color=\"#3f3f3f\">";
          if (level.equals(ConsoleMessage.MessageLevel.DEBUG)) {
            colour = "<font color=\"#d23be7\">";
          } else if (level.equals(ConsoleMessage.MessageLevel.ERROR)) {
            colour = "<font color=\"#e6261f\">";
          } else if (level.equals(ConsoleMessage.MessageLevel.TIP)) {
            colour = "<font color=\"#34bbe6\">";
          } else if (level.equals(ConsoleMessage.MessageLevel.WARNING)) {
            colour = "<font color=\"#eb7532\">";
          }
          inner.append("<font color=\"#999999\">").append("[").append(data.sourceId()).append("</font>").append("<font color=\"#999999\">");
          inner.append(":").append(data.lineNumber()).append("]</font>").append("<br />");
          // The message text is HTML-escaped so markup inside it shows literally instead of being
          // parsed as formatting.
          inner.append(colour).append(TextUtils.htmlEncode(data.message())).append("</font>");
          // Every message but the first starts on a new line.
          final var html = (webViewActivity.firstRun ? "" : "<br />") + inner;
          webViewActivity.firstRun = false;
          // From API 24 the compat wrapper is used; older releases take the single-argument
          // Html.fromHtml.
          webViewActivity.consoleOutput.append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? HtmlCompatImpl.fromHtml(html) : Html.fromHtml(html));
          // Scrolling to the bottom keeps the newest entry in view.
          webViewActivity.consoleScroll.fullScroll(View.FOCUS_DOWN);
          // Returning true tells the WebView the message was handled.
          return true;
        } else {
          return super.onConsoleMessage(data);
        }
      }
    }

  }

  // Handle web view requests to load a new view
  // Spawn a new web view when requested.
  @Override
  public boolean onCreateWindow(WebView parentView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
    // Each branch that creates a child adds a new WebView inside the parent and passes it back
    // through the WebViewTransport carried in resultMsg.
    return switch (mode) {
      case 0 -> {
        // In mode 0 a child is only created when the hit-test result has an extra value; otherwise
        // nothing is sent through resultMsg, yet true is still returned.
        if (parentView.getHitTestResult().getExtra() != null) {
          final var childWebView = new WebView(((EditorActivity) activity));
          parentView.addView(childWebView);
          final var transport = (WebView.WebViewTransport) resultMsg.obj;
          transport.setWebView(childWebView);
          // sendToTarget has to follow setWebView so the transport already holds the child when
          // the message is delivered.
          resultMsg.sendToTarget();
        }
        yield true;
      }

      default -> {
        final var childWebView = new WebView((WebViewActivity) activity);
        parentView.addView(childWebView);
        final var transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(childWebView);
        resultMsg.sendToTarget();
        yield true;
      }
    };

  }

  // Show the web view file chooser dialog.
  @Override
  public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
    switch (mode) {
      case 0 -> {
        final var originactivity = ((EditorActivity) activity);
        final var fileChooserCallback = originactivity.fileChooserCallback;
        // A chooser callback is answered once; a still-pending older one is completed with null
        // before the new one takes its place.
        if (fileChooserCallback != null)
          fileChooserCallback.onReceiveValue(null);
        originactivity.fileChooserCallback = filePathCallback;
        final var intent = fileChooserParams.createIntent();
        try {
          ((EditorActivity) activity).startActivityForResult(intent, 100);
        } catch (final ActivityNotFoundException e) {
          // When no activity can handle the intent, the stored callback is cleared and false is
          // returned, so the WebView treats the chooser as not shown.
          originactivity.fileChooserCallback = null;
          Toast.makeText(originactivity.getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
          return false;
        }
        return true;
      }

      default -> {
        final var originactivity = ((WebViewActivity) activity);
        final var fileChooserCallback = originactivity.filePathCallback;
        if (fileChooserCallback != null) fileChooserCallback.onReceiveValue(null);
        originactivity.filePathCallback = filePathCallback;
        // This branch ignores fileChooserParams and offers any openable file type through a system
        // chooser, started with request code 1.
        final Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getContentIntent.setType("*/*");
        final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, getContentIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        originactivity.startActivityForResult(chooserIntent, 1);
        return true;
      }
    }

  }

  // Asks for the Android permissions that the page's capture requests still lack;
  // grants the request directly when none are missing.
  @Override
  public void onPermissionRequest(PermissionRequest permissionRequest) {
    switch (mode) {
      default -> super.onPermissionRequest(permissionRequest);

      case 1 -> {
        final var resources = permissionRequest.getResources();
        final var neededPermissions = new ArrayList<String>();
        var showDialog = false;
        // Only audio and video capture resources are checked, each adding its Android permission
        // if not yet granted; a request for both with only CAMERA granted lists just RECORD_AUDIO.
        for (final var resource : resources) {
          if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
            final var checkResult = ContextCompat.checkSelfPermission(((WebViewActivity) activity).getApplicationContext(), Manifest.permission.RECORD_AUDIO);
            if (checkResult != PackageManager.PERMISSION_GRANTED) {
              neededPermissions.add(Manifest.permission.RECORD_AUDIO);
              showDialog = true;
            }
          } else if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
            final var checkResult = ContextCompat.checkSelfPermission(((WebViewActivity) activity).getApplicationContext(), Manifest.permission.CAMERA);
            if (checkResult != PackageManager.PERMISSION_GRANTED) {
              neededPermissions.add(Manifest.permission.CAMERA);
              showDialog = true;
            }
          }
        }

        if (showDialog) {
          final var webviewactivity = ((WebViewActivity) activity);
          // The request is stored on the activity, replacing any earlier one, and any open dialog
          // is dismissed so only the new prompt shows.
          webviewactivity.permissionRequest = permissionRequest;
          if (webviewactivity.dialog != null) webviewactivity.dialog.dismiss();
          final var permissionsArray = neededPermissions.toArray(new String[0]);
          // The missing permission names appear one per line inside the grant_permission text.
          final var message = TextUtils.join("\n", permissionsArray);
          final var builder = new AlertDialog.Builder(webviewactivity);
          // The Yes button's DialogActionListener receives the array of missing permissions.
          webviewactivity.dialog = builder.setMessage(webviewactivity.getString(R.string.grant_permission, message)).setNegativeButton(R.string.cancel, new EditorDialogListener(4)).setPositiveButton(R.string.yes, new DialogActionListener(1, webviewactivity, permissionsArray)).create();
          webviewactivity.dialog.show();
        } else {
          // With nothing missing, every requested resource is granted, including kinds the loop
          // did not check.
          permissionRequest.grant(resources);
        }
      }
    }
  }

  // Drops the pending request and closes its dialog.
  @Override
  public void onPermissionRequestCanceled(PermissionRequest request) {
    // Only mode 1 keeps a pending request and dialog; other modes defer to super.
    switch (mode) {
      default -> super.onPermissionRequestCanceled(request);

      case 1 -> {
        final var webviewactivity = ((WebViewActivity) activity);
        webviewactivity.permissionRequest = null;
        if (webviewactivity.dialog != null) webviewactivity.dialog.dismiss();
      }
    }

  }
}
