// Stand-in for the sign-in screens that cannot run here: Google's account chooser (SignInHubActivity, part of
// Google Play services), the browser with Dropbox's login page, and Microsoft's sign-in (configures the MSAL
// stand-in). Tests call these to play the user and the service's sign-in page for one local account.
package localcloud;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dropbox.core.android.AuthActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.api.services.drive.DriveScopes;
import com.microsoft.identity.client.PublicClientApplication;
import com.weldator.filecloudmanage.cloud.dropbox.authen.DropboxAuthen;
import com.weldator.filecloudmanage.cloud.dropbox.authen.DropboxClientFactory;
import com.weldator.filecloudmanage.cloud.googleDrive.DriveServiceHelper;
import com.weldator.filecloudmanage.cloud.oneDrive.OneDriveHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

public final class LocalSignIn {
    private LocalSignIn() {
    }

    /**
     * Google: the user picks accountName in the sign-in screen that activity started with
     * startActivityForResult; its Drive token is accessToken (handed over by ShadowGoogleAuthUtil).
     * Runs the main looper so the app's sign-in listeners have run on return.
     */
    public static void answerGoogleSignIn(Activity activity, String accountName, String accessToken) {
        ShadowGoogleAuthUtil.setLocalAccount(accountName, accessToken);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null) {
            throw new IllegalStateException("No sign-in screen was started for a result");
        }
        GoogleSignInAccount account = GoogleSignInAccount.fromAccountAndScopes(
                new Account(accountName, "com.google"), new Scope(DriveScopes.DRIVE));
        Intent result = new Intent()
                .putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Dropbox: plays the browser and Dropbox's login page for the Auth.startOAuth2Authentication
     * call the app made. Starts the AuthActivity it asked for, answers its web-auth page with the
     * redirect db-&lt;app key&gt;://1/connect carrying accessToken and uid, and returns once
     * AuthActivity has finished (Auth.getOAuth2Token() is then accessToken). The screen that called
     * Auth still has to be resumed by the test.
     */
    public static void answerDropboxLogin(String accessToken, String uid) {
        Intent authIntent;
        do {
            authIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (authIntent != null && (authIntent.getComponent() == null
                || !AuthActivity.class.getName().equals(authIntent.getComponent().getClassName())));
        if (authIntent == null) {
            throw new IllegalStateException("Dropbox AuthActivity was not started");
        }
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class, authIntent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent loginPage = shadowOf(controller.get()).getNextStartedActivity();
        if (loginPage == null || loginPage.getData() == null) {
            throw new IllegalStateException("AuthActivity opened no login page");
        }
        Uri page = loginPage.getData();
        Uri redirect = new Uri.Builder().scheme("db-" + page.getQueryParameter("k")).authority("1").path("/connect")
                .appendQueryParameter("oauth_token", "oauth2:")
                .appendQueryParameter("oauth_token_secret", accessToken)
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("state", page.getQueryParameter("state"))
                .build();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, redirect));
        if (!controller.get().isFinishing()) {
            throw new IllegalStateException("AuthActivity did not accept the login redirect");
        }
    }

    /** Microsoft: the account the MSAL stand-in signs in, and its Graph access token; null clears it. */
    public static void setMicrosoftAccount(String username, String accessToken) {
        PublicClientApplication.setLocalAccount(username, accessToken);
    }

    /**
     * Forgets every sign-in kept in static state (the app's and the stand-ins'), so a test starts
     * signed out even when an earlier test in the same JVM signed in.
     */
    public static void reset() {
        ShadowGoogleAuthUtil.setLocalAccount(null, null);
        PublicClientApplication.setLocalAccount(null, null);
        AuthActivity.result = null;
        OneDriveHelper.getInstance().setiAuthenticationResult(null);
        clearStatic(DriveServiceHelper.class, "instance");
        clearStatic(DropboxAuthen.class, "instance");
        clearStatic(DropboxClientFactory.class, "client");
    }

    private static void clearStatic(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
