/*
 * Supplies the SMAP command IDs and object IDs used for reading, read responses and tokens.
 */
package com.ixrinia.liberty.online.commsLibrary.interfaces;

public interface ISMAPConfigProvider {
    byte GetCommandIDForReading();
    int GetObjectIDForReading();
    byte GetCommandIDForReadingResponse();
    byte GetCommandIDForToken();
    byte GetCommandIDForTokenResponse();
    int GetObjectIDForToken();

}
