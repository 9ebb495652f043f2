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
}
