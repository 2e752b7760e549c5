/*
 * Appends lines of text to log files. The public saveStringData forwards to the external-storage
 * writer with a timestamp prefix and append mode, writing into a folder under the external storage
 * root. A private writer for app-internal storage follows the same timestamp rule. Both writers
 * print any exception and return normally, so callers get no sign of failure.
 */
package com.telrarex.liberty.online.common;

import android.content.Context;
import android.os.Environment;

import com.telrarex.liberty.online.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class FileOperation {
    /**
     * Needed only by the internal writer to open app-private files.
     */
    private final Context context;

    public FileOperation(Context context) {
        this.context = context;
    }

    private void saveStringData_External(String filename, String dataToSave) {
        // Defaults to prefixing a timestamp and appending rather than overwriting.
        saveStringData_External(filename, dataToSave, true, true);
    }

    private void saveStringData_External(String filename, String dataToSave, boolean appendTimeStamp, boolean append) {
        try {
            // The folder is created here if missing. If it still does not exist, filename alone is
            // used as the path.
            final File path = new File(Environment.getExternalStorageDirectory(), "SumoApp"); //App folder on external storage
            if (!path.exists()) {
                path.mkdirs();
            }
            String strPath = path.exists() ? path.getPath() + "/" : "";
            String filePath = strPath + filename;

            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile(); //Create new file if it does not exist
            }
            // With the flag set, the text "X" becomes the formatted date, then " : X", then
            // LINE_SEPARATOR; without the flag it is written as given.
            if(appendTimeStamp) {
                dataToSave = Utils.formatDateTime(new Date()) + " : " + dataToSave;
                dataToSave = dataToSave + Constants.LINE_SEPARATOR;
            }

            // println ends every write with a line terminator after any separator already added,
            // and append false truncates the file before writing.
            try (FileWriter fw = new FileWriter(file, append); BufferedWriter bw = new BufferedWriter(fw); PrintWriter out = new PrintWriter(bw)) {
                out.println(dataToSave);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveStringData_Internal(String filename, String dataToSave) {
        saveStringData_Internal(filename, dataToSave, true);
    }

    private void saveStringData_Internal(String filename, String dataToSave, boolean appendTimeStamp) {
        FileOutputStream fos = null;

        try {
            //output stream
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE | Context.MODE_APPEND);
            if(appendTimeStamp) {
                dataToSave = Utils.formatDateTime(new Date()) + " : " + dataToSave;
                dataToSave = dataToSave + Constants.LINE_SEPARATOR;
            }

            // Writes UTF-8 bytes with no added line end, so without appendTimeStamp successive
            // writes run together on one line.
            fos.write(dataToSave.getBytes(StandardCharsets.UTF_8));
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Always uses the external writer, with a timestamp and in append mode.
     */
    public void saveStringData(String filename, String dataToSave) {
        saveStringData_External(filename, dataToSave);
    }
}
