/*
 * Signs the user in to one of three cloud services, picked by the Intent action given to
 * openCloud, and then opens that service's browsing screen. Google Drive and OneDrive are started
 * from initView. Drive uses Google Sign-In through startActivityForResult and builds a Drive
 * client when the account comes back. OneDrive creates an MSAL single-account app, tries a silent
 * token for the current account and falls back to an interactive prompt. Dropbox is handled in
 * onResume, so it is checked again each time the screen comes back from the OAuth step. Every
 * cancel or error shows a toast and finishes the screen.
 */
package com.weldator.filecloudmanage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;

import com.weldator.baseproject.utils.PreferencesUtils;
import com.weldator.filecloudmanage.R;
import com.weldator.filecloudmanage.cloud.dropbox.DropboxActivity;
import com.weldator.filecloudmanage.cloud.dropbox.authen.DropboxAuthen;
import com.weldator.filecloudmanage.cloud.googleDrive.DriveServiceHelper;
import com.weldator.filecloudmanage.cloud.googleDrive.GoogleDriverActivity;
import com.weldator.filecloudmanage.cloud.oneDrive.OneDriveActivity;
import com.weldator.filecloudmanage.cloud.oneDrive.OneDriveHelper;
import com.weldator.filecloudmanage.databinding.ActivityAuthAccountBinding;
import com.weldator.filecloudmanage.utlis.Config;
import com.weldator.filecloudmanage.utlis.NetworkUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.SilentAuthenticationCallback;
import com.microsoft.identity.client.exception.MsalException;

import java.util.Collections;

public class AuthAccountActivity extends BaseCloudActivity<ActivityAuthAccountBinding> {
    /**
     * Used for interactive sign-in, for silent token requests and for interactive token requests
     * alike, so every OneDrive token asks for both read and read-write file access.
     */
    private static final String[] scopeOneDrive = {
            "Files.Read",
            "Files.ReadWrite"
    };
    /**
     * Matched in onActivityResult to recognise the Google sign-in result; other request codes are
     * passed only to super.
     */
    private static final int REQUEST_CODE_SIGN_IN = 111;
    /**
     * These action strings are compared with equals against the Intent action; the DROPBOX_TOKEN
     * key is read from PreferencesUtils in onResume.
     */
    public static final String GOOGLE_DRIVE = "google drive";
    public static final String ONE_DRIVE = "one drive";
    public static final String DROPBOX = "dropbox";
    public static final String DROPBOX_TOKEN = "dropbox token";
    public static final String DROPBOX_USER_ID = "dropbox user id";
    /**
     * Lets onResume start Dropbox OAuth only once. Example: on the first resume there is no token,
     * so OAuth starts and the flag becomes false; if the next resume still finds no token, the
     * screen finishes instead of prompting again.
     */
    private boolean isFirstOpen = true;
    /**
     * Stays GOOGLE_DRIVE only when getIntent returns null; otherwise onCreate replaces it with the
     * Intent action.
     */
    private String actionCloud = GOOGLE_DRIVE;


    /**
     * The cloud name travels as the Intent action, not as an extra. Only GOOGLE_DRIVE, ONE_DRIVE
     * and DROPBOX start a flow; any other action leaves the screen open with nothing running.
     */
    public static void openCloud(Context context, String action) {
        Intent intent = new Intent(context, AuthAccountActivity.class);
        intent.setAction(action);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the requested cloud is already set if the base class
        // calls initView during creation.
        if (getIntent() != null) {
            actionCloud = getIntent().getAction();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume as well as in initView, because onResume also runs when the
        // screen returns from the Dropbox sign-in step.
        if (!NetworkUtil.isInternetAvailable(this)) {
            toast(getString(R.string.network_error));
            finish();
            return;
        }

        if (actionCloud.equals(DROPBOX)) {
            // Runs before the token lookup below. That lookup treats a null or empty stored token
            // as not signed in.
            DropboxAuthen.getInstance(this).intiAccessToken();
            if (!TextUtils.isEmpty(PreferencesUtils.getString(DROPBOX_TOKEN))) {
                DropboxActivity.openDropbox(this);
            } else {
                if (isFirstOpen) {
                    isFirstOpen = false;
                    DropboxAuthen.getInstance(this).startOAuth2Authentication();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();

        // On a missing connection the return stops the Drive or OneDrive flow from starting after
        // finish has been called.
        if (!NetworkUtil.isInternetAvailable(this)) {
            toast(getString(R.string.network_error));
            finish();
            return;
        }

        // init cloud
        if (actionCloud.equals(GOOGLE_DRIVE)) {
            requestSignInGoogle();
        } else if (actionCloud.equals(ONE_DRIVE)) {
            // The MSAL settings come from the raw resource auth_config_single_account. The app is
            // created asynchronously, so the account lookup starts only from onCreated.
            PublicClientApplication.createSingleAccountPublicClientApplication(getApplicationContext(),
                    R.raw.auth_config_single_account, new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                        @Override
                        public void onCreated(ISingleAccountPublicClientApplication application) {
                            loadAccountMS(application);
                        }

                        @Override
                        public void onError(MsalException exception) {
                            toast(exception.getMessage());
                            finish();
                        }
                    });
        }
    }

    /**
     * With no signed-in account it runs an interactive signIn. With an account it asks for a
     * silent token under that account's authority, and if that fails it runs an interactive
     * acquireToken. Each success stores the result in OneDriveHelper and then opens
     * OneDriveActivity.
     */
    private void loadAccountMS(final ISingleAccountPublicClientApplication singleAccountApp) {
        singleAccountApp.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
            @Override
            public void onAccountLoaded(final IAccount activeAccount) {
                if (activeAccount == null) {
                    singleAccountApp.signIn(AuthAccountActivity.this, null, scopeOneDrive,
                            new AuthenticationCallback() {
                                @Override
                                public void onCancel() {
                                    toast(getString(R.string.user_cancel_signin));
                                    finish();
                                }

                                @Override
                                public void onSuccess(IAuthenticationResult authenticationResult) {
                                    // The result is stored in OneDriveHelper before
                                    // OneDriveActivity starts, so the helper already holds it when
                                    // that screen opens. The same order is used in the two callbacks below.
                                    OneDriveHelper.getInstance().setiAuthenticationResult(authenticationResult);
                                    OneDriveActivity.openOneDrive(AuthAccountActivity.this);
                                }

                                @Override
                                public void onError(MsalException exception) {
                                    toast(exception.getMessage());
                                    finish();
                                }
                            });
                } else {
                    singleAccountApp.acquireTokenSilentAsync(scopeOneDrive, activeAccount.getAuthority(), new SilentAuthenticationCallback() {
                        @Override
                        public void onSuccess(IAuthenticationResult authenticationResult) {
                            OneDriveHelper.getInstance().setiAuthenticationResult(authenticationResult);
                            OneDriveActivity.openOneDrive(AuthAccountActivity.this);
                        }

                        @Override
                        public void onError(MsalException exception) {
                            // Any failure of the silent request, whatever its cause, leads to this
                            // interactive prompt rather than closing the screen.
                            singleAccountApp.acquireToken(AuthAccountActivity.this, scopeOneDrive, new AuthenticationCallback() {
                                @Override
                                public void onSuccess(IAuthenticationResult authenticationResult) {
                                    OneDriveHelper.getInstance().setiAuthenticationResult(authenticationResult);
                                    OneDriveActivity.openOneDrive(AuthAccountActivity.this);
                                }

                                @Override
                                public void onCancel() {
                                    toast(getString(R.string.user_cancel_signin));
                                    finish();
                                }

                                @Override
                                public void onError(MsalException exception) {
                                    toast(exception.getMessage());
                                    finish();
                                }
                            });
                        }
                    });
                }
            }

            // Account changes are ignored; only the first onAccountLoaded drives the flow.
            @Override
            public void onAccountChanged(IAccount priorAccount, IAccount currentAccount) {

            }

            @Override
            public void onError(MsalException exception) {
                toast(exception.getMessage());
                finish();
            }
        });
    }

    /**
     * Asks for the email and the full Drive scope. handleSignInResult gives the same
     * DriveScopes.DRIVE scope to GoogleAccountCredential, so the client requests the access the
     * user granted.
     */
    private void requestSignInGoogle() {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE))
                .build();

        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // A cancelled picker (result not RESULT_OK) or a null result Intent counts as a failed
        // login and closes the screen.
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    handleSignInResult(resultData);
                } else {
                    Log.e("Login", "onActivityResult: fail");
                    toast(getString(R.string.login_fail));
                    finish();
                }
                break;
        }

        // super receives every result, including the sign-in one handled above.
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Handles the {@code result} of a completed sign-in activity initiated from {@link
     * #requestSignInGoogle()}.
     */
    private void handleSignInResult(Intent result) {
        Log.e("Login", "handleSignInResult: ");
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {

                    // Use the authenticated account to sign in to the Drive service.
                    GoogleAccountCredential credential =
                            GoogleAccountCredential.usingOAuth2(
                                    this, Collections.singleton(DriveScopes.DRIVE));
                    // Binds the credential to the account that just signed in, so tokens are
                    // fetched for that user.
                    credential.setSelectedAccount(googleAccount.getAccount());
                    // The client is built from the Android HTTP transport, Gson for JSON and the
                    // credential above. Its root URL comes from Config rather than the library
                    // default.
                    Drive googleDriveService =
                            new Drive.Builder(
                                    AndroidHttp.newCompatibleTransport(),
                                    new GsonFactory(),
                                    credential)
                                    .setApplicationName(getApplication().getPackageName())
                                    .setRootUrl(Config.CloudUrl.DRIVE_ROOT_URL)
                                    .build();

                    // The service is handed to DriveServiceHelper before GoogleDriverActivity
                    // opens, the same order used for the OneDrive result.
                    DriveServiceHelper.init(googleDriveService);
                    GoogleDriverActivity.openGoogle(AuthAccountActivity.this);
                })
                .addOnFailureListener(exception -> {
                    Log.e("Login", "handleSignInResult: " + exception);
                    // The exception's string form is appended directly after the login failure
                    // text.
                    toast(getString(R.string.login_fail) + exception);
                    finish();
                });
    }

    /**
     * Left empty because all the work starts in initView and onResume.
     */
    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected ActivityAuthAccountBinding viewBinding() {
        // Inflated from this Activity's LayoutInflater with no parent view group.
        return ActivityAuthAccountBinding.inflate(LayoutInflater.from(this));
    }
}
