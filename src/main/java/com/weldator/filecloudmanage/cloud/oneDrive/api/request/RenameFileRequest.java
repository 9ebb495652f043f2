/*
 * PATCH body for renameFile; it serializes to {"name":"..."}, so only the name is sent.
 */
package com.weldator.filecloudmanage.cloud.oneDrive.api.request;

import com.google.gson.annotations.SerializedName;

public class RenameFileRequest {
    public RenameFileRequest(String name){
        this.name = name;
    }

    @SerializedName("name")
    private String name;
}
