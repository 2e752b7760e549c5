/*
 * Writes an already received FAQ response body to a file on external storage in the background,
 * then hands the result to a callback on the main thread. doInBackground passes the first FaqDTO
 * to writeResponseBodyToDisk, which streams the body into a "SUMO" folder and names the file from
 * the request. onPostExecute forwards the result to the callback if one was given. The result
 * starts unsuccessful and is marked successful only after every byte has been written and flushed.
 */
package com.ixrinia.liberty.online.services;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.liberty.online.appDTO.FaqDTO;
import com.ixrinia.liberty.online.appDTO.FaqDownloadResultDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Shared;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

public class DownloadFAQTask extends AsyncTask<FaqDTO, Void, FaqDownloadResultDTO> {
    private final IAnonymousCallback<Void, FaqDownloadResultDTO> mCallback;

    public DownloadFAQTask(IAnonymousCallback<Void, FaqDownloadResultDTO> callback) {
        mCallback = callback;
    }

    /**
     * Returns the same result object on every path, so a caller only sees downloadedFile set when
     * isSuccess was set with it.
     */
    private FaqDownloadResultDTO writeResponseBodyToDisk(FaqDTO faq) {
        FaqDownloadResultDTO resultDTO = new FaqDownloadResultDTO();
        resultDTO.isSuccess = false;

        try {

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                File pdfFile;
                // On Android 11 (R) and later the folder sits under the app's own external files
                // directory; older versions use the shared Documents directory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    pdfFile = new File(SumoProgram.getAppContext1.getExternalFilesDir(null), "SUMO");
                } else {
                    pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "SUMO");
                }
                // mkdirs returns false when the folder already exists, so false is only logged; a
                // real write problem shows up when the output stream is opened.
                boolean isDirCreated = pdfFile.mkdirs();
                Timber.v("Directory created: %s", isDirCreated);

                String filePath = Shared.GetFAQFileName(faq.faqRequestVO);
                File file = new File(pdfFile, filePath);
                // A body whose reported length is zero is not written, and the result stays
                // unsuccessful. An unknown length (-1) is read until the end of the stream.
                if (faq.responseBody.contentLength() != 0) {
                    inputStream = faq.responseBody.byteStream();
                    outputStream = new FileOutputStream(file);

                    // Copies in 4096-byte chunks until read returns -1; a short read writes only
                    // the bytes it got.
                    while (true) {
                        int read = inputStream.read(fileReader);

                        if (read == -1) {
                            break;
                        }

                        outputStream.write(fileReader, 0, read);
                    }

                    outputStream.flush();
                    resultDTO.downloadedFile = file;
                    resultDTO.isSuccess = true;
                } else {
                    faq.responseBody.close();
                    return resultDTO;
                }

                return resultDTO;
            } catch (Exception e) {
                e.printStackTrace();
                return resultDTO;
            } finally {
                // Closing runs even after a return above; an IOException thrown here goes to the
                // outer catch, which returns the result object as it stands.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return resultDTO;
        }
    }

    @Override
    protected FaqDownloadResultDTO doInBackground(FaqDTO... faqs) {
        // Only the first argument is used; calling execute with no FaqDTO throws before any work
        // is done.
        return writeResponseBodyToDisk(faqs[0]);
    }

    @Override
    protected void onPostExecute(FaqDownloadResultDTO result) {
        // Runs on the main thread after doInBackground; a null callback simply drops the result.
        if (mCallback != null) mCallback.execute(result);
    }
}
