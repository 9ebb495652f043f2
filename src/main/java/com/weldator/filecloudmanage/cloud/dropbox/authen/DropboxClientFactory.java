package com.weldator.filecloudmanage.cloud.dropbox.authen;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.weldator.filecloudmanage.utlis.Config;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Holds the Dropbox client for the access token DropboxAuthen has read. Every init builds a new
 * client, so the latest token is the one used.
 */
public class DropboxClientFactory {
    private static final String CLIENT_ID = "filecloudmanage";
    private static DbxClientV2 client;

    public static void init(String accessToken) {
        DbxRequestConfig.Builder requestConfig = DbxRequestConfig.newBuilder(CLIENT_ID);
        // With Config.CloudUrl.DROPBOX_URL set, every request goes to that server instead of
        // api.dropboxapi.com / content.dropboxapi.com.
        if (Config.CloudUrl.DROPBOX_URL != null) {
            requestConfig.withHttpRequestor(new BaseUrlRequestor(Config.CloudUrl.DROPBOX_URL));
        }
        client = new DbxClientV2(requestConfig.build(), accessToken);
    }

    /**
     * Throws IllegalStateException while no token has been handed to init.
     */
    public static DbxClientV2 getClient() {
        if (client == null) {
            throw new IllegalStateException("Dropbox client not initialised: no access token yet");
        }
        return client;
    }

    /**
     * Replaces the scheme and host of every request URL, e.g. https://api.dropboxapi.com/2/files/...
     * becomes http://127.0.0.1:PORT/2/files/...
     */
    private static class BaseUrlRequestor extends StandardHttpRequestor {
        private final String baseUrl;

        BaseUrlRequestor(String baseUrl) {
            super(StandardHttpRequestor.Config.DEFAULT_INSTANCE);
            this.baseUrl = baseUrl;
        }

        @Override
        protected HttpURLConnection prepRequest(String url, Iterable<Header> headers, boolean streaming) throws IOException {
            return super.prepRequest(baseUrl + url.replaceFirst("^https://[^/]+", ""), headers, streaming);
        }
    }
}
