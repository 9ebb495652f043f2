/*
 * Gson mapping of one drive item as returned by the OneDrive calls; fields absent from the JSON
 * stay null, or 0 for size. The adapter treats an item with a non-null file as a file and one with
 * a non-null folder as a folder.
 */
package com.weldator.filecloudmanage.cloud.oneDrive.api.model;

import com.google.gson.annotations.SerializedName;

public class FileModel {
    @SerializedName("cTag")
    public String cTag;

    @SerializedName("createdDateTime")
    public String createdDateTime;

    @SerializedName("eTag")
    public String eTag;

    @SerializedName("id")
    public String id;

    @SerializedName("lastModifiedDateTime")
    public String lastModifiedDateTime;

    @SerializedName("name")
    public String name;

    @SerializedName("size")
    public long size;

    @SerializedName("webUrl")
    public String webUrl;

    @SerializedName("file")
    public File file;

    @SerializedName("folder")
    public Folder folder;



    public class Folder {
        @SerializedName("childCount")
        public int childCount;

        public Folder() {
        }
    }

    public class File {
        @SerializedName("mimeType")
        public String mimeType;

        public File() {
        }
    }
}
