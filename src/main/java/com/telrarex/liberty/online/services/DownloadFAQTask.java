/*
 * Saves a downloaded FAQ response body to a file on a background thread and hands the result to an
 * optional callback on the main thread. doInBackground passes the first FaqDTO to
 * writeResponseBodyToDisk, which streams the body into a SUMO folder and fills a
 * FaqDownloadResultDTO; onPostExecute then delivers that result. The result starts out
 * unsuccessful and becomes successful only after the whole stream has been copied and flushed.
 */
package com.telrarex.liberty.online.services;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.telrarex.liberty.online.SumoProgram;
import com.telrarex.liberty.online.appDTO.FaqDTO;
import com.telrarex.liberty.online.appDTO.FaqDownloadResultDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Shared;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class DownloadFAQTask extends AsyncTask<FaqDTO, Void, FaqDownloadResultDTO> {

    private final IAnonymousCallback<Void, FaqDownloadResultDTO> mCallback;

    public DownloadFAQTask(IAnonymousCallback<Void, FaqDownloadResultDTO> callback) {
        mCallback = callback;
    }

    private FaqDownloadResultDTO writeResponseBodyToDisk(FaqDTO faqDTO) {
        FaqDownloadResultDTO faqDownloadResultDTO = new FaqDownloadResultDTO();
        faqDownloadResultDTO.isSuccess = false;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            // On API 30 and above the app-specific external files directory is used; older
            // versions write under the shared public Documents directory.
            File dir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? SumoProgram.getAppContext1.getExternalFilesDir(null) :
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            File simDir = new File(dir, "SUMO");
            // mkdirs returns false when the folder already exists as well as when creation fails,
            // so the result is only logged.
            boolean created = simDir.mkdirs();
            Timber.v("Directory created: %s", created);
            String fileName = Shared.GetFAQFileName(faqDTO.faqRequestVO);
            File downloadedFile = new File(simDir, fileName);

            try {
                // Copies in 4096-byte chunks: a 10,000-byte body is written as 4096, 4096 and 1808
                // bytes, and then read returns -1.
                byte[] fileReader = new byte[4096];

                // A body length of zero skips the write and leaves isSuccess false. An unknown
                // length (-1) is read until the end of the stream.
                if (faqDTO.responseBody.contentLength() != 0) {

                    inputStream = faqDTO.responseBody.byteStream();
                    outputStream = new FileOutputStream(downloadedFile);

                    while (true) {
                        int read = inputStream.read(fileReader);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(fileReader, 0, read);
                    }

                    outputStream.flush();

                    faqDownloadResultDTO.downloadedFile = downloadedFile;
                    faqDownloadResultDTO.isSuccess = true;

                } else {
                    faqDTO.responseBody.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed whether or not the copy failed; an IOException thrown by
                // close goes to the outer catch.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {

        }
        return faqDownloadResultDTO;
    }

    @Override
    protected FaqDownloadResultDTO doInBackground(FaqDTO... faq) {
        // execute must be given at least one FaqDTO; any extra arguments are ignored.
        return writeResponseBodyToDisk(faq[0]);
    }

    @Override
    protected void onPostExecute(FaqDownloadResultDTO faqDownloadResultDTO) {
        // With a null callback, the result is dropped.
        if (mCallback != null)
            mCallback.execute(faqDownloadResultDTO);
    }
}
