/*
 * Unlike the real class, these options are not Parcelable and have no Builder, so they are made
 * only through this constructor.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Stand-in for Google Sign-In's options: what the sign-in asks for. */
public final class GoogleSignInOptions {
    /** The email scope. */
    public static final Scope SCOPE_EMAIL = new Scope("email");
    /** The OpenID scope. */
    public static final Scope SCOPE_OPEN_ID = new Scope("openid");
    /** The games-lite scope, dropped when the full games scope is asked. */
    public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");
    /** The games scope. */
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    /** The default sign-in: the user's id and basic profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(3,
            new ArrayList<>(Arrays.asList(SCOPE_OPEN_ID, new Scope("profile"))), null, false, false, false, null, null,
            new HashMap<>(), null);

    public final int version;
    public final ArrayList<Scope> scopes;
    public final Account account;
    public final boolean idTokenRequested;
    public final boolean serverAuthCodeRequested;
    public final boolean forceCodeForRefreshToken;
    public final String serverClientId;
    public final String hostedDomain;
    public final ArrayList<Object> extensions;
    public final String logSessionId;

    public GoogleSignInOptions(int version, ArrayList<Scope> scopes, Account account, boolean idTokenRequested,
            boolean serverAuthCodeRequested, boolean forceCodeForRefreshToken, String serverClientId,
            String hostedDomain, HashMap<Integer, Object> extensions, String logSessionId) {
        this.version = version;
        // Scopes are kept as given, so games-lite stays beside games here, while the real
        // builder's build() removes it.
        this.scopes = scopes;
        this.account = account;
        this.idTokenRequested = idTokenRequested;
        this.serverAuthCodeRequested = serverAuthCodeRequested;
        this.forceCodeForRefreshToken = forceCodeForRefreshToken;
        this.serverClientId = serverClientId;
        this.hostedDomain = hostedDomain;
        this.extensions = new ArrayList<>(extensions.values());
        this.logSessionId = logSessionId;
    }

    /** The extensions keyed by their place in the list. */
    public static HashMap<Integer, Object> extensionsByIndex(List<Object> extensions) {
        HashMap<Integer, Object> map = new HashMap<>();
        for (Object extension : extensions) {
            map.put(map.size(), extension);
        }
        return map;
    }
}
