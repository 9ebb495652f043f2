package com.weldator.filecloudmanage.utlis;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.Nullable;

import java.io.File;

/**
 * Finds a copy the cloud screens already downloaded. The three view models save into
 * external storage/Download/&lt;folder_save&gt;, so the lookup is done there.
 */
public class FileSaveManager {

    /**
     * Returns the path of fileName inside Download/folderName, or null when no such file exists.
     */
    @Nullable
    public static String checkFileExist(Context context, String fileName, String folderName) {
        File folderSave = new File(Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DOWNLOADS + File.separator + folderName);
        File file = new File(folderSave, fileName);
        return file.isFile() ? file.getPath() : null;
    }
}
