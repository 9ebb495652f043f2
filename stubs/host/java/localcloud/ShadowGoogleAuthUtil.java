// Stand-in for Google Play services' token service: GoogleAuthUtil.getToken/clearToken need Google Play services
// on a phone. This Robolectric shadow hands the real GoogleAccountCredential the access token configured for the
// local Google account (the token the local Drive server accepts). Tests: @Config(shadows = ShadowGoogleAuthUtil.class,
// instrumentedPackages = "com.google.android.gms.auth.GoogleAuthUtil"): the class alone, as the whole package fails
// to verify once instrumented.
package localcloud;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {
    private static volatile String localAccountName;
    private static volatile String localAccessToken;

    /** The account whose token getToken hands over; null clears it. */
    public static void setLocalAccount(String accountName, String accessToken) {
        localAccountName = accountName;
        localAccessToken = accessToken;
    }

    @Implementation
    protected static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        String token = localAccessToken;
        if (token == null || !accountName.equals(localAccountName)) {
            throw new GoogleAuthException("No token for account " + accountName + " (scope " + scope + ")");
        }
        return token;
    }

    /** The local account's token is not revoked by clearing it from the cache: getToken hands it over again. */
    @Implementation
    protected static void clearToken(Context context, String token) {
    }
}
