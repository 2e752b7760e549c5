/*
 * Authenticates an IConnection, with a switch between a default and a unique key.
 */
package com.ixrinia.liberty.online.commsLibrary.interfaces;

public interface IAuthorize {
    boolean authorize(IConnection connection);
    void switchToDefaultKey();
    void switchToUniqueKey();
}
