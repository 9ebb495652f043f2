/*
 * Base Gson shape with a top-level message and code, which read as null and 0 when absent, plus
 * two callback interfaces for reporting auth outcomes.
 */
package com.weldator.filecloudmanage.cloud.oneDrive.api.response;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("message")
    public String message;

    @SerializedName("code")
    public int code;

    public interface OnAuthListener {
        void success(int code);

        void error(String error);

    }

    public interface OnAuthErrorListener{
        public void error(String error);
    }

}
