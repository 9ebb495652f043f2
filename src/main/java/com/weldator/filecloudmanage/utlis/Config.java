package com.weldator.filecloudmanage.utlis;

public class Config {

    public class Constant{

        public static final String SORT_TYPE ="sort_type";
        public static final String RATE_APP ="rate_app";
        public static final String DATA_FILE_TYPE ="data file type";
        public static final String LIST_FILE_SELECT ="list file select";

        public static final String COUNT_ACTION ="count_action";

    }

    /**
     * Changing this value loses any setting already stored under the old key string.
     */
    public class PreferencesKey{

        public static final String IS_SHOW_FILE_HIDDEN ="is show file hidden";

    }

    public static class CloudUrl {
        // Root URL of the Google Drive API; the Drive client appends drive/v3/ and upload/drive/v3/.
        public static String DRIVE_ROOT_URL = "https://www.googleapis.com/";
        // When set (e.g. "http://127.0.0.1:8080"), every Dropbox request goes there; null = the SDK's own hosts.
        public static String DROPBOX_URL = null;
    }
}
