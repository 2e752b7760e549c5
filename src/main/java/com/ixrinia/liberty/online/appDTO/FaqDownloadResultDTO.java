/*
 * Outcome of an FAQ download: a boxed success flag that may be null, and the downloaded file.
 */
package com.ixrinia.liberty.online.appDTO;

import java.io.File;

public class FaqDownloadResultDTO {
    public Boolean isSuccess;
    public File downloadedFile;
}
