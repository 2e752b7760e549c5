package com.ixrinia.liberty.online.appDTO;

import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

/**
 * The job that an external app asks the installer screens to do.
 */
public class InstallerParametersDTO {
    public ExternalAppEnums.InstallerTask Task;
    public String MeterNo;
    public String ServicePointNo;
    public ApiEnums.SupplyType SupplyType;
    public String FTAOperationMode;
    public long InstallationJobId;
    public boolean DisplayHomeFragment;
}
