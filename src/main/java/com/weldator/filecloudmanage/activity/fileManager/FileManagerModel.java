/*
 * Plain row data for one directory entry, or for the parent-folder row that a listing puts first.
 */
package com.weldator.filecloudmanage.activity.fileManager;

import java.io.Serializable;

public class FileManagerModel implements Serializable {
    public boolean isFolder;
    public boolean isParentFolder;
    public String fileName;
    public String path;
    public long timeCreate;
    public String uriThumnail;
    public long fileSize;
    public int numberFileChild;

    public boolean isHidden;

    public FileManagerModel() {
    }

    /**
     * Parent rows are also marked as folders, so folder handling applies to them.
     */
    public FileManagerModel(String fileName, String path, boolean isParentFolder) {
        this.fileName = fileName;
        this.path = path;
        this.isParentFolder = isParentFolder;
        this.isFolder = isParentFolder;
    }
}
