// Stand-in for MSAL's PublicClientApplication (com.microsoft.identity.client:msal cannot be resolved from the
// registries here, and its sign-in needs a browser or broker and login.microsoftonline.com). It signs one local
// account in per process and hands over the access token configured for it with setLocalAccount; with none
// configured, sign-in reports onError. Callbacks are posted to the main looper, as MSAL does.
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.microsoft.identity.client.exception.MsalException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class PublicClientApplication implements ISingleAccountPublicClientApplication {
    private static final String AUTHORITY = "https://login.microsoftonline.com/common";
    private static String localUsername;
    private static String localAccessToken;
    private static LocalAccount signedInAccount;

    /**
     * Sets the account that signIn and acquireToken sign in and the access token they hand over
     * (null clears it). Any account signed in before is signed out.
     */
    public static void setLocalAccount(String username, String accessToken) {
        localUsername = username;
        localAccessToken = accessToken;
        signedInAccount = null;
    }

    /**
     * Reads the raw JSON configuration only to check that it names a client_id.
     */
    public static void createSingleAccountPublicClientApplication(Context context, int configFileResourceId,
                                                                  ISingleAccountApplicationCreatedListener listener) {
        String clientId = null;
        try (InputStream in = context.getResources().openRawResource(configFileResourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            clientId = new JSONObject(out.toString("UTF-8")).optString("client_id");
        } catch (Exception e) {
            post(() -> listener.onError(new MsalException("Cannot read the MSAL configuration: " + e)));
            return;
        }
        if (TextUtils.isEmpty(clientId)) {
            post(() -> listener.onError(new MsalException("The MSAL configuration has no client_id")));
        } else {
            post(() -> listener.onCreated(new PublicClientApplication()));
        }
    }

    @Override
    public void getCurrentAccountAsync(CurrentAccountCallback callback) {
        IAccount account = signedInAccount;
        post(() -> callback.onAccountLoaded(account));
    }

    @Override
    public void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback) {
        if (signedInAccount != null) {
            post(() -> callback.onError(new MsalException("An account is already signed in")));
        } else {
            acquireToken(activity, scopes, callback);
        }
    }

    @Override
    public void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback) {
        String token = localAccessToken;
        if (token == null) {
            post(() -> callback.onError(new MsalException("No local Microsoft account is configured")));
            return;
        }
        signedInAccount = new LocalAccount(localUsername);
        post(() -> callback.onSuccess(() -> token));
    }

    @Override
    public void acquireTokenSilentAsync(String[] scopes, String authority, SilentAuthenticationCallback callback) {
        String token = localAccessToken;
        LocalAccount account = signedInAccount;
        if (account == null || token == null || !TextUtils.equals(account.username, localUsername)) {
            post(() -> callback.onError(new MsalException("No signed-in account: interaction required")));
        } else {
            post(() -> callback.onSuccess(() -> token));
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class LocalAccount implements IAccount {
        private final String username;

        LocalAccount(String username) {
            this.username = username;
        }

        @Override
        public String getAuthority() {
            return AUTHORITY;
        }
    }
}
