/*
 * Interface with one callback per outcome of a permission request.
 */
package com.ixrinia.liberty.online.common;

public interface IPermissionResultCallback
{
    void PermissionGranted();
    void PartialPermissionGranted();
    void PermissionDenied();
    void NeverAskAgain();
}
