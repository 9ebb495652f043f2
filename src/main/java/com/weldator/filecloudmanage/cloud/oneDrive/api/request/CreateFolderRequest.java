/*
 * Body for createFolder; Gson writes the private fields, so new CreateFolderRequest("Docs") gives
 * {"folder":{"childCount":0},"@microsoft.graph.conflictBehavior":"rename","name":"Docs"}, where
 * the folder object marks the new item as a folder.
 */
package com.weldator.filecloudmanage.cloud.oneDrive.api.request;

import com.google.gson.annotations.SerializedName;

public class CreateFolderRequest {

    public CreateFolderRequest(String name){
        this.name = name;
    }

    @SerializedName("folder")
    private Folder folder = new Folder();

    @SerializedName("@microsoft.graph.conflictBehavior")
    private String conflictBehavior = "rename";

    @SerializedName("name")
    private String name;

    public class Folder {
        @SerializedName("childCount")
        public int childCount;
    }
}
