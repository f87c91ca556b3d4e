/*
 * Drives sign-in, sign-out, purchases and the review prompt through the "Android" bridge object of
 * an EditorActivity launched under Robolectric, and checks what the activity sends back to its
 * page. Each test builds the activity from the package's launcher intent, takes the bridge from
 * the WebView and drains the startup scripts. Results arrive as activity results, new intents or
 * direct calls. posted() then collects the scripts the activity evaluated, in the order the main
 * looper ran them. Static state in FirebaseAuth, the Facebook token manager and RaterState is
 * cleared before and after every test, so no test sees another's user, token or prompt.
 */
package io.talnetor.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;
import authinternal.AuthUserImpl;
import authinternal.IdpResultReceiver;
import com.facebook.AccessTokenManager;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.internal.GenericIdpActivity;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.models.GoogleProrationMode;
import com.revenuecat.purchases.models.Price;
import com.revenuecat.purchases.models.StoreProduct;
import fbcore.AccessTokenInfo;
import fbcore.FacebookError;
import fblogin.FacebookLogin;
import fblogin.LoginRequest;
import io.talnetor.editor.node.R;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import shared.RaterState;

/** Sign-in, purchases and the review prompt from the started editor, with results delivered as Android would. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Across these tests, this script comes before the callback of every failed or cancelled
     * sign-in.
     */
    private static final String CLOSE = aci("closeSignInPopup()");
    private ActivityController<EditorActivity> controller;
    private EditorActivity editor;
    private WebAppInterface page;

    /** Static state of the stand-ins and the review prompt, which outlives a test. */
    private static void reset() {
        // The singleton field is nulled by reflection, so a user signed in during one test is not
        // held by the next.
        ReflectionHelpers.setStaticField(FirebaseAuth.class, "instance", null);
        AccessTokenManager.Companion.getInstance().setCurrentAccessToken(null, true);
        // Once this static flag is set, no further review prompt appears in the process (see the
        // review test), so it must start false.
        RaterState.dialogShown = false;
    }

    @Before
    public void start() {
        reset();
        Context app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(EditorActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        editor = controller.get();
        page = (WebAppInterface) shadowOf(editor.webView).getJavascriptInterface("Android");
        // Drains what startup sent, so the first posted() in a test returns only what that test
        // caused.
        posted();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        reset();
    }

    /** The scripts sent to the page since the last call, in order, as the main thread runs its tasks. */
    private List<String> posted() {
        ShadowWebView web = shadowOf(editor.webView);
        List<String> scripts = new ArrayList<>();
        while (true) {
            // ShadowWebView keeps only the most recent script. It is harvested before any task
            // runs, so a script evaluated synchronously before this call is caught. Then it is
            // cleared by reflection, so the same script is not counted again after the next task.
            if (web.getLastEvaluatedJavascript() != null) {
                scripts.add(web.getLastEvaluatedJavascript());
                ReflectionHelpers.setField(web, "lastEvaluatedJavascript", null);
            }
            // The loop returns once the main looper has no task left. Otherwise it runs one task
            // and checks again, which keeps scripts in the order their tasks produced them.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                return scripts;
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static List<String> js(String... scripts) {
        return Arrays.asList(scripts);
    }

    private static String aci(String call) {
        // The guard makes each script a no-op when the page has not defined window.ACI.
        return "window.ACI && window.ACI." + call;
    }

    private static String done(String id, String result, String error) {
        // For example, done("3", "success", "") gives window.ACI &&
        // window.ACI.resolveCallback("3", "success", ""). A failure puts an empty result and the
        // error word.
        return aci("resolveCallback(\"" + id + "\", \"" + result + "\", \"" + error + "\")");
    }

    private static String user(String uid) {
        // A null uid is concatenated as the text null, so user(null) is
        // setFirebaseUserAsync(null), which is what sign-out sends.
        return aci("setFirebaseUserAsync(" + (uid == null ? null : "{\"uid\":\"" + uid + "\"}") + ")");
    }

    private static String uid() {
        // Reads the uid from the current FirebaseAuth user after the fact, so assertions compare
        // the page's message with what auth now holds.
        return ((AuthUserImpl) FirebaseAuth.getInstance().currentUser).info.uid;
    }

    private void playServices() {
        // Without this package registered, Google sign-in and billing show the
        // google_api_not_available dialog instead of going on.
        shadowOf(editor.getPackageManager()).addPackage("com.google.android.gms");
    }

    /** The message of the dialog on screen, and how many dialogs were shown. */
    private static String dialog() {
        // Returns "<count> <title>: <message>", for example "2 Sign-in error: 7: network". The
        // count covers every dialog shown in the test, so it tells a new dialog from an older one.
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return ShadowDialog.getShownDialogs().size() + " " + shadowOf(latest).getTitle() + ": "
                + ((TextView) shadowOf(latest).getView()).getText();
    }

    private static void click(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling lets handlers that the click posted to the main looper run before the test checks
        // their effect.
        ShadowLooper.idleMainLooper();
    }

    /** The intent as Android delivers a result: written to a Parcel and read back. */
    private static Intent parceled(Intent intent) {
        // The round trip means only extras that survive marshalling reach the activity, as with a
        // real result. An extra that cannot be parceled fails here.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return delivered;
    }

    @Test
    public void googleSignInAnswersThePageFromTheSignInActivityResult() {
        // Only declared activities start, as on Android
        shadowOf(editor.getApplication()).checkActivities(true);
        page.launchAuthFlow("google");
        // The first attempt, without the services package, only shows the error dialog and starts
        // no activity.
        assertEquals("1 Sign-in error: " + editor.getString(R.string.google_api_not_available), dialog());
        playServices();
        String id = page.launchAuthFlow("google");
        IntentForResult signIn = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(600, signIn.requestCode);
        shadowOf(editor).receiveResult(signIn.intent, Activity.RESULT_OK,
                parceled(new Intent().putExtra("googleSignInAccount", new GoogleSignInAccount("google-id-token"))));
        // A success posts the user twice and then resolves the page's callback with "success".
        assertEquals(js(user(uid()), user(uid()), done(id, "success", "")), posted());
        // No account, a cancel and an internal error fail silently; any other code also shows why
        for (Status status : new Status[]{null, new Status(12501, null), Status.RESULT_INTERNAL_ERROR, new Status(7, "network")}) {
            id = page.launchAuthFlow("google");
            Intent result = status == null ? null : parceled(new Intent().putExtra("googleSignInStatus", status));
            shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                    Activity.RESULT_CANCELED, result);
            // Each of the four results gives the same two scripts. Only the dialog count tells
            // them apart.
            assertEquals(js(CLOSE, done(id, "", "failed login")), posted());
        }
        // The count is 2: the dialog from the first attempt plus one for the last status, showing
        // its code and message. The three results before it added no dialog.
        assertEquals("2 Sign-in error: 7: network", dialog());
    }

    @Test
    public void gitHubSignInAnswersFromTheWebSignInOrAResultKeptUnderAnHour() {
        String id = page.launchAuthFlow("github");
        // The web sign-in is started as a plain activity, not for a result, so its answer comes
        // back as a new intent to GenericIdpActivity.
        Intent web = shadowOf(editor).getNextStartedActivity();
        assertEquals(GenericIdpActivity.class.getName(), web.getComponent().getClassName());
        // A second GenericIdpActivity, handed a new intent with a provider token, plays the part
        // of the browser returning to the app.
        Robolectric.buildActivity(GenericIdpActivity.class, web).setup()
                .newIntent(new Intent().putExtra(IdpResultReceiver.EXTRA_PROVIDER_TOKEN, "gh-token"));
        List<String> sent = posted();
        assertEquals(js(user(uid()), user(uid()), done(id, "success", "")), sent);
        id = page.launchAuthFlow("github");
        Robolectric.buildActivity(GenericIdpActivity.class, shadowOf(editor).getNextStartedActivity()).setup()
                .newIntent(new Intent().putExtra(IdpResultReceiver.EXTRA_STATUS, new Status(17020, "offline")));
        assertEquals(js(CLOSE, done(id, "", "error")), posted());
        assertTrue(dialog().endsWith("offline"));
        // An answer that no sign-in waits for is kept, and used by a sign-in within the hour
        Robolectric.buildActivity(GenericIdpActivity.class, web).setup()
                .newIntent(new Intent().putExtra(IdpResultReceiver.EXTRA_PROVIDER_TOKEN, "gh-token-2"));
        posted();
        // Ages the kept result by 59 minutes, still under the hour. The next sign-in then starts
        // no activity and posts the user once, followed by success.
        FirebaseAuth.getInstance().idpFlow.cachedResult.createdAt -= 59 * 60000;
        id = page.launchAuthFlow("github");
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(js(user(uid()), done(id, "success", "")), posted());
        // One more minute makes it a full hour old. Sign-in now opens the web sign-in again.
        FirebaseAuth.getInstance().idpFlow.cachedResult.createdAt -= 60000;
        page.launchAuthFlow("github");
        assertEquals(web.getComponent(), shadowOf(editor).getNextStartedActivity().getComponent());
        // Sign-out drops a kept answer: the next sign-in opens the web sign-in again
        for (String token : new String[]{"gh-token-3", "gh-token-4"}) {
            Robolectric.buildActivity(GenericIdpActivity.class, web).setup()
                    .newIntent(new Intent().putExtra(IdpResultReceiver.EXTRA_PROVIDER_TOKEN, token));
        }
        page.signOut();
        posted();
        id = page.launchAuthFlow("github");
        assertEquals(web.getComponent(), shadowOf(editor).getNextStartedActivity().getComponent());
        // After sign-out, this sign-in only opens the web sign-in. No kept token answers it.
        assertFalse(posted().contains(done(id, "success", "")));
    }

    @Test
    public void facebookSignInSendsAPkceRequestAndAnswersFromTheLoginResult() throws Exception {
        String id = page.launchAuthFlow("facebook");
        IntentForResult login = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(64206, login.requestCode);
        LoginRequest request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        assertEquals(new HashSet<>(Arrays.asList("email", "openid")), request.permissions);
        // The verifier may use only these unreserved characters and must be 43 to 128 characters
        // long.
        assertTrue(request.codeVerifier.matches("[-._~A-Za-z0-9]{43,128}"));
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(request.codeVerifier.getBytes("US-ASCII"));
        // The challenge must be the unpadded base64url form of the SHA-256 of the verifier's ASCII
        // bytes.
        assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(digest), request.codeChallenge);
        shadowOf(editor).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "fb-1"));
        // Here the callback resolves before the user is posted twice, the reverse of the Google
        // and GitHub order.
        assertEquals(js(done(id, "success", ""), user(uid()), user(uid())), posted());
        id = page.launchAuthFlow("facebook");
        shadowOf(editor).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(js(CLOSE, done(id, "", "cancelled")), posted());
        id = page.launchAuthFlow("facebook");
        // RESULT_OK carrying an error_message still counts as a failure. The page gets "error" and
        // the message is shown in a dialog.
        shadowOf(editor).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("error_message", "denied"));
        assertEquals(js(CLOSE, done(id, "", "error")), posted());
        assertEquals("1 Sign-in error: denied", dialog());
        // Without the login activity the sign-in fails as the code says
        shadowOf(editor.getPackageManager()).removeActivity(new ComponentName(editor, FacebookActivity.class));
        // Without the activity, launchAuthFlow throws to its caller instead of answering the page.
        FacebookError e = assertThrows(FacebookError.class, () -> page.launchAuthFlow("facebook"));
        assertTrue(e.getMessage().startsWith("Log in attempt failed: FacebookActivity could not be started."));
    }

    @Test
    public void signedInStateReachesThePageAndSignOutLeavesEveryService() {
        String expired = page.getIdToken();
        // With nobody signed in, the token request is answered at once as "expired". The id
        // returned is that callback's id.
        assertEquals(js(done(expired, "", "expired")), posted());
        FirebaseAuth.getInstance().signInWith("github.com", "gh-token");
        assertEquals(js(user(uid())), posted());
        // Signing in also logs purchases in under the same uid.
        assertEquals(uid(), Purchases.getSharedInstance().appUserID);
        String first = page.getIdToken();
        String second = page.getIdToken();
        String token = ((AuthUserImpl) FirebaseAuth.getInstance().currentUser).idToken;
        // A second request made while the first is pending is refused as "concurrent" and answered
        // first. The first request then gets the user's id token.
        assertEquals(js(done(second, "", "concurrent"), done(first, token, "")), posted());
        // A Facebook token is set so that sign-out can be checked to clear it.
        AccessTokenManager.Companion.getInstance().setCurrentAccessToken(new AccessTokenInfo("fb-token", "fb-1"), true);
        page.signOut();
        assertEquals(js(user(null)), posted());
        assertNull(editor.currentUid);
        assertTrue(Purchases.getSharedInstance().appUserID.startsWith("$RCAnonymousID:"));
        assertNull(AccessTokenManager.Companion.getInstance().current);
        // The default passed is true, so this holds only if sign-out stored false under that key.
        assertFalse(FacebookLogin.getInstance().preferences.getBoolean("express_login_allowed", true));
        // Once the page has started, its uid is kept through sign-out
        FirebaseAuth.getInstance().signInWith("github.com", "gh-token");
        String uid = uid();
        assertEquals(js(user(uid)), posted());
        page.notifyAppInitialized();
        // notifyAppInitialized sends the current user again.
        assertEquals(js(user(uid)), posted());
        page.signOut();
        assertEquals(js(user(null)), posted());
        // Before the page was initialized, sign-out cleared currentUid. After
        // notifyAppInitialized, the uid stays through sign-out.
        assertEquals(uid, editor.currentUid);
    }

    private static Package offer(String period) {
        // For example, offer("monthly") gives the package $rc_monthly for the product pro_monthly,
        // priced "$2" in USD.
        return new Package("$rc_" + period, new StoreProduct("pro_" + period, "Pro", "Pro " + period, new Price("$2", "USD")));
    }

    @Test
    public void purchasesListOffersAndOnlyACompletedPurchaseReachesThePage() throws Exception {
        page.retrieveSkuList();
        // Without the services package, listing offers only shows the billing error dialog and
        // sends the page nothing.
        assertEquals("1 Billing error: " + editor.getString(R.string.google_api_not_available), dialog());
        assertEquals(js(), posted());
        playServices();
        Purchases purchases = Purchases.getSharedInstance();
        purchases.offerings = new Offerings(new Offering(Arrays.asList(offer("monthly"), offer("yearly"))));
        page.retrieveSkuList();
        // %<s reuses the previous argument, so one argument to format fills all three places.
        String offered = "{\"packageId\":\"$rc_%s\",\"productId\":\"pro_%<s\",\"title\":\"Pro\",\"description\":"
                + "\"Pro %<s\",\"price\":\"$2\",\"currency\":\"USD\"}";
        assertEquals(js(aci("setPackageList([" + String.format(offered, "monthly") + "," + String.format(offered, "yearly")
                + "])")), posted());
        // Unpaid by default; a change of plan names the old product and when it takes effect
        page.launchBillingFlow("pro_monthly", null, false);
        assertEquals(js(), posted());
        page.launchBillingFlow("pro_yearly", "pro_monthly", false);
        // A plan change with the last argument false is made as DEFERRED. With true, it is made as
        // IMMEDIATE_AND_CHARGE_PRORATED_PRICE.
        assertEquals(GoogleProrationMode.DEFERRED, purchases.lastPurchase.prorationMode);
        // Only a launch after completeNextPurchase succeeds. That one launch posts
        // updateAccountInfo with the product, token and transaction id.
        purchases.completeNextPurchase("GPA.1", "token-1");
        page.launchBillingFlow("pro_yearly", "pro_monthly", true);
        assertEquals(js(aci("updateAccountInfo({\"productId\":\"pro_yearly\",\"purchaseToken\":\"token-1\","
                + "\"transactionId\":\"GPA.1\"})")), posted());
        assertEquals("pro_monthly", purchases.lastPurchase.oldProductId);
        assertEquals(GoogleProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE, purchases.lastPurchase.prorationMode);
        page.manageSubscription();
        // Opens the store's subscription page for this app's package.
        assertEquals("https://play.google.com/store/account/subscriptions?package=io.talnetor.editor.node",
                shadowOf(editor).getNextStartedActivity().getDataString());
    }

    private int reviewAsks(int launches) {
        for (int i = 0; i < launches; i++) {
            page.launchReviewFlow();
        }
        // Counts every dialog shown so far in the test, not only those caused by these calls.
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void reviewPromptFromTheEighthLaunchTwoDaysOnOnceAndAsTheUserChose() {
        SharedPreferences rater = editor.getSharedPreferences("rater", Context.MODE_PRIVATE);
        // All eight launches fall on the first day, so none of them prompts even though eight is
        // reached.
        assertEquals(0, reviewAsks(8));
        // Clearing the preferences resets the launch count and the first launch date. The next
        // call starts both again.
        rater.edit().clear().commit();
        reviewAsks(1);
        // Two days on
        rater.edit().putLong("firstLaunchDate", rater.getLong("firstLaunchDate", 0) - 2 * 86400000L).commit();
        // Launches 2 to 7 stay silent. Of launches 8 and 9, exactly one prompts, because
        // dialogShown stops a second prompt in the same process.
        assertEquals(0, reviewAsks(6));
        assertEquals(1, reviewAsks(2));
        // "Later": not again in this process, again at the next start
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1, reviewAsks(1));
        // Clearing the static flag plays the part of a new process start, so "Later" allows the
        // prompt again.
        RaterState.dialogShown = false;
        assertEquals(2, reviewAsks(1));
        // After "No", a new start still shows nothing, until the saved hideAway flag is set back
        // to false.
        click(AlertDialog.BUTTON_NEGATIVE);
        RaterState.dialogShown = false;
        assertEquals(2, reviewAsks(1));
        rater.edit().putBoolean("hideAway", false).commit();
        assertEquals(3, reviewAsks(1));
        // After "Rate", the store listing opens, and even a new start shows no prompt.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=io.talnetor.editor.node", shadowOf(editor).getNextStartedActivity().getDataString());
        RaterState.dialogShown = false;
        assertEquals(3, reviewAsks(1));
    }
}
