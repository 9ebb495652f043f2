/*
 * Holds the browser state as LiveData: the current directory path, its listed rows, and whether
 * selection mode is on. The setters use postValue, so observers see new values later on the main
 * thread rather than during the call. getListFileWithUrl turns a path into sorted, filtered rows
 * and posts them. The static getAllFileWithUrl flattens a path into every file path beneath it.
 */
package com.weldator.filecloudmanage.activity.fileManager;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.weldator.baseproject.utils.PreferencesUtils;
import com.weldator.baseproject.viewmodel.BaseViewModel;
import com.weldator.filecloudmanage.utlis.Config;
import com.weldator.filecloudmanage.utlis.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class FileManagerViewModel extends BaseViewModel {

    private MutableLiveData<String> url = new MutableLiveData<>();
    private MutableLiveData<List<FileManagerModel>> lstFile = new MutableLiveData<>();
    /**
     * Starts as false so callers can unbox getValue() before anything has been posted.
     */
    private MutableLiveData<Boolean> isSelectFile = new MutableLiveData<>(false);
    private Application application;

    public FileManagerViewModel(@NonNull Application application) {
        super(application);
        this.application = application;
    }

    public MutableLiveData<Boolean> getIsSelectFile() {
        return isSelectFile;
    }

    public void setIsSelectFile(boolean isSelectFile) {
        this.isSelectFile.postValue(isSelectFile);
    }

    public MutableLiveData<String> getUrl() {
        return url;
    }

    public void setUrl(String url){
        this.url.postValue(url);
    }

    public MutableLiveData<List<FileManagerModel>> getLstFile() {
        return lstFile;
    }

    /**
     * Runs synchronously on the calling thread and posts the finished list to lstFile.
     */
    public void getListFileWithUrl(String url) {
        List<FileManagerModel> lstData = new ArrayList<>();

        File mFile = new File(url);
        if (mFile.exists() && mFile.listFiles() != null) {
            for (final File fileEntry : mFile.listFiles()) {
                FileManagerModel fileModel = new FileManagerModel();
                fileModel.path = fileEntry.getPath();
                fileModel.fileName = fileEntry.getName();
                fileModel.fileSize = fileEntry.length();
                fileModel.timeCreate = fileEntry.lastModified();
                fileModel.isFolder = fileEntry.isDirectory();
                fileModel.isHidden = fileEntry.isHidden();

                // For folders, numberFileChild counts the direct entries when the folder can be
                // listed.
                if (fileEntry.isDirectory()) {
                    File mFileChild = new File(fileModel.path);
                    if (mFile.exists() && mFileChild.listFiles() != null) {
                        fileModel.numberFileChild = mFileChild.listFiles().length;
                    }
                }

                Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnails(application.getContentResolver(), Uri.parse(url), MediaStore.Images.Thumbnails.MINI_KIND, null);

                if(cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    fileModel.uriThumnail = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Extension with a leading dot; e.g. "a/b/photo.jpg" gives ".jpg", and a name
                // without an extension gives ".".
                String endFile = "." + FilenameUtils.getExtension(fileModel.path);

                // Folders are always kept, while files are kept only when their dotted extension
                // exactly matches an entry in FileUtils.fileExtension; hidden entries are kept
                // only while the preference is on.
                if (fileModel.isFolder || Arrays.asList(FileUtils.fileExtension).contains(endFile)) {
                    if (PreferencesUtils.getBoolean(Config.PreferencesKey.IS_SHOW_FILE_HIDDEN, false)) {
                        lstData.add(fileModel);
                    } else {
                        if (!fileEntry.isHidden()) {
                            lstData.add(fileModel);
                        }
                    }
                }
            }
        }

        // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones.
        Collections.sort(lstData, (o1, o2) -> o1.fileName.compareTo(o2.fileName));

        // Every folder except the storage root gets a parent row at index 0 that points one level
        // up.
        if (!url.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            File parent = mFile.getParentFile();
            if (parent != null && parent.exists()) {
                lstData.add(0, new FileManagerModel(parent.getName(), parent.getPath(), true));
            }
        }
        lstFile.postValue(lstData);
    }

    /**
     * Collects every regular file below baseurl, depth first. A path whose listFiles is null, such
     * as a file, returns itself, and a missing path returns an empty list. E.g. folder A holding
     * a.txt and B/b.txt gives A/a.txt and A/B/b.txt, in listFiles order.
     */
    public static List<String> getAllFileWithUrl(String baseurl) {
        List<String> lstData = new ArrayList<>();

        File mFile = new File(baseurl);
        if (mFile.exists()) {
            if (mFile.listFiles() != null) {
                for (final File fileEntry : mFile.listFiles()) {
                    if (fileEntry.isDirectory()) {
                        lstData.addAll(getAllFileWithUrl(fileEntry.getPath()));
                    } else {
                        lstData.add(fileEntry.getPath());
                    }
                }
            } else {
                lstData.add(mFile.getPath());
            }
        }

        return lstData;
    }

}
