/*
 * Backs a cloud-drive file screen and exposes its state through LiveData. It lists a folder,
 * creates folders, renames and deletes items, and runs one download queue and one upload queue.
 * Each request builds a Retrofit service, runs on the io scheduler and delivers on the main
 * thread. There lstFiles is edited in place and then set again so observers refresh. Downloads
 * write under the public Downloads folder and report progress and results through notifications,
 * and checkDowloadFinish starts the next queued item. Uploads read the whole local file into
 * memory and send it, and checkUploadFinish moves the queue on; listedFolderId decides whether a
 * finished upload joins the shown list.
 */
package com.weldator.filecloudmanage.cloud.oneDrive;

import android.app.Application;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.weldator.baseproject.viewmodel.BaseViewModel;
import com.weldator.filecloudmanage.R;
import com.weldator.filecloudmanage.cloud.oneDrive.api.APICommon;
import com.weldator.filecloudmanage.cloud.oneDrive.api.OneDriveRequest;
import com.weldator.filecloudmanage.cloud.oneDrive.api.RetrofitUtils;
import com.weldator.filecloudmanage.cloud.oneDrive.api.model.FileModel;
import com.weldator.filecloudmanage.cloud.oneDrive.api.request.CreateFolderRequest;
import com.weldator.filecloudmanage.cloud.oneDrive.api.request.RenameFileRequest;
import com.weldator.filecloudmanage.cloud.oneDrive.api.response.BaseResponse;
import com.weldator.filecloudmanage.listener.ObserverUtils;
import com.weldator.filecloudmanage.listener.eventModel.EvbDowloadSuccess;
import com.weldator.filecloudmanage.utlis.NotificaionUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.io.FilenameUtils;

public class OneDriveViewmodel extends BaseViewModel {
    /**
     * Set to true on subscribe and to false in doFinally for listing, create, rename and delete;
     * postValue lets either thread set it.
     */
    public MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);
    // Starts empty, so a new folder or upload after a failed first listing has a list to join.
    public MutableLiveData<List<FileModel>> lstFiles = new MutableLiveData<>(new ArrayList<>());
    // The folder id (null for root) whose entries lstFiles holds.
    private String listedFolderId;
    private Application application;
    /**
     * Download queue. Its head is the item in progress, and later items wait for
     * checkDowloadFinish.
     */
    public List<FileModel> fileDowload = new ArrayList<>();
    /**
     * Upload queue of local paths whose head is in progress; a path can appear more than once
     * until its finish removes every copy.
     */
    public List<String> fileUpload = new ArrayList<>();
    // The folder id (null for root) each queued local path is to be uploaded to.
    private final Map<String, String> uploadFolders = new HashMap<>();
    /**
     * True while one download request or file write is running; downloadFile only queues items
     * while it is set.
     */
    public MutableLiveData<Boolean> isDowloading = new MutableLiveData<>(false);
    /**
     * True from the start of one read-and-send until checkUploadFinish, which sets it again if
     * more paths wait.
     */
    public boolean isUploading ;
    /**
     * Only the file-write chain and the read-and-upload chain are added here, so those are what
     * onCleared disposes.
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();
    public OneDriveViewmodel(@NonNull Application application) {
        super(application);
        this.application = application;
    }

    @Override
    protected void onCleared() {
        // clear disposes the held chains and leaves the container usable.
        compositeDisposable.clear();
        super.onCleared();
    }

    /**
     * A null LiveData value counts as not downloading.
     */
    public boolean isDowloading() {
        if (isDowloading.getValue() == null) {
            return false;
        }
        return isDowloading.getValue();
    }

    /**
     * Replaces lstFiles with the root listing and marks listedFolderId as root. A null body sends
     * the HTTP message to the listener, and a thrown error sends its message; either way the list
     * stays unchanged.
     */
    public void getListFileRoot(BaseResponse.OnAuthErrorListener listener) {
        RetrofitUtils.create(APICommon.BASE_URL,
                OneDriveRequest.class).getListFileRoot()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    isLoading.postValue(true);
                })
                .doFinally(() -> {
                    isLoading.postValue(false);
                })
                .subscribe(fileModelBaseResponse -> {
                    if (fileModelBaseResponse.body() != null) {
                        lstFiles.setValue(fileModelBaseResponse.body().result);
                        // Set only on success, so after a failed request the id still matches the
                        // list on screen.
                        listedFolderId = null;
                    } else listener.error(fileModelBaseResponse.message());
                }, throwable -> {
                    listener.error(throwable.getMessage());
                });
    }

    public void getListFileInFolder(String idFolder,BaseResponse.OnAuthErrorListener listener) {
        // A null id means the root, so the root endpoint is used instead.
        if (idFolder == null) {
            getListFileRoot(listener);
            return;
        }
        RetrofitUtils.create(APICommon.BASE_URL, OneDriveRequest.class)
                .getListFileInFolder(idFolder)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    isLoading.postValue(true);
                })
                .doFinally(() -> {
                    isLoading.postValue(false);
                })
                .subscribe(fileModelBaseResponse -> {
                    if (fileModelBaseResponse.body() != null) {
                        lstFiles.setValue(fileModelBaseResponse.body().result);
                        // Recorded only with a successful listing, which keeps it paired with the
                        // list that lstFiles holds.
                        listedFolderId = idFolder;
                    } else listener.error(fileModelBaseResponse.message());
                }, throwable -> {
                    listener.error(throwable.getMessage());
                });

    }

    public void downloadFile(FileModel fileModel) {
        // Target is <external storage>/Download/<folder_save>/; getName drops any path in the
        // cloud name, so "a/b.txt" is saved as "b.txt".
        File folderSave = new File(Environment.getExternalStorageDirectory()+File.separator+
                Environment.DIRECTORY_DOWNLOADS  + File.separator + this.application.getString(R.string.folder_save));
        File fileOut = new File(folderSave,FilenameUtils.getName(fileModel.name));

        // Current time in seconds, reduced modulo Integer.MAX_VALUE so the cast to int keeps a
        // non-negative value; the id ties progress and result notifications together.
        int idNotification = (int) (new Date().getTime() /1000 % Integer.MAX_VALUE);
        // The folder must exist as a directory. If it can't be created, or a plain file has that
        // name, a fail notification shows and the item is not queued.
        if(!folderSave.exists()){
            if(!folderSave.mkdirs()){
                NotificaionUtil.getInstance(getApplication())
                        .showNotificationResultFail(idNotification,true,fileModel.name);
                return;
            }
        }else if(!folderSave.isDirectory()){
            NotificaionUtil.getInstance(getApplication())
                    .showNotificationResultFail(idNotification,true,fileModel.name);
            return;
        }
        // contains uses equals, so a model already in the queue is not added again.
        if(!fileDowload.contains(fileModel)){
            fileDowload.add(fileModel);
        }
        // While another download runs, this item only waits in the queue and checkDowloadFinish
        // starts it later.
        if(this.isDowloading()){
            return;
        }
        // Set on the calling thread before the request, so a second call made at once only queues.
        isDowloading.setValue(true);
        RetrofitUtils.create(APICommon.BASE_URL,
                OneDriveRequest.class)
                .downloadFile(fileModel.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(inputStreamResponse -> {
                    // The response stream arrives on the main thread; writeFile copies it on the
                    // io scheduler.
                    writeFile(fileModel,fileOut,inputStreamResponse.body().byteStream(),idNotification);
                },throwable -> {
                    NotificaionUtil.getInstance(getApplication())
                            .showNotificationResultFail(idNotification,true,fileModel.name);
                    // A failed request still ends this item and starts the next, so the queue does
                    // not stall.
                    checkDowloadFinish(fileModel);
                });

    }

    /**
     * Copies the stream to fileOut and keeps the work in compositeDisposable. Progress goes to a
     * notification, not to the observer. Success or failure each end the item and start the next.
     */
    public void writeFile(FileModel fileModel,File fileOut,InputStream inputStream,int idNotification) {
        compositeDisposable.add(getProgressDowload(fileModel,fileOut,inputStream,idNotification)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(@NonNull Integer integer) {
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        fileOut.delete(); // a partial file would open instead of downloading again
                        NotificaionUtil.getInstance(getApplication())
                                .showNotificationResultFail(idNotification,true,fileModel.name);
                        checkDowloadFinish(fileModel);
                    }

                    @Override
                    public void onComplete() {
                        // Observers receive the saved path, so they can open or refresh the file.
                        ObserverUtils.getInstance().notifyObservers(new EvbDowloadSuccess(fileOut.getPath()));
                        checkDowloadFinish(fileModel);
                    }
                }));
    }

    /**
     * Removes every entry that is this same object (identity, not equals). Iterating backwards
     * keeps the indexes valid while removing. It then clears the flag and starts the new head,
     * which sets it again.
     */
    private void checkDowloadFinish(FileModel fileModel) {
        for(int i = fileDowload.size()-1;i>=0;i--){
            if(fileDowload.get(i)==fileModel){
                fileDowload.remove(i);
            }
        }
        if(!fileDowload.isEmpty()){
            // Going back through downloadFile repeats the folder checks and picks a fresh
            // notification id; it only queues while the flag is set.
            isDowloading.setValue(false);
            downloadFile(fileDowload.get(0));
        }else {
            isDowloading.setValue(false);
        }
    }

    /**
     * Emits no values. Each 1024-byte chunk updates the progress notification directly. Completion
     * or the IOException is passed on only if the subscriber is still attached, and both streams
     * are closed in finally.
     */
    private Observable<Integer> getProgressDowload(FileModel fileModel,File fileOut,InputStream inputStream,int idNotification) {
        return Observable.create(emitter -> {
            OutputStream outputStream = null;
            long totalFileSize = fileModel.size;
            long fileSizeDownload = 0;
            try {
                outputStream = new FileOutputStream(fileOut);
                byte[] fileReader = new byte[1024];
                int read;
                while ((read = inputStream.read(fileReader)) != -1) {
                    outputStream.write(fileReader, 0, read);
                    fileSizeDownload += read;
                    // Progress is bytes * 100 / size. For a 250,000-byte file, 125,000 bytes
                    // read gives 50. Math.max avoids dividing by zero.
                    int progress = (int) (fileSizeDownload * 100 / Math.max(1, totalFileSize));
                    NotificaionUtil.getInstance(getApplication())
                            .showNotificaionProgess(idNotification,true,progress,fileModel.name);
                }
                // Flushes before signalling completion, so data buffered by the stream is written
                // first.
                outputStream.flush();
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            } finally {
                try {
                    // The response stream is closed even when writing fails.
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (!emitter.isDisposed()) {
                            emitter.onError(e);
                        }
                    }
                }
            }

        });
    }

    /**
     * Starts the upload at the head of fileUpload, so callers fill the queue first. It does
     * nothing when the queue is empty or an upload is already running. Each path goes to the
     * folder it was queued for.
     */
    public void uploadFile(String idFolder) {
        if(this.fileUpload.isEmpty())return;
        // Only paths without an entry get a folder, so a path queued earlier keeps its first
        // folder even if this is called again with another id.
        for (String path : fileUpload) if (!uploadFolders.containsKey(path)) uploadFolders.put(path, idFolder);
        String urlFileLocal = this.fileUpload.get(0);
        if(!this.fileUpload.contains(urlFileLocal)){
            this.fileUpload.add(urlFileLocal);
        }
        if(isUploading){
            return;
        }
        isUploading = true;
        // The head now appears twice; checkUploadFinish removes every equal entry, so it is still
        // read and sent once.
        fileUpload.add(urlFileLocal);
        // Uses the folder recorded for this path, which can differ from the idFolder passed in.
        readFile(urlFileLocal,uploadFolders.get(urlFileLocal));
    }

    /**
     * Reads the local file into a request body and sends it to idFolder ("root" when null) under
     * the file's own name. On success it shows a 100% notification and then moves the queue on.
     */
    public void readFile(String urlFileLocal,String idFolder) {
        final File fileLocal = new File(urlFileLocal);
        // Seconds since the epoch, derived the same way as in downloadFile, so it fits an int.
        int idNotification = (int) (new Date().getTime() /1000 % Integer.MAX_VALUE);
        // A file that can't be read ends as a refused upload does: fail notification, next in queue.
        Consumer<Throwable> uploadFailed = throwable -> {
            NotificaionUtil.getInstance(getApplication())
                    .showNotificationResultFail(idNotification,false,fileLocal.getName());
            checkUploadFinish(urlFileLocal,idFolder);
        };
        // The read runs on io; the upload request is started from the main thread once the body is
        // ready.
        compositeDisposable.add(getProgressUpload(fileLocal,idNotification)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(requestBody -> {
                    RetrofitUtils.create(APICommon.BASE_URL,
                            OneDriveRequest.class)
                            .uploadFile(idFolder == null ? "root" : idFolder, fileLocal.getName(), requestBody)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(baseResponse -> {
                                // A null body is turned into an error so it follows the
                                // uploadFailed path.
                                if (baseResponse.body() == null) throw new IOException(baseResponse.message());
                                // Only a listing of the folder the file went to shows it.
                                if (Objects.equals(listedFolderId, idFolder)) {
                                    List<FileModel> fileModels = lstFiles.getValue();
                                    // The new item is appended at the end, while createSubFolder
                                    // inserts at the front.
                                    fileModels.add(baseResponse.body());
                                    lstFiles.setValue(fileModels);
                                }
                                NotificaionUtil.getInstance(getApplication())
                                        .showNotificaionProgess(idNotification,false,100,fileLocal.getName());
                                checkUploadFinish(urlFileLocal,idFolder);
                            }, uploadFailed);
                }, uploadFailed));
    }

    /**
     * Clears the flag, removes every entry equal to this path, then continues with the next head
     * in the folder it was queued for, setting the flag again for it.
     */
    private void checkUploadFinish(String urlFileLocal,String idFolder) {
        // Cleared first, so a later uploadFile call could start the next path if the queue ends up
        // empty.
        isUploading = false;
        for(int i=fileUpload.size()-1;i>=0;i--){
            if(fileUpload.get(i).equals(urlFileLocal)){
                fileUpload.remove(i);
            }
        }
        // Dropping the entry lets the same path be queued later for a different folder.
        uploadFolders.remove(urlFileLocal);
        if(!this.fileUpload.isEmpty()){
            isUploading = true;
            this.readFile(this.fileUpload.get(0),uploadFolders.get(this.fileUpload.get(0)));
        }
    }

    /**
     * Reads the whole file into one array sized by available(). It updates the notification while
     * under 100% and emits the body as a generic binary type.
     */
    private Single<RequestBody> getProgressUpload(File fileLocal,int idNotification) {
        return Single.create(emitter -> {
            RequestBody requestBody = null;
            byte[] buf;
            InputStream in = null;
            int read = 0;
            long totalFileSize = fileLocal.length();
            long fileSizeUpload = 0;
            int progress = 0;
            try {
                in = new FileInputStream(fileLocal);
                buf = new byte[in.available()];
                // Loops until the array is full or read returns -1.
                while (read != -1 && fileSizeUpload < buf.length) {
                    read = in.read(buf, (int) fileSizeUpload, buf.length - (int) fileSizeUpload);
                    fileSizeUpload += read;
                     // Progress is bytes / (size / 100): for 250,000 bytes with 125,000 read it is
                     // 125,000 / 2,500 = 50. Files under 100 bytes divide by 1, so progress equals
                     // the bytes read.
                     progress = (int) (fileSizeUpload / Math.max(1, totalFileSize / 100));
                     // Only values under 100 are shown here; readFile posts the 100% notification
                     // after the server accepts the file.
                     if(progress<100){
                         NotificaionUtil.getInstance(getApplication())
                                 .showNotificaionProgess(idNotification,false,progress,fileLocal.getName());
                     }
                }
                 requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), buf);
                 
            } catch (IOException e) {
                e.printStackTrace();
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            } finally {
                if (in != null) {
                    in.close();
                }
            }

            if (!emitter.isDisposed()) {
                emitter.onSuccess(requestBody);
            }

        });
    }

    /**
     * Creates foldername under id ("root" when null). On success the returned item goes to index 0
     * of lstFiles so it appears first; failures go to the listener as in the listing calls.
     */
    public void createSubFolder(String id, String foldername,BaseResponse.OnAuthErrorListener listener) {
        RetrofitUtils.create(APICommon.BASE_URL,
                OneDriveRequest.class)
                .createFolder(id == null ? "root" : id,
                        new CreateFolderRequest(foldername))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    isLoading.postValue(true);
                })
                .doFinally(() -> {
                    isLoading.postValue(false);
                })
                .subscribe(fileModelBaseResponse -> {
                    if(fileModelBaseResponse.body()!=null){
                        List<FileModel> fileModels = lstFiles.getValue();
                        // Edits the current list in place and sets it again, so observers get the
                        // same list object with the new entry.
                        fileModels.add(0, fileModelBaseResponse.body());
                        lstFiles.setValue(fileModels);
                    }else {
                        listener.error(fileModelBaseResponse.message());
                    }

                }, throwable -> {
                    listener.error(throwable.getMessage());
                });

    }

    public void renameFile(FileModel fileModel, String name,BaseResponse.OnAuthListener listener) {
        // Keeps the original extension, so renaming "notes.txt" to "draft" sends "draft.txt";
        // a folder or a file without one gets the name alone.
        String endFile = FilenameUtils.getExtension(fileModel.name);
        RetrofitUtils.create(APICommon.BASE_URL,
                OneDriveRequest.class)
                .renameFile(fileModel.id, new RenameFileRequest(endFile.isEmpty() ? name : name + "." + endFile))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    isLoading.postValue(true);
                })
                .doFinally(() -> {
                    isLoading.postValue(false);
                })
                .subscribe(fileModelResponse -> {
                    FileModel model = fileModelResponse.body();
                    if(model!=null){
                        List<FileModel> fileModels = lstFiles.getValue();
                        // Matches by id and changes only the name in place, stopping at the first
                        // match. If no entry has that id, the list is left as it was and success
                        // is still reported.
                        for(FileModel item : fileModels){
                            if(item.id.equals(model.id)){
                                item.name = model.name;
                                break;
                            }
                        }
                        lstFiles.setValue(fileModels);
                        // The listener gets the HTTP status code of the rename response.
                        listener.success(fileModelResponse.code());
                    }else{
                        listener.error(fileModelResponse.message());
                    }

                }, throwable -> {
                    listener.error(throwable.getMessage());
                });
    }

    /**
     * Deletes by id. Only status 204 counts as success; any other status, including other 2xx
     * codes, goes to listener.error with the response message.
     */
    public void deleteFile(String id,BaseResponse.OnAuthListener listener) {
        RetrofitUtils.create(APICommon.BASE_URL,
                OneDriveRequest.class)
                .deleteFile(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                doOnSubscribe(disposable -> {
                    isLoading.postValue(true);
                })
                .doFinally(() -> {
                    isLoading.postValue(false);
                })
                .subscribe(voidResponse -> {
                    if(voidResponse.code()==204){
                        List<FileModel> fileModels = lstFiles.getValue();
                        // Scans from the end and removes only the first matching entry it meets,
                        // then sets the list again so observers refresh.
                        for(int i=fileModels.size()-1;i>=0;i--){
                            FileModel item = fileModels.get(i);
                            if(item.id.equals(id)){
                                fileModels.remove(i);
                                break;
                            }
                        }
                        lstFiles.setValue(fileModels);
                        listener.success(voidResponse.code());
                    }else {
                        listener.error(voidResponse.message());
                    }

                }, throwable -> {
                    listener.error(throwable.getMessage());
                });


    }
}
