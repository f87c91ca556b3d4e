package fblogin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Set;

/** Stand-in for the Facebook SDK's login request, as handed to the login activity. */
public final class LoginRequest implements Parcelable {
    public final Set<String> permissions;
    public final String applicationId;
    public final String authId;
    public final LoginTargetApp targetApp;
    public final String nonce;
    public final String codeVerifier;
    public final String codeChallenge;
    public final CodeChallengeMethod codeChallengeMethod;
    public LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    public boolean isRerequest;
    public String messengerPageId;
    public boolean resetMessengerState;
    public boolean isFamilyLogin;
    public boolean shouldSkipAccountDeduplication;

    public LoginRequest(Set<String> permissions, String applicationId, String authId, LoginTargetApp targetApp,
            String nonce, String codeVerifier, String codeChallenge, CodeChallengeMethod codeChallengeMethod) {
        this.permissions = permissions;
        this.applicationId = applicationId;
        this.authId = authId;
        this.targetApp = targetApp;
        this.nonce = nonce;
        this.codeVerifier = codeVerifier;
        this.codeChallenge = codeChallenge;
        this.codeChallengeMethod = codeChallengeMethod;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unlike the SDK's request, this class defines no CREATOR, so a parcel written here cannot be
     * read back into a request.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(new ArrayList<>(permissions));
        dest.writeString(applicationId);
        dest.writeString(authId);
        dest.writeString(targetApp.name());
        dest.writeString(nonce);
        dest.writeString(codeVerifier);
        dest.writeString(codeChallenge);
        dest.writeString(codeChallengeMethod.name());
        dest.writeString(loginBehavior.name());
        dest.writeInt(isRerequest ? 1 : 0);
        dest.writeString(messengerPageId);
        dest.writeInt(resetMessengerState ? 1 : 0);
        dest.writeInt(isFamilyLogin ? 1 : 0);
        dest.writeInt(shouldSkipAccountDeduplication ? 1 : 0);
    }
}
