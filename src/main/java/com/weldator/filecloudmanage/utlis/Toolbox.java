/*
 * Classifies files into a small set of type labels and picks drawable icons and size text for
 * them. Local files are classified by the extension of their name, Drive files by exact MIME type.
 * Each icon method first maps its input to a label, then maps the label to a drawable, returning 0
 * when there is no match. getFileLength is separate and turns a byte count into text with a binary
 * unit.
 */
package com.weldator.filecloudmanage.utlis;

import android.text.TextUtils;

import com.weldator.filecloudmanage.R;

import java.math.BigDecimal;
import java.util.Arrays;

import org.apache.commons.io.FilenameUtils;

public class Toolbox {
    public static final String PDF = "pdf";
    public static final String TXT = "text";
    public static final String EXCEL = "excel";
    public static final String WORD = "word";
    public static final String POWERPOINT = "powerpoint";
    public static final String HTML = "html";
    public static final String FOLDER = "folder";

    /**
     * Extensions are stored with their leading dot because getFileType prefixes a dot before
     * comparing, and matching is case-sensitive.
     */
    public static final String[] excelFileExtension = new String[]{".csv", ".xlsx", ".xls", ".xlt", ".xlsm", ".xltm", ".xltx"};
    public static final String[] wordlFileExtension = new String[]{".doc", ".docx", ".dot", ".dotx", ".dotm"};
    public static final String[] txtFileExtension = new String[]{".txt"};
    public static final String[] powerpointFileExtension = new String[]{".pot", ".pptm", ".potx", ".potm", ".ppt", ".pptx"};
    public static final String[] pdfFileExtension = new String[]{".pdf"};

    //driver
    public static final String[] driverMinePdf = new String[]{"application/pdf"};
    /**
     * Drive lists are matched against the whole MIME string, so parameters or different case give
     * no match. text/csv sits in the Excel list, so a CSV file from Drive is labelled EXCEL.
     */
    public static final String[] driverMineText = new String[]{"text/plain", "application/vnd.google-apps.script+json"};
    public static final String[] driverMineWord = new String[]{"application/vnd.google-apps.document", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/rtf", "application/vnd.oasis.opendocument.text"};
    public static final String[] driverMinePowerPoint = new String[]{"application/vnd.google-apps.presentation", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/vnd.oasis.opendocument.presentation"};
    public static final String[] driverMineExcel = new String[]{"application/vnd.google-apps.spreadsheet", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/x-vnd.oasis.opendocument.spreadsheet", "text/csv", "text/tab-separated-values"};
    public static final String[] driverMineFolder = new String[]{"application/vnd.google-apps.folder"};


    public static int getResourceWithDocumentType(String name) {
        // An empty or null name returns 0, as does any name whose type has no branch below, such
        // as an image file.
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        String type = getFileType(name);
        int res = 0;
        if (type.equals(PDF)) {
            res = R.drawable.ic_pdf;
        } else if (type.equals(TXT)) {
            res = R.drawable.ic_txt;
        } else if (type.equals(EXCEL)) {
            res = R.drawable.ic_xls;
        } else if (type.equals(WORD)) {
            res = R.drawable.ic_docx;
        } else if (type.equals(POWERPOINT)) {
            res = R.drawable.ic_ppt;
        } else if (type.equals(HTML)) {
            res = R.drawable.ic_html2;
        }
        return res;
    }

    /**
     * lấy loại file local theo đuôi tên file
     */
    public static String getFileType(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return "";
        }
        // getExtension takes the text after the last dot, so report.final.xlsx gives xlsx, then
        // .xlsx, then EXCEL. A name with no dot gives an empty extension, the lone dot matches
        // nothing and the result is the empty string. Report.PDF gives .PDF, which is not in the
        // lowercase list.
        String endFile =  FilenameUtils.getExtension(filename);
        endFile = "."+endFile;
        String result;
        if (Arrays.asList(excelFileExtension).contains(endFile)) {
            result = EXCEL;
        } else if (Arrays.asList(wordlFileExtension).contains(endFile)) {
            result = WORD;
        } else if (Arrays.asList(txtFileExtension).contains(endFile)) {
            result = TXT;
        } else if (Arrays.asList(powerpointFileExtension).contains(endFile)) {
            result = POWERPOINT;
        } else if (Arrays.asList(pdfFileExtension).contains(endFile)) {
            result = PDF;
        } else {
            result = "";
        }
        return result;
    }

    /**
     * get file type of google drive file from its mime type
     */
    public static String getFileTypeGoogleDrive(String mimeType) {
        // A null or empty MIME type returns the empty string. Otherwise the first list containing
        // the exact value decides, and unknown types also return the empty string.
        if (TextUtils.isEmpty(mimeType)) {
            return "";
        }
        String result;
        if (Arrays.asList(driverMineExcel).contains(mimeType)) {
            result = EXCEL;
        } else if (Arrays.asList(driverMineWord).contains(mimeType)) {
            result = WORD;
        } else if (Arrays.asList(driverMineText).contains(mimeType)) {
            result = TXT;
        } else if (Arrays.asList(driverMinePowerPoint).contains(mimeType)) {
            result = POWERPOINT;
        } else if (Arrays.asList(driverMinePdf).contains(mimeType)) {
            result = PDF;
        } else if (Arrays.asList(driverMineFolder).contains(mimeType)) {
            result = FOLDER;
        } else {
            result = "";
        }
        return result;

    }

    /**
     * get file type and set resource ic of that
     */
    public static int getResourceFileGoogleDrive(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return 0;
        }
        String type = getFileTypeGoogleDrive(mimeType);

        int res;
        // Same label-to-icon mapping as for local files plus a folder icon, since only the Drive
        // classifier can return FOLDER.
        if (type.equals(PDF)) {
            res = R.drawable.ic_pdf;
        } else if (type.equals(TXT)) {
            res = R.drawable.ic_txt;
        } else if (type.equals(EXCEL)) {
            res = R.drawable.ic_xls;
        } else if (type.equals(WORD)) {
            res = R.drawable.ic_docx;
        } else if (type.equals(POWERPOINT)) {
            res = R.drawable.ic_ppt;
        } else if (type.equals(HTML)) {
            res = R.drawable.ic_html2;
        } else if (type.equals(FOLDER)) {
            res = R.drawable.ic_folder_manager;
        } else {
            res = 0;
        }
        return res;


    }

    /**
     * hàm chuyển đổi độ dài file
     */
    public static String getFileLength(double length) {
        // Each unit is 1024 of the one below, and the first quotient under 1024 picks the unit.
        double dieuKienTang = 1024;
        double filelengthKb = length / dieuKienTang;
        double filelengthMb = filelengthKb / dieuKienTang;
        double filelengthGb = filelengthMb / dieuKienTang;

        if (length < dieuKienTang) {
            // The length is a double, so 512 bytes reads as 512.0 bytes; negative values also land
            // here.
            return length + " bytes";
        } else if (filelengthKb < dieuKienTang) {
            // new BigDecimal(double) keeps the exact binary value, then rounds half up to two
            // decimals: 1536 gives 1.5 and prints 1.50 kb.
            return new BigDecimal(filelengthKb).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + " kb";
        } else if (filelengthMb < dieuKienTang) {
            return new BigDecimal(filelengthMb).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + " mb";
        } else {
            // There is no larger unit, so sizes of 1024 GB and more stay in gb; for example, 2 TiB
            // prints 2048.00 gb.
            return new BigDecimal(filelengthGb).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + " gb";
        }

    }
}
