package com.telrarex.liberty.online.commsLibrary.interfaces;

import com.telrarex.liberty.online.appDTO.ihd.CommissioningStatus;
import com.telrarex.liberty.online.appDTO.ihd.NetworkParameters;

public interface ICommissioningCallback {
    public void OnNetworkParamsChanged(NetworkParameters parameters);
    public void OnCommissioningStatusChanged(CommissioningStatus status);
}
