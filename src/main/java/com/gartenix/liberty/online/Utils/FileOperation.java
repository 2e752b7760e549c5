/*
 * Reads and writes text log files and PNG images. Text goes either to app-private internal storage
 * or to an "Ixrinia" folder on external storage, chosen by Constants.IS_LOG_IN_INTERNAL.
 * saveStringData hands each write to a new background thread. The four-argument save methods are
 * synchronized on this instance, so writes through one FileOperation don't interleave, but
 * separate instances don't share that lock, and Utility.LogException creates a new instance per
 * call. By default each write is prefixed with a formatted timestamp, ends with
 * Constants.LINE_SEPARATOR and is appended. The clear methods reuse the same writers with an empty
 * string, no timestamp and append off, which truncates the file.
 */
package com.gartenix.liberty.online.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.gartenix.liberty.online.Shared.Constants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;

public class FileOperation {

    /**
     * Needed for the internal-storage and image methods; the external-storage paths are built
     * without it.
     */
    Context context;

    public FileOperation(Context context) {
        this.context = context;
    }

    /**
     * Returns true only when this call created the folder, and false when the folder already
     * existed, mkdirs failed or an exception was caught.
     */
    public static boolean createAppFolder() {
        boolean bReturn = false;
        try {
            File oSendFileFolder = new File(Environment.getExternalStorageDirectory(), "Ixrinia");
            if (!oSendFileFolder.exists()) {
                bReturn = oSendFileFolder.mkdirs();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bReturn;
    }

    public void clearFile(String fileName) {
        // Uses the same flag as readStringData and saveStringData, so a cleared file is the one
        // those methods read and write.
        if(Constants.IS_LOG_IN_INTERNAL) {
            clearStringData_Internal(fileName);
        } else {
            clearStringData_External(fileName);
        }
    }

    public void clearStringData_External(String fileName) {
        saveStringData_External(fileName, "", false, false);
    }

    public void clearStringData_Internal(String fileName) {
        saveStringData_Internal(fileName, "", false, false);
    }

    public Bitmap getImageBitmap(String fileName) {
        Bitmap bmp  = null;
        try {
            // Images always use internal storage, whatever IS_LOG_IN_INTERNAL says. A missing file
            // throws FileNotFoundException, which is caught, so the method returns null.
            FileInputStream fis = context.openFileInput(fileName);
            bmp = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    public String readStringData(String fileName) {
        if(Constants.IS_LOG_IN_INTERNAL) {
            return readStringData_Internal(fileName);
        } else {
            return readStringData_External(fileName);
        }
    }

    public String readStringData_External(String fileName) {
        File file;
        String fileContent = "";
        try {
            if (fileName != null) {

                File oSendFileFolder = new File(Environment.getExternalStorageDirectory(), "Ixrinia");
                // When the Ixrinia folder exists the path is "Ixrinia/<fileName>" under external
                // storage; otherwise it is the bare file name, resolved relative to the process
                // working directory.
                String filePath = oSendFileFolder.exists() ? oSendFileFolder.getPath() + "/" : "";
                filePath += fileName;
                file = new File(filePath);
                // A missing file leaves fileContent as "", so callers can't tell a missing file
                // from an empty one.
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        StringBuilder sb = new StringBuilder();

                        InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
                        int data;
                        // Reads one UTF-16 unit at a time, so a character outside the basic plane
                        // arrives as two units and the cast keeps both.
                        while ((data = reader.read()) != -1) {
                            sb.append((char) data);
                        }
                        fileContent = sb.toString();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        fis.close();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fileContent;
    }
    /**
     * A missing file makes openFileInput throw FileNotFoundException, which the outer catch
     * handles, so the method returns "".
     */
    public String readStringData_Internal(String fileName) {
        String fileContent = "";
        try {
            if (fileName != null) {
                FileInputStream fis = context.openFileInput(fileName);

                try {
                    StringBuilder sb = new StringBuilder();

                    InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
                    int data;
                    while ((data = reader.read()) != -1) {
                        sb.append((char) data);
                    }
                    fileContent = sb.toString();
                } catch (Exception ex) {
                } finally {
                    fis.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fileContent;
    }

    public synchronized void saveImage(String fileName, Bitmap bm) {
        try {
            // Mode 0 is Context.MODE_PRIVATE, so an existing image with the same name is
            // overwritten.
            FileOutputStream fos = context.openFileOutput(fileName, 0);
            // PNG is lossless, so the quality value of 100 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void saveStringData(final String fileName, final String text) {
        // Each call starts its own thread. The synchronized writers keep two quick calls from
        // interleaving, but they don't fix which call writes first.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(Constants.IS_LOG_IN_INTERNAL) {
                    saveStringData_Internal(fileName, text);
                } else {
                    saveStringData_External(fileName, text);
                }
            }
        }).start();
    }

    public void saveStringData_External(String fileName, String text) {
        saveStringData_External(fileName, text, true, true);
    }

    public void saveStringData_Internal(String fileName, String text) {
        saveStringData_Internal(fileName, text, true, true);
    }

    public synchronized void saveStringData_External(String fileName, String text, boolean applyTimeStamp, boolean append) {
        FileWriter fW = null;
        File file;
        BufferedWriter bW = null;
        PrintWriter pW = null;

        try {
            File oSendFileFolder = new File(Environment.getExternalStorageDirectory(), "Ixrinia");
            String filePath = oSendFileFolder.exists() ? oSendFileFolder.getPath() + "/" : "";
            filePath += fileName;
            file = new File(filePath);
            if (!file.exists()) {
                // FileWriter would create the file anyway; the result of createNewFile is only
                // logged.
                boolean isFileCreated = file.createNewFile();
                Log.v("",String.format("Is file created : %s",isFileCreated));
            }

            if (applyTimeStamp) {
                // The written text becomes the formatted current time, then " : ", then the
                // original text, then the line separator.
                text = Utility.formatDateTime(new Date()) + " : " + text;
                text = text + Constants.LINE_SEPARATOR;
            }

            try {
                // With append false the file is truncated, which is how clearStringData_External
                // empties it.
                fW = new FileWriter(file, append);
                bW = new BufferedWriter(fW);
                pW = new PrintWriter(bW);
                pW.print(text);
                // Closing the PrintWriter also closes the BufferedWriter and FileWriter beneath
                // it; the closes in finally cover the IOException path.
                pW.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (pW != null) {
                    try {
                        pW.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (bW != null) {
                    try {
                        bW.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (fW != null) {
                    try {
                        fW.close();
                    } catch (Exception e) {
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public synchronized void saveStringData_Internal(String fileName, String text, boolean applyTimeStamp, boolean append) {

        FileOutputStream fos = null;
        try {
            int MODE = Context.MODE_PRIVATE;
            // Without MODE_APPEND, openFileOutput truncates the file, which is what
            // clearStringData_Internal relies on.
            if (append) MODE |= Context.MODE_APPEND;
            fos = context.openFileOutput(fileName, MODE);
            if (applyTimeStamp) {
                text = Utility.formatDateTime(new Date()) + " : " + text;
                text = text + Constants.LINE_SEPARATOR;
            }
            // Written as UTF-8 bytes, matching the UTF-8 decoding in readStringData_Internal.
            fos.write(text.getBytes("UTF-8"));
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
}
