package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;

/**
 * Input of a commissioning run: the site and the antenna the module is to use.
 */
public class StartCommissioningVO {
    public String siteId;
    public DataEnums.WANAntennaType wanAntennaType;
}
