/*
 * Keeps one process-wide helper that starts the Dropbox OAuth flow. Afterwards it picks up the
 * resulting token, saves it in preferences and initialises the Dropbox client with it.
 * startOAuth2Authentication runs first, and intiAccessToken runs once control is back in the app.
 */
package com.weldator.filecloudmanage.cloud.dropbox.authen;

import android.content.Context;
import android.text.TextUtils;

import com.dropbox.core.android.Auth;
import com.weldator.baseproject.utils.PreferencesUtils;
import com.weldator.filecloudmanage.R;
import com.weldator.filecloudmanage.activity.AuthAccountActivity;

public class DropboxAuthen {
    private static DropboxAuthen instance;

    /**
     * The context from the first call is kept for every later call; contexts passed later are
     * ignored.
     */
    public static DropboxAuthen getInstance(Context context) {
        if (instance == null) {
            instance = new DropboxAuthen(context);
        }
        return instance;
    }

    private Context context;

    private DropboxAuthen(Context context) {
        this.context = context;
    }

    public void intiAccessToken() {
        String accessToken = Auth.getOAuth2Token(); //token from a finished OAuth flow, falls back to the stored one
        if (accessToken == null) {
            accessToken = PreferencesUtils.getString(AuthAccountActivity.DROPBOX_TOKEN);
        }
        // The token is saved and the client initialised only when it is non-empty.
        if (!TextUtils.isEmpty(accessToken)) {
            PreferencesUtils.putString(AuthAccountActivity.DROPBOX_TOKEN, accessToken);
            initAndLoadData(accessToken);
        }
        // The user id is written on every call, whether or not a token was found.
        PreferencesUtils.putString(AuthAccountActivity.DROPBOX_USER_ID, Auth.getUid());
    }

    //Initialize DropboxClient
    private void initAndLoadData(String accessToken) {
        DropboxClientFactory.init(accessToken);
    }

    public void startOAuth2Authentication() {
        Auth.startOAuth2Authentication(context, context.getString(R.string.app_key));
    }
}
