/*
 * Gson shape of a children listing: the items come from the JSON "value" array, and result is null
 * if that key is missing.
 */
package com.weldator.filecloudmanage.cloud.oneDrive.api.response;

import com.weldator.filecloudmanage.cloud.oneDrive.api.model.FileModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FileResponse extends BaseResponse implements Serializable {
    @SerializedName("value")
    public ArrayList<FileModel> result;
}
