package com.telrarex.liberty.online.appDTO;

import com.telrarex.liberty.online.webAPI.dto.ABCCodeMobileAppResponse;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.MeterReadingTable;

/**
 * Groups a meter reading row, an installer meter reading row and the ABC code API response so they
 * travel together.
 */
public class ABCSyncAppDTO {
	public MeterReadingTable meterReadingTable;
	public InstallerMeterReadingTable installerMeterReadingTable;
	public ABCCodeMobileAppResponse apiResponse;
}
