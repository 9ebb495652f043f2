/*
 * Backs a Google Drive browser screen. It lists a folder into lstFiles and applies deletes,
 * renames, new folders and uploads to that list in place. Downloads and uploads run one at a time
 * from two queues, and each finished item starts the next. Drive calls go through the
 * DriveServiceHelper singleton, which must be initialised before this view model is built. Listing
 * runs through RxJava; the other operations use Tasks, whose listeners run on the main thread, so
 * they may call setValue.
 */
package com.weldator.filecloudmanage.cloud.googleDrive;

import android.app.Application;
import android.os.Environment;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.weldator.baseproject.listener.EzItemListener;
import com.weldator.baseproject.viewmodel.BaseViewModel;
import com.weldator.filecloudmanage.R;
import com.weldator.filecloudmanage.listener.ObserverUtils;
import com.weldator.filecloudmanage.listener.eventModel.EvbDowloadSuccess;
import com.weldator.filecloudmanage.utlis.NotificaionUtil;
import com.weldator.filecloudmanage.utlis.Toolbox;
import com.google.api.services.drive.model.File;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class GoogleDriveViewmodel extends BaseViewModel {

    private Application application;
    private DriveServiceHelper driveServiceHelper;
    // Starts empty, so a new folder or upload after a failed first listing has a list to join.
    public MutableLiveData<List<File>> lstFiles = new MutableLiveData<>(new ArrayList<>());
    public MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);
    /**
     * Download queue whose head is the file in progress; a file already queued is not added again.
     */
    public List<File> fileDowload = new ArrayList<>();
    /**
     * Upload queue of local paths, filled by the caller before uploadFile is called.
     */
    public List<String> fileUpload = new ArrayList<>();
    // The Drive folder id (null for root) each queued local path is to be uploaded to.
    private final Map<String, String> uploadFolders = new HashMap<>();
    // The folder id (null for root) whose entries lstFiles holds.
    private String listedFolderId;
    public MutableLiveData<Boolean> isDowloading = new MutableLiveData<>(false);
    /**
     * Set while an upload runs, so that later calls only queue their paths.
     */
    public boolean isUploading;
    /**
     * Holds the listing subscription so onCleared can cancel it.
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();

    public GoogleDriveViewmodel(Application application) {
        super(application);
        this.application = application;
        driveServiceHelper = DriveServiceHelper.getInstance();
    }

    @Override
    protected void onCleared() {
        compositeDisposable.clear();
        super.onCleared();
    }

    public boolean isDowloading() {
        // Treats an unset value as not downloading.
        return isDowloading.getValue() == null ? false : isDowloading.getValue();
    }

    public void getListFile(File parentFolder) {
        // Subscribes on io for the blocking Drive call and delivers on the main thread, where
        // setValue is allowed. On error the list and folder id stay as they were.
        compositeDisposable.add(getFileByFolder(parentFolder)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> isLoading.postValue(true))
                .doFinally(() -> isLoading.postValue(false))
                .subscribe(datas -> {
                    lstFiles.setValue(datas);
                    // Recorded only on success, so it names the folder whose listing was applied.
                    listedFolderId = parentFolder == null ? null : parentFolder.getId();
                }, Throwable::printStackTrace));
    }

    public void deleteFile(String idFile, EzItemListener<Boolean> listener) {
        isLoading.postValue(true);
        // The Task's success and failure listeners run on the main thread, which setValue needs.
        driveServiceHelper.deleteFile(idFile).addOnSuccessListener(delete -> {
            List<File> list = lstFiles.getValue();
            int poss = -1;
            // Searches from the end and drops the first match it finds; if the file is not in the
            // list, observers are only notified again.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getId().equals(idFile)) {
                    poss = i;
                    break;
                }
            }
            if (poss != -1) {
                list.remove(poss);
            }
            // The list is changed in place, so it is set again to make observers redraw.
            lstFiles.setValue(list);
            isLoading.postValue(false);
            if (listener != null) {
                listener.onListener(true);
            }
        }).addOnFailureListener(e -> {
            isLoading.postValue(false);
            if (listener != null) {
                listener.onListener(false);
            }
        });
    }

    public void renameFile(File file, final String name, EzItemListener<Boolean> listener) {
        isLoading.postValue(true);
        driveServiceHelper.renameFile(file, name).addOnSuccessListener(update -> {
            List<File> list = lstFiles.getValue();
            // Renames the cached File object directly instead of loading the folder again.
            for (File f : list) {
                if (f.getId().equals(file.getId())) {
                    f.setName(name);
                    break;
                }
            }
            lstFiles.setValue(list);
            isLoading.postValue(false);
            if (listener != null) {
                listener.onListener(true);
            }
        }).addOnFailureListener(e -> {
            isLoading.postValue(false);
            if (listener != null) {
                listener.onListener(false);
            }
        });
    }

    /**
     * Errors thrown by the Drive call inside Single.create reach the subscriber as onError.
     */
    private Single<List<File>> getFileByFolder(File parentFolder) {
        return Single.create(emitter -> {
            List<File> lstFolder = new ArrayList<>();
            List<File> listFileAll = driveServiceHelper.getListFileById(parentFolder);
            for (File fileModel : listFileAll) {
                String type = Toolbox.getFileTypeGoogleDrive(fileModel.getMimeType());
                // Keeps only entries whose MIME type Toolbox maps to a non-empty type label; the
                // rest are dropped.
                if (!TextUtils.isEmpty(type)) {
                    lstFolder.add(fileModel);
                }
            }
            // folders first
            Collections.sort(lstFolder, (o1, o2) -> {
                boolean isFolder1 = Toolbox.getFileTypeGoogleDrive(o1.getMimeType()).equals("folder");
                boolean isFolder2 = Toolbox.getFileTypeGoogleDrive(o2.getMimeType()).equals("folder");
                // Reversed arguments put folders first: o1 a folder and o2 not gives
                // compare(false, true) = -1. Collections.sort is stable, so Drive's order is kept
                // within each group.
                return Boolean.compare(isFolder2, isFolder1);
            });
            emitter.onSuccess(lstFolder);
        });
    }

    public void createSubFolder(File parentFolder, String name) {
        isLoading.postValue(true);
        driveServiceHelper.createFolder(name, parentFolder == null ? null : parentFolder.getId())
                .addOnSuccessListener(file -> {
                    if (file != null) {
                        List<File> list = lstFiles.getValue();
                        // The new folder is added at the top of the current list.
                        list.add(0, file);
                        lstFiles.setValue(list);
                    }
                    isLoading.postValue(false);
                }).addOnFailureListener(e -> {
            isLoading.postValue(false);
        });
    }

    public void downloadFile(File fileMetadata) {
        // Saves under the public Downloads directory, in the app's own folder, which is created
        // when absent.
        java.io.File fileFolder = new java.io.File(Environment.getExternalStorageDirectory() + java.io.File.separator +
                Environment.DIRECTORY_DOWNLOADS + java.io.File.separator + application.getString(R.string.folder_save));
        // Native Google documents get the suffix of their export format, e.g. a Doc named Notes is
        // saved as Notes.docx.
        java.io.File fileSave = new java.io.File(fileFolder, fileMetadata.getName() + DriveServiceHelper.getExtensionFiledowload(fileMetadata));
        // Seconds since the epoch, kept within int range, so downloads started in different
        // seconds get separate notifications.
        int idNotification = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
        if (!fileFolder.exists()) {
            if (!fileFolder.mkdirs()) {
                NotificaionUtil.getInstance(getApplication()).showNotificationResultFail(idNotification, true, fileMetadata.getName());
                return;
            }
        } else {
            if (!fileFolder.isDirectory()) {
                NotificaionUtil.getInstance(getApplication()).showNotificationResultFail(idNotification, true, fileMetadata.getName());
                return;
            }
        }
        // Rejects a name whose canonical path leaves the download folder, e.g. one containing ../
        // segments.
        if (!isInsideFolder(fileFolder, fileSave)) {
            NotificaionUtil.getInstance(getApplication()).showNotificationResultFail(idNotification, true, fileMetadata.getName());
            return;
        }
        // The file is queued before the busy check, so a request made during another download runs
        // later from checkDowloadFinish.
        if (!fileDowload.contains(fileMetadata)) {
            fileDowload.add(fileMetadata);
        }
        if (isDowloading()) {
            return;
        }
        isDowloading.setValue(true);
        // Progress arrives as a percentage; intValue truncates it, e.g. 42.7 shows as 42.
        driveServiceHelper.downloadFile(fileSave, fileMetadata, progress -> {
            NotificaionUtil.getInstance(getApplication()).showNotificaionProgess(idNotification, true, progress.intValue(), fileMetadata.getName());
        }).addOnSuccessListener(aVoid -> {
            ObserverUtils.getInstance().notifyObservers(new EvbDowloadSuccess(fileSave.getPath()));
            // The helper reports progress only while the download is in progress, so 100 is shown
            // here.
            NotificaionUtil.getInstance(getApplication()).showNotificaionProgess(idNotification, true, 100, fileMetadata.getName());
            checkDowloadFinish(fileMetadata);
        }).addOnFailureListener(e -> {
            fileSave.delete(); // a partial file would open instead of downloading again
            NotificaionUtil.getInstance(getApplication()).showNotificationResultFail(idNotification, true, fileMetadata.getName());
            checkDowloadFinish(fileMetadata);
        });
    }

    private boolean isInsideFolder(java.io.File folder, java.io.File file) {
        try {
            // The trailing separator stops a sibling with a longer name from matching, e.g.
            // /d/app2/x against the folder /d/app.
            String folderPath = folder.getCanonicalPath() + java.io.File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    private void checkDowloadFinish(File fileMetadata) {
        // Removes the finished file by identity and clears the busy flag. It then starts the
        // queue's head, which gets a new notification id.
        for (int i = fileDowload.size() - 1; i >= 0; i--) {
            if (fileDowload.get(i) == fileMetadata) {
                fileDowload.remove(i);
            }
        }
        isDowloading.setValue(false);
        if (!fileDowload.isEmpty()) {
            downloadFile(fileDowload.get(0));
        }
    }

    /**
     * Uploads the head of fileUpload, which the caller fills beforehand. parentId is the parent
     * folder id, or null for root, of the paths queued since the last call; each path is uploaded
     * to the folder it was queued for.
     */
    public void uploadFile(String parentId) {
        if (fileUpload.isEmpty()) {
            return;
        }
        // Paths already mapped keep the folder they were queued for, whatever parentId a later
        // call brings. E.g. A and B are queued with uploadFile("X"), then C with uploadFile("Y"):
        // they upload to X, X and Y.
        for (String path : fileUpload) {
            if (!uploadFolders.containsKey(path)) {
                uploadFolders.put(path, parentId);
            }
        }
        String urlLocal = fileUpload.get(0);
        String folderId = uploadFolders.get(urlLocal);
        if (!fileUpload.contains(urlLocal)) {
            fileUpload.add(urlLocal);
        }
        if (isUploading) {
            // an upload is already in progress
            return;
        }
        isUploading = true;
        fileUpload.add(urlLocal);
        java.io.File fileLocal = new java.io.File(urlLocal);
        // The type label picks the MIME type, and an unrecognised label gives an empty one.
        String endFile = Toolbox.getFileType(fileLocal.getName());
        int idNotification = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
        driveServiceHelper.uploadFile(fileLocal, DriveServiceHelper.getMineTypeUpload(endFile), folderId, progress -> {
            NotificaionUtil.getInstance(getApplication()).showNotificaionProgess(idNotification, false, progress.intValue(), fileLocal.getName());
        }).addOnSuccessListener(file -> {
            NotificaionUtil.getInstance(getApplication()).showNotificaionProgess(idNotification, false, 100, fileLocal.getName());
            checkUploadFinish(parentId, urlLocal);
            // Only a listing of the folder the file went to shows it.
            if (TextUtils.equals(listedFolderId, folderId)) {
                List<File> list = lstFiles.getValue();
                list.add(0, file);
                lstFiles.setValue(list);
            }
        }).addOnFailureListener(e -> {
            NotificaionUtil.getInstance(getApplication()).showNotificationResultFail(idNotification, false, fileLocal.getName());
            checkUploadFinish(parentId, urlLocal);
        });
    }

    private void checkUploadFinish(String parentId, String urlLocal) {
        isUploading = false;
        // Removes every copy of the finished path, including the one uploadFile appended, and
        // drops its folder mapping before starting the next head.
        for (int i = fileUpload.size() - 1; i >= 0; i--) {
            if (fileUpload.get(i).equals(urlLocal)) {
                fileUpload.remove(i);
            }
        }
        uploadFolders.remove(urlLocal);
        if (!fileUpload.isEmpty()) {
            uploadFile(parentId);
        }
    }
}
