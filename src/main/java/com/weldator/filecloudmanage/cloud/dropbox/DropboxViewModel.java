/*
 * Runs Dropbox file operations for the UI: listing a folder, deleting, renaming, downloading,
 * uploading and creating folders. Each blocking Dropbox SDK call is wrapped in an RxJava Single or
 * Observable that runs on the io scheduler and delivers to the main thread. Every subscription
 * goes into compositeDisposable, which onCleared clears. listFolder holds the entries of the
 * folder last listed, and delete and rename edit that same list in place. Downloads and uploads
 * are queued in lists and run one at a time: each completion handler removes the finished entry
 * and starts the head of the queue, while progress and results appear as notifications.
 */
package com.weldator.filecloudmanage.cloud.dropbox;

import android.app.Application;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CreateFolderResult;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.DeleteResult;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.RelocationResult;
import com.dropbox.core.v2.files.WriteMode;
import com.weldator.baseproject.listener.EzItemListener;
import com.weldator.baseproject.viewmodel.BaseViewModel;
import com.weldator.filecloudmanage.R;
import com.weldator.filecloudmanage.cloud.dropbox.authen.DropboxClientFactory;
import com.weldator.filecloudmanage.listener.ObserverUtils;
import com.weldator.filecloudmanage.listener.eventModel.EvbDowloadSuccess;
import com.weldator.filecloudmanage.utlis.NotificaionUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DropboxViewModel extends BaseViewModel {
    public DropboxViewModel(@NonNull Application application) {
        super(application);
        // Kept so downloadFile can resolve the string resource that names the local save folder.
        this.application = application;
    }

    @Override
    protected void onCleared() {
        // Disposes every in-flight request, so no result reaches listFolder or a listener after
        // the ViewModel is gone; clear() leaves the container usable.
        compositeDisposable.clear();
        super.onCleared();
    }

    /**
     * Null-safe read of the LiveData flag, with false when no value is held.
     */
    public boolean getIsLoading() {
        if (isLoading.getValue() == null) {
            return false;
        }
        return isLoading.getValue();
    }

    private Application application;
    public MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);
    /**
     * The current folder's entries; delete and rename change this list object and set it again so
     * observers are notified.
     */
    public MutableLiveData<List<Metadata>> listFolder = new MutableLiveData<>();
    public CompositeDisposable compositeDisposable = new CompositeDisposable();

    public void getFileByPath(String path) {
        // postValue lets the loading flag be set from any thread, and setValue in the success
        // consumer is allowed because results are observed on the main thread. On failure the
        // trace is printed and listFolder keeps its old entries.
        compositeDisposable.add(getAllFile(path).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                doOnSubscribe(disposable -> isLoading.postValue(true)).
                doFinally(() -> isLoading.postValue(false)).subscribe(datas -> {
                    listFolder.setValue(datas);
                }, Throwable::printStackTrace));
    }

    public void deleteFile(Metadata dataModel, EzItemListener<Boolean> listener) {
        compositeDisposable.add(callDeleteFile(dataModel).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                doOnSubscribe(disposable -> isLoading.postValue(true)).
                doFinally(() -> isLoading.postValue(false))
                .doOnError(throwable -> {
                    // doOnError runs before the subscriber's error consumer, so the listener hears
                    // false and the trace is then printed.
                    if (listener != null) {
                        listener.onListener(false);
                    }
                })
                .subscribe(datas -> {
                    // Matches by lowercased path, scanning from the end, and removes only the
                    // first match found.
                    List<Metadata> fileModels = listFolder.getValue();
                    for (int i = fileModels.size() - 1; i >= 0; i--) {
                        if (fileModels.get(i).getPathLower().equals(dataModel.getPathLower())) {
                            fileModels.remove(i);
                            break;
                        }
                    }
                    // Mutating the list does not notify observers, so the same list is set again.
                    listFolder.setValue(fileModels);
                    if (listener != null) {
                        listener.onListener(true);
                    }
                }, Throwable::printStackTrace));
    }

    private Single<Metadata> callDeleteFile(Metadata dataModel) {
        return Single.create(emitter -> {
            DbxClientV2 dbxClientV2 = DropboxClientFactory.getClient();
            try {
                // Deletes by lowercased path; the subscriber then matches on dataModel's path
                // rather than on this returned metadata.
                DeleteResult result = dbxClientV2.files().deleteV2(dataModel.getPathLower());
                // Emitting is skipped once the subscription has been disposed, for example after
                // onCleared.
                if (!emitter.isDisposed()) emitter.onSuccess(result.getMetadata());
            } catch (DbxException e) {
                e.printStackTrace();
                if (!emitter.isDisposed()) emitter.onError(e);
            }
        });
    }

    public void renameFile(Metadata dataModel, final String nameRename, EzItemListener<Boolean> listener) {
        compositeDisposable.add(callRenameFile(dataModel, nameRename).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> isLoading.postValue(true)).
                        doFinally(() -> isLoading.postValue(false)).doOnError(throwable -> {
                    if (listener != null) {
                        listener.onListener(false);
                    }
                }).subscribe(datas -> {
                    List<Metadata> fileModels = listFolder.getValue();
                    for (int i = fileModels.size() - 1; i >= 0; i--) {
                        // The renamed entry replaces the old one at the same index, so its
                        // position in the list is kept.
                        if (fileModels.get(i).getPathLower().equals(dataModel.getPathLower())) {
                            fileModels.remove(i);
                            fileModels.add(i, datas);
                            break;
                        }
                    }
                    listFolder.setValue(fileModels);
                    isLoading.postValue(false);
                    if (listener != null) {
                        listener.onListener(true);
                    }
                }, Throwable::printStackTrace));
    }

    private Single<Metadata> callRenameFile(Metadata dataModel, String nameRename) {
        return Single.create(emitter -> {
            DbxClientV2 dbxClientV2 = DropboxClientFactory.getClient();

            try {
                String oldPath = dataModel.getPathDisplay();
                // Keeps everything up to and including the last slash and appends the new name:
                // "/Photos/a.jpg" has its last "/" at index 7, so substring(0, 8) is "/Photos/"
                // and the new path is "/Photos/b.jpg".
                String newPath = oldPath.substring(0, oldPath.lastIndexOf("/") + 1) + nameRename;
                // A move within the same folder performs the rename; the returned metadata carries
                // the new name and path.
                RelocationResult result = dbxClientV2.files().moveV2(oldPath, newPath);
                if (!emitter.isDisposed()) emitter.onSuccess(result.getMetadata());
            } catch (DbxException e) {
                e.printStackTrace();
                if (!emitter.isDisposed()) emitter.onError(e);
            }
        });
    }

    /**
     * True while one download runs; downloadFile checks it to decide between starting a download
     * and only queuing it.
     */
    public MutableLiveData<Boolean> isDowloading = new MutableLiveData<>(false);

    public boolean isDowloading() {
        if (isDowloading.getValue() == null) {
            return false;
        }
        return isDowloading.getValue();
    }

    /**
     * Pending downloads, with the head started next by checkDowloadFinish.
     */
    public List<FileMetadata> fileDowload = new ArrayList<>();

    public void downloadFile(FileMetadata metadataFileDowload) {
        // The target folder is the named subfolder under the Downloads directory of external
        // storage.
        File folderSave = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + application.getString(R.string.folder_save));
        // destination of the file downloaded
        File file = new File(folderSave, metadataFileDowload.getName());
        // Seconds since the epoch, taken modulo Integer.MAX_VALUE so the cast to int keeps a
        // non-negative id.
        int notificaionId = (int) (new Date().getTime() / 1000 % Integer.MAX_VALUE);
        // check folder
        if (!folderSave.exists()) {
            // If the folder can't be created, or the path exists but is not a directory, a failure
            // notification is shown and nothing is queued.
            if (!folderSave.mkdirs()) {
                NotificaionUtil.getInstance(getApplication()).showNotificationResultFail(notificaionId,
                        true, metadataFileDowload.getName());
                return;
            }
        } else {
            if (!folderSave.isDirectory()) {
                NotificaionUtil.getInstance(getApplication()).showNotificationResultFail(notificaionId, true, metadataFileDowload.getName());
                return;
            }
        }
        // contains uses FileMetadata equality, so asking again for a file already queued adds no
        // duplicate.
        if (!fileDowload.contains(metadataFileDowload)) {
            fileDowload.add(metadataFileDowload);
        }
        // The file stays queued, and checkDowloadFinish starts it when the running download ends.
        if (isDowloading()) {
            //has file dowloading
            return;
        }
        // setValue must run on the main thread, so downloadFile has to be called there.
        isDowloading.setValue(true);
        compositeDisposable.add(getProgressDowload(metadataFileDowload, file, notificaionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Integer>() {
                    // Progress is shown by notifications inside getProgressDowload, so nothing is
                    // needed here.
                    @Override
                    public void onNext(Integer progress) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        NotificaionUtil.getInstance(getApplication()).showNotificationResultFail(notificaionId, true, metadataFileDowload.getName());
                        checkDowloadFinish(metadataFileDowload);
                    }

                    @Override
                    public void onComplete() {
                        // Tells registered observers the local path of the finished file.
                        ObserverUtils.getInstance().notifyObservers(new EvbDowloadSuccess(file.getPath()));
                        // The notification is left at 100 as its final state.
                        NotificaionUtil.getInstance(getApplication()).showNotificaionProgess(notificaionId, true,
                                100, metadataFileDowload.getName());
                        checkDowloadFinish(metadataFileDowload);
                    }
                }));
    }

    /**
     * Removes the finished entry by identity, then starts the head of the queue. Example: with the
     * queue [A, B], when A ends it becomes [B]; downloadFile(B) finds B already queued and
     * isDowloading false, so B starts.
     */
    private void checkDowloadFinish(FileMetadata metadataFileDowload) {
        for (int i = fileDowload.size() - 1; i >= 0; i--) {
            if (fileDowload.get(i) == metadataFileDowload) {
                fileDowload.remove(i);
            }
        }
        // isDowloading is cleared before the next one starts; otherwise downloadFile would return early.
        isDowloading.setValue(false);
        if (!fileDowload.isEmpty()) {
            downloadFile(fileDowload.get(0));
        } else {
            isDowloading.setValue(false);
        }
    }


    private Observable<Integer> getProgressDowload(FileMetadata metadataFileDowload, File file, int notificationId) {
        return Observable.create(emitter -> {
            // The size from metadata is the denominator for progress.
            long lengthFiledowload = metadataFileDowload.getSize();
            // FileOutputStream creates or truncates the target, and try-with-resources closes it
            // on both success and failure.
            try (OutputStream outputStream = new FileOutputStream(file)) {
                // dowload file with outPutStream and getting progress dowload file
                DropboxClientFactory.getClient().files().download(metadataFileDowload.getPathLower(), metadataFileDowload.getRev()).
                        download(outputStream, bytesWritten -> {
                            // progress dowload file
                            int progress = lengthFiledowload > 0 ? (int) (bytesWritten * 100 / lengthFiledowload) : 100;
                            // Completion is signalled from inside the progress callback once
                            // progress reaches 100, and else when download() returns (an empty
                            // file gets no callback).
                            if (progress >= 100) {
                                if (!emitter.isDisposed()) emitter.onComplete();
                            } else {
                                // The multiply comes before the long division so small values are
                                // not lost: 512 bytes of 2048 gives 51200 / 2048 = 25.
                                NotificaionUtil.getInstance(getApplication()).showNotificaionProgess(notificationId, true,
                                        progress, metadataFileDowload.getName());
                            }
                        });
                // After a first onComplete the emitter reports itself disposed, so this guard
                // drops a repeated completion.
                if (!emitter.isDisposed()) emitter.onComplete();
            } catch (Exception e) {
                file.delete(); // a partial file would open instead of downloading again
                NotificaionUtil.getInstance(getApplication()).showNotificationResultFail(notificationId, true, metadataFileDowload.getName());
                if (!emitter.isDisposed()) emitter.onError(e);
            }
        });
    }

    /**
     * Collects a folder's entire listing into one list. An exception thrown by listFolder escapes
     * the lambda, and Single.create turns it into onError.
     */
    private Single<List<Metadata>> getAllFile(String path) {
        return Single.create(emitter -> {
            ListFolderResult result = DropboxClientFactory.getClient().files().listFolder(path);
            List<Metadata> entries = new ArrayList<>(result.getEntries());
            // A large folder comes in pages; the cursor fetches the next one.
            while (result.getHasMore()) {
                result = DropboxClientFactory.getClient().files().listFolderContinue(result.getCursor());
                entries.addAll(result.getEntries());
            }
            // An empty folder yields an empty list, not an error.
            emitter.onSuccess(entries);
        });
    }

    /**
     * Local paths waiting to upload; callers add paths here before calling uploadFile, since an
     * empty queue makes it return at once.
     */
    public List<String> fileUpload = new ArrayList<>();
    // The Dropbox folder each queued local path is to be uploaded to.
    private final Map<String, String> uploadFolders = new HashMap<>();

    public boolean isUploading = false;

    public void uploadFile(String path, EzItemListener<FileMetadata> listenerDone) {
        // Nothing is queued, so there is nothing to start.
        if (fileUpload.isEmpty()) return;
        // Each path keeps the folder it was queued for, even when a later call names another.
        for (String url : fileUpload) if (!uploadFolders.containsKey(url)) uploadFolders.put(url, path);
        // The head of the queue is the file to start.
        final String urlFileLocal = fileUpload.get(0);
        if (!fileUpload.contains(urlFileLocal)) {
            fileUpload.add(urlFileLocal);
        }
        // A plain field, read and written only on the main thread because results are observed
        // there.
        if (isUploading) return;
        isUploading = true;
        fileUpload.add(urlFileLocal);
        File fileLocal = new File(urlFileLocal);
        // The two-argument consumer receives either the metadata or the throwable, and both paths
        // share the cleanup below.
        compositeDisposable.add(getProgressUpload(fileLocal, uploadFolders.get(urlFileLocal)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((fileMetadata, throwable) -> {
            isUploading = false;
            // On failure fileMetadata is null, so the listener is called only for a finished
            // upload.
            if (fileMetadata != null && listenerDone != null) {
                listenerDone.onListener(fileMetadata);
            }
            // Removes every copy of the finished path, matched by equals.
            for (int i = fileUpload.size() - 1; i >= 0; i--) {
                if (fileUpload.get(i).equals(urlFileLocal)) {
                    fileUpload.remove(i);
                }
            }
            // The mapping is dropped so a later upload of the same path takes the folder given at
            // that time.
            uploadFolders.remove(urlFileLocal);
            if (!fileUpload.isEmpty()) {
                // Queued paths already carry their folder in uploadFolders, so this call's path
                // applies only to entries that have none.
                uploadFile(path, listenerDone);
            }
        }));
    }

    private Single<FileMetadata> getProgressUpload(File fileLocal, String path) {
        return Single.create(emitter -> {
            if (fileLocal != null) {
                String fileName = fileLocal.getName();
                // The file length is read before uploading to serve as the progress denominator; 0
                // makes progress 100.
                long lengthFileUpload = fileLocal.length();
                int notificaionId = (int) (new Date().getTime() / 1000 % Integer.MAX_VALUE);
                try (InputStream in = new FileInputStream(fileLocal)) {
                    // Builds the remote path from folder and name, for example "/Docs" and "a.pdf"
                    // give "/Docs/a.pdf". OVERWRITE replaces any file already at that path.
                    FileMetadata metadata = DropboxClientFactory.getClient().files().uploadBuilder(path + "/" + fileName)
                            .withMode(WriteMode.OVERWRITE)
                            .uploadAndFinish(in, bytesWritten -> {
                                int progress = lengthFileUpload > 0 ? (int) (bytesWritten * 100 / lengthFileUpload) : 100;
                                NotificaionUtil.getInstance(getApplication()).showNotificaionProgess(notificaionId, false, progress, fileName);
                            });
                    if (!emitter.isDisposed()) emitter.onSuccess(metadata);
                } catch (Exception e) {
                    // show notification upload fail
                    NotificaionUtil.getInstance(getApplication()).showNotificationResultFail(notificaionId, false, fileName);
                    if (!emitter.isDisposed()) emitter.onError(e);
                }
            }
        });
    }

    public void createFolder(String nameFolder, String pathCurrent, EzItemListener<FolderMetadata> creteaFolderListener) {
        // The new folder's path is the current path, a slash and the name.
        compositeDisposable.add(createFolderV2(pathCurrent + "/" + nameFolder)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                doOnSubscribe(disposable -> isLoading.postValue(true)).doFinally(() -> isLoading.postValue(false)).
                subscribe(folder -> {
                    // Only success reaches the listener; on error the trace is printed and the
                    // listener is not called.
                    if (creteaFolderListener != null) creteaFolderListener.onListener(folder);
                }, Throwable::printStackTrace));
    }

    private Single<FolderMetadata> createFolderV2(String path) {
        return Single.create(emitter -> {
            try {
                DbxUserFilesRequests dbxUserFilesRequests = DropboxClientFactory.getClient().files();
                CreateFolderResult result = dbxUserFilesRequests.createFolderV2(path);
                // The metadata of the created folder is passed on; any exception, including
                // DbxException, becomes onError.
                emitter.onSuccess(result.getMetadata());
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }
}
