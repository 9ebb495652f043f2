package com.weldator.filecloudmanage.utlis;

import android.content.Context;
import android.text.TextUtils;

import com.weldator.baseproject.extensions.FileExtensionsKt;
import com.weldator.filecloudmanage.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

/**
 * File types of local files by their extension. Documents are typed by Toolbox; this adds html,
 * apk, image, video and audio. Unlike Toolbox, the extension is matched in any case.
 */
public class FileUtils {
    public static final String APK = "apk";
    public static final String IMAGE = "image";
    public static final String VIDEO = "video";
    public static final String AUDIO = "audio";

    public static final String[] htmlFileExtension = new String[]{".html", ".htm"};
    public static final String[] apkFileExtension = new String[]{".apk"};
    public static final String[] imageFileExtension = new String[]{".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".heic", ".heif"};
    public static final String[] videoFileExtension = new String[]{".mp4", ".mkv", ".3gp", ".webm", ".avi", ".mov", ".m4v", ".flv", ".wmv", ".ts"};
    public static final String[] audioFileExtension = new String[]{".mp3", ".wav", ".m4a", ".aac", ".ogg", ".oga", ".opus", ".flac", ".amr", ".wma", ".mid", ".midi"};

    /**
     * The dotted document extensions the local file picker lists: Toolbox's five groups and html.
     */
    public static final String[] fileExtension = join(Toolbox.excelFileExtension, Toolbox.wordlFileExtension,
            Toolbox.txtFileExtension, Toolbox.powerpointFileExtension, Toolbox.pdfFileExtension, htmlFileExtension);

    private static String[] join(String[]... groups) {
        List<String> all = new ArrayList<>();
        for (String[] group : groups) {
            all.addAll(Arrays.asList(group));
        }
        return all.toArray(new String[0]);
    }

    /**
     * The extension with its dot, in lower case: "/a/B.PDF" gives ".pdf", a name without one gives ".".
     */
    private static String dottedExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return ".";
        }
        return "." + FilenameUtils.getExtension(path).toLowerCase(Locale.ROOT);
    }

    private static boolean hasExtension(String path, String[] extensions) {
        return Arrays.asList(extensions).contains(dottedExtension(path));
    }

    /**
     * One of Toolbox's document types ("pdf", "text", "word", "excel", "powerpoint"), "html", "apk",
     * "image", "video" or "audio"; "" for anything else.
     */
    public static String getFileType(String path) {
        String extension = dottedExtension(path);
        String type = Toolbox.getFileType(extension);
        if (!type.isEmpty()) {
            return type;
        }
        if (hasExtension(path, htmlFileExtension)) {
            return Toolbox.HTML;
        } else if (hasExtension(path, apkFileExtension)) {
            return APK;
        } else if (hasExtension(path, imageFileExtension)) {
            return IMAGE;
        } else if (hasExtension(path, videoFileExtension)) {
            return VIDEO;
        } else if (hasExtension(path, audioFileExtension)) {
            return AUDIO;
        }
        return "";
    }

    public static boolean isFileImage(String path) {
        return hasExtension(path, imageFileExtension);
    }

    public static boolean isFileVideo(String path) {
        return hasExtension(path, videoFileExtension);
    }

    public static boolean isFileImageVideo(String path) {
        return isFileImage(path) || isFileVideo(path);
    }

    /**
     * The icon for a file name: Toolbox's document icons, a type icon for apk, audio, image and
     * video, and the plain file icon for the rest.
     */
    public static int getIconResId(String name) {
        String type = getFileType(name);
        switch (type) {
            case Toolbox.HTML:
                return R.drawable.ic_html2;
            case APK:
                return R.drawable.ic_apk_folder;
            case IMAGE:
                return R.drawable.ic_picture;
            case VIDEO:
                return R.drawable.ic_video;
            case AUDIO:
                return R.drawable.ic_music_folder;
            default:
                int res = Toolbox.getResourceWithDocumentType(dottedExtension(name));
                return res != 0 ? res : R.drawable.bg_icon_file;
        }
    }

    /**
     * Opens the file in the app the system picks for its type.
     */
    public static void openFile(Context context, File file) {
        FileExtensionsKt.openFile(file, context);
    }
}
