/*
 * Listener told when network parameters or commissioning status change, each arriving as its own
 * DTO through a separate method.
 */
package com.ixrinia.liberty.online.commsLibrary.interfaces;

import com.ixrinia.liberty.online.appDTO.ihd.CommissioningStatus;
import com.ixrinia.liberty.online.appDTO.ihd.NetworkParameters;

public interface ICommissioningCallback {
    public void OnNetworkParamsChanged(NetworkParameters parameters);
    public void OnCommissioningStatusChanged(CommissioningStatus status);
}
