/*
 * Wraps one Drive client for listing a folder, deleting, renaming, downloading, creating folders
 * and uploading. Static maps link Drive's native Google document types, Office export types and
 * upload type labels. init must run before getInstance returns anything but null, and the first
 * Drive passed is the one kept. Native Google documents are downloaded through an export to an
 * Office format. getMineTypedowload picks the target type, and getExtensionFiledowload gives the
 * matching suffix for the saved file.
 */
package com.weldator.filecloudmanage.cloud.googleDrive;

import android.text.TextUtils;

import com.weldator.baseproject.listener.EzItemListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wraps a Drive client. Listing blocks the caller; the other operations return Tasks that run on a
 * shared pool, whose idle threads end after a minute.
 */
public class DriveServiceHelper {

    private final Drive driveService;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private static DriveServiceHelper instance;
    /**
     * MIME types Drive gives its own documents and folders; such documents are downloaded through
     * export rather than as stored bytes.
     */
    public static String TYPE_GOOGLE_DOCS = "application/vnd.google-apps.document";
    public static String TYPE_GOOGLE_DRIVE_FOLDER = "application/vnd.google-apps.folder";
    public static String TYPE_GOOGLE_SLIDES = "application/vnd.google-apps.presentation";
    public static String TYPE_GOOGLE_SHEETS = "application/vnd.google-apps.spreadsheet";
    /**
     * Target MIME types used for exports and for uploads.
     */
    public static String EXPORT_TYPE_HTML = "text/html";
    public static String EXPORT_TYPE_PLAIN_TEXT = "text/plain";
    public static String EXPORT_TYPE_OPEN_OFFICE_DOC = "application/vnd.oasis.opendocument.text";
    public static String EXPORT_TYPE_MS_WORD_DOCUMENT = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public static String EXPORT_TYPE_PDF = "application/pdf";
    public static String EXPORT_TYPE_MS_EXCEL = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public static String EXPORT_TYPE_OPEN_OFFICE_SHEET = "application/x-vnd.oasis.opendocument.spreadsheet";
    public static String EXPORT_TYPE_CSV = "text/csv";
    public static String EXPORT_TYPE_MS_POWER_POINT = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    public static String EXPORT_TYPE_OPEN_OFFICE_PRESENTATION = "application/vnd.oasis.opendocument.presentation";
    public static String EXPORT_TYPE_JSON = "application/vnd.google-apps.script+json";

    /**
     * Later calls return the first instance and ignore their argument.
     */
    public static DriveServiceHelper init(Drive driveService) {
        if (instance == null) {
            instance = new DriveServiceHelper(driveService);
        }
        return instance;
    }

    /**
     * Null until init has run.
     */
    public static DriveServiceHelper getInstance() {
        return instance;
    }

    private DriveServiceHelper(Drive driveService) {
        this.driveService = driveService;
    }

    /**
     * Gets a list of Files, every page of it. A failed request throws.
     */
    public List<File> getListFileById(File parentFolder) throws IOException {
        List<File> listResult = new ArrayList<>();
        try {
            Drive.Files.List request = driveService.files().list();
            // Drive accepts the alias root for the top folder of My Drive.
            String parentId = "root";
            if (parentFolder != null) {
                parentId = parentFolder.getId();
            }
            // Lists direct children of the folder only, leaving out trashed entries.
            request.setQ(String.format("'%s' in parents and trashed=false", parentId));
            // nextPageToken must be among the requested fields, or no token comes back and the
            // loop stops after the first page.
            request.setFields("nextPageToken, files(id, name, createdTime, mimeType, size)");
            do {
                FileList fileList = request.execute();
                listResult.addAll(fileList.getFiles());
                // The last page has no token, so the null set here ends the loop.
                request.setPageToken(fileList.getNextPageToken());
            } while (request.getPageToken() != null);
        } catch (IOException e) {
            System.out.println("An error occurred: " + e);
            throw e;
        }
        return listResult;
    }

    public Task<Drive.Files.Delete> deleteFile(String idFile) {
        // The pool gives each call a thread, so calls run in parallel rather than queued.
        return Tasks.call(executor, () -> {
            Drive.Files.Delete result = driveService.files().delete(idFile);
            result.execute();
            return result;
        });
    }

    /**
     * Only the name is set on the request body, so the update leaves the file's other metadata as
     * it is.
     */
    public Task<Drive.Files.Update> renameFile(File file, String name) {
        return Tasks.call(executor, () -> {
            File fileDrive = new File();
            fileDrive.setName(name);
            Drive.Files.Update result = driveService.files().update(file.getId(), fileDrive);
            result.execute();
            return result;
        });
    }

    /**
     * Writes into savedFile, creating or truncating it, and the stream is closed on success and on
     * failure. Progress is reported as a percentage, e.g. 0.25 becomes 25.0. It is reported only
     * while in progress, so the caller reports completion itself.
     */
    public Task<Void> downloadFile(final java.io.File savedFile, File file, EzItemListener<Double> downloadListener) {
        return Tasks.call(executor, () -> {
            try (OutputStream os = new FileOutputStream(savedFile)) {
                // A non-empty type means a native Google document, which is exported; anything
                // else is fetched as stored bytes through get.
                String mine = getMineTypedowload(file);
                if (!TextUtils.isEmpty(mine)) {
                    Drive.Files.Export result = driveService.files().export(file.getId(), mine);
                    result.getMediaHttpDownloader().setProgressListener(downloader -> {
                        switch (downloader.getDownloadState()) {
                            case MEDIA_IN_PROGRESS:
                                if (downloadListener != null) {
                                    downloadListener.onListener(downloader.getProgress() * 100);
                                }
                                break;
                            default:
                                break;
                        }
                    }).setChunkSize(1000000);
                    result.executeMediaAndDownloadTo(os);
                } else {
                    Drive.Files.Get result = driveService.files().get(file.getId());
                    result.getMediaHttpDownloader().setProgressListener(downloader -> {
                        switch (downloader.getDownloadState()) {
                            case MEDIA_IN_PROGRESS:
                                if (downloadListener != null) {
                                    downloadListener.onListener(downloader.getProgress() * 100);
                                }
                                break;
                            default:
                                break;
                        }
                    }).setChunkSize(1000000);
                    result.executeMediaAndDownloadTo(os);
                }
            }
            return null;
        });
    }

    /**
     * A null idParent puts the folder in root; a folder is created as a file with the folder MIME
     * type.
     */
    public Task<File> createFolder(final String name, final String idParent) {
        return Tasks.call(executor, () -> {
            List<String> roots;
            if (idParent == null) {
                roots = Collections.singletonList("root");
            } else {
                roots = Collections.singletonList(idParent);
            }
            File metadata = new File()
                    .setParents(roots)
                    .setMimeType(TYPE_GOOGLE_DRIVE_FOLDER)
                    .setName(name);

            File googleFile = driveService.files().create(metadata).execute();
            // Turns an empty response into a failed Task rather than a successful one carrying
            // null.
            if (googleFile == null) {
                throw new IOException("Null result when requesting file creation.");
            }
            return googleFile;
        });
    }

    /**
     * The Drive name is the local file name. mineType serves as both the metadata type and the
     * content type, and it is empty when getMineTypeUpload did not know the label.
     */
    public Task<File> uploadFile(final java.io.File localFile, String mineType, String parrentId, EzItemListener<Double> listener) {
        return Tasks.call(executor, () -> {
            List<String> roots;
            if (parrentId == null) {
                roots = Collections.singletonList("root");
            } else {
                roots = Collections.singletonList(parrentId);
            }
            File metadata = new File()
                    .setParents(roots)
                    .setMimeType(mineType)
                    .setName(localFile.getName());

            FileContent fileContent = new FileContent(mineType, localFile);
            Drive.Files.Create request = driveService.files().create(metadata, fileContent);
            request.getMediaHttpUploader().setProgressListener(uploader -> {
                switch (uploader.getUploadState()) {
                    case MEDIA_IN_PROGRESS:
                        if (listener != null) {
                            listener.onListener(uploader.getProgress() * 100);
                        }
                        break;
                    default:
                        break;
                }
            }).setChunkSize(524288);
            return request.execute();
        });
    }

    /**
     * Picks the export type for native Google documents: Docs to Word, Slides to PowerPoint,
     * Sheets to Excel. A null file or any other type gives an empty string, which downloadFile
     * takes to mean a plain download.
     */
    public static String getMineTypedowload(File file) {
        if (file == null) {
            return "";
        }
        if (file.getMimeType().equals(TYPE_GOOGLE_DOCS)) {
            return EXPORT_TYPE_MS_WORD_DOCUMENT;
        } else if (file.getMimeType().equals(TYPE_GOOGLE_SLIDES)) {
            return EXPORT_TYPE_MS_POWER_POINT;
        } else if (file.getMimeType().equals(TYPE_GOOGLE_SHEETS)) {
            return EXPORT_TYPE_MS_EXCEL;
        }
        return "";
    }

    /**
     * Suffix matching the format getMineTypedowload exports to, appended to the saved file name;
     * empty for every other type.
     */
    public static String getExtensionFiledowload(File f) {
        if (f == null) {
            return "";
        }
        if (f.getMimeType().equals(TYPE_GOOGLE_DOCS)) {
            return ".docx";
        } else if (f.getMimeType().equals(TYPE_GOOGLE_SLIDES)) {
            return ".pptx";
        } else if (f.getMimeType().equals(TYPE_GOOGLE_SHEETS)) {
            return ".xlsx";
        }
        return "";
    }

    /**
     * Maps a type label such as "word" or "pdf" to its MIME type; a null, empty or unknown label
     * gives an empty string.
     */
    public static String getMineTypeUpload(String fileType) {
        if (TextUtils.isEmpty(fileType)) {
            return "";
        }
        if (fileType.equals("excel")) {
            return EXPORT_TYPE_MS_EXCEL;
        }
        if (fileType.equals("powerpoint")) {
            return EXPORT_TYPE_MS_POWER_POINT;
        }
        if (fileType.equals("word")) {
            return EXPORT_TYPE_MS_WORD_DOCUMENT;
        }
        if (fileType.equals("pdf")) {
            return EXPORT_TYPE_PDF;
        }
        if (fileType.equals("html")) {
            return EXPORT_TYPE_HTML;
        }
        if (fileType.equals("text")) {
            return EXPORT_TYPE_PLAIN_TEXT;
        }
        return "";
    }
}
