package com.weldator.filecloudmanage.cloud.oneDrive.api;

public class APICommon {
    private static final String TAG = APICommon.class.getSimpleName();

    /**
     * Graph v1.0 root. The trailing slash lets the relative paths in OneDriveRequest append to it.
     * Not final, so a run can point it at another server.
     */
    public static String BASE_URL = "https://graph.microsoft.com/v1.0/";
    public static final int ANDROID = 1;
    public static final int IOS = 2;

}
