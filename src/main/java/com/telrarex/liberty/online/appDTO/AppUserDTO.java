/*
 * Holds an app user's identity fields together with their consumer or installer sessions, and
 * answers questions about that set: which session is the default, which session matches a
 * registration id or meter number, which menus to show, and which supply types and base URLs
 * apply. Default-session lookups fall back to the first list entry when none is flagged, marking
 * it so later calls agree. Menu lists come from a session's comma-separated menuCsv, parsed piece
 * by piece and filtered against allow-lists, with some entries depending on the communication type
 * or the meter's Bluetooth protocol.
 */
package com.telrarex.liberty.online.appDTO;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import timber.log.Timber;

public class AppUserDTO {
	/**
	 * Chooses which session list getAppMenu and getAppRegistrationIdByMeterNumber read; null gives
	 * an empty menu and a consumer-only meter search.
	 */
	public Enums.AppUserType appUserType;
	/**
	 * Set to empty strings by the constructor so getPhoneNumber prints nothing, not "null", for
	 * fields left unassigned.
	 */
	public String countryCode, phoneNo;
	public String otp;
	public String meterNo;
	/**
	 * getDefaultConsumerSession uses the first entry with isDefault set, or flags index 0 when
	 * none is.
	 */
	public List<ConsumerAppDTO> consumerAppDTOList;
	public List<InstallerAppDTO> installerAppDTOList;
	public String installerUserId, installerPassword; // used when logged in as an Installer
	public String sumoHesUrl;
	/**
	 * Maps an app registration id to its base URL; read by getSumoHesUrl with boxed Long keys.
	 */
	public Hashtable<Long, String> baseUrlHashTable;

	public AppUserDTO() {
		countryCode = "";
		phoneNo ="";
	}

	/**
	 * Builds the menu for the current user type from the default session's menuCsv. A missing
	 * default session leaves the CSV empty and gives an empty list; an Unknown or null user type
	 * returns an empty list at once.
	 */
	public List<Enums.AppMenu> getAppMenu() {
		String menuCsv = "";
		if (appUserType == null)
			return new ArrayList<>();
		switch (appUserType) {

			case RegisteredConsumer:
			case OfflineConsumer:
			case SecondaryConsumer:
				ConsumerAppDTO consumerAppDTO = getDefaultConsumerSession();
				if (consumerAppDTO != null)
					menuCsv = consumerAppDTO.menuCsv;
				break;
			case Installer:
				InstallerAppDTO installerAppDTO = getDefaultInstallerSession();
				if (installerAppDTO != null)
					menuCsv = installerAppDTO.menuCsv;
				break;
			case Unknown:
			default:
				return new ArrayList<>();
		}

		if (!menuCsv.isEmpty()) {
			List<Enums.AppMenu> appMenuList = new ArrayList<>();
			// Splitter.on(",") neither trims nor omits empties, so "12,,5" yields an empty piece
			// and "12, 5" yields " 5"; parseInt throws for both, and the catch below silently
			// drops that piece.
			List<String> menuList = Lists.newArrayList(Splitter.on(",").split(menuCsv));
			for (String menuNo : menuList) {
				try {
					Enums.AppMenu appMenu = Enums.AppMenu.valueOf(Integer.parseInt(menuNo));

					// Only menus named in this allow-list are kept; every other AppMenu value
					// reaches default, whose continue moves on to the next CSV piece.
					switch (appMenu) {

						case AddConsumerSlaveUser:
						case ConnectDevice:
						case AppDeveloperMenu:
						case AppManageAccount:
						case FTAManagement:
						case ViewConsumerSlaves:
						case DeleteConsumerSlaveUser:
						case ViewInstallationJobsOnMobileApp:
						case MeterInstallationOnMobileApp:
						case MeterReplacementOnMobileApp:
						case MeterRemovalSettlement:
						case OfflineRecharge:
						case AppNotifications:
						case AppPaymentHistory:
						case MeterRechargeHistory:
						case VendingOnMobileApp:
						case ReissueVendTokenConsumerApp:
						case ReissueVendTokenInstallerApp:
						case ABCCodeMobileAppTransaction:
						case SupplyControlCodeTransaction:
						case SupplyControlTransactionHistory:
						case RetainCreditTransactionHistory:
						case ProcessRefund:
						case RefundCodeTransactionHistory:
						case MeterResetTransaction:
						case MeterResetTransactionHistory:
						case AppShareLogsOnMail:
							break;

						// IHD menus are only offered over BLE
						case AppBackgroundIHDService:
						case AppIHDConnect:
							// IHD menu entries are dropped unless AppController reports BLE as the
							// communication type at the moment the list is built.
							if (AppController.GetCommunicationType() != Enums.CommunicationType.BLE)
								continue;
							break;

						default:
							continue;
					}
					// Entries are added in CSV order, and a number repeated in the CSV is added
					// each time it appears.
					appMenuList.add(Enums.AppMenu.valueOf(Integer.parseInt(menuNo)));
				} catch (Exception ignored) {
				}
			}
			return appMenuList;
		}
		return new ArrayList<>();
	}

	/**
	 * Returns the first consumer session with isDefault set; if none is set, it flags the first
	 * entry as default and returns it, so this getter changes the list. Null for a null or empty
	 * list.
	 */
	public ConsumerAppDTO getDefaultConsumerSession() {
		ConsumerAppDTO consumerAppDTO = null;
		if (consumerAppDTOList != null && consumerAppDTOList.size() > 0) {
			boolean found = false;
			for (ConsumerAppDTO appDTO : consumerAppDTOList) {
				if (appDTO.isDefault) {
					consumerAppDTO = appDTO;
					found = true;
					break;
				}
			}

			// Pick the first record
			if (!found) {
				consumerAppDTOList.get(0).isDefault = true;
				consumerAppDTO = consumerAppDTOList.get(0);
			}
		}
		return consumerAppDTO;
	}

	/**
	 * Same rule as getDefaultConsumerSession, applied to installer sessions, including flagging
	 * index 0 when no entry is marked default.
	 */
	public InstallerAppDTO getDefaultInstallerSession() {
		InstallerAppDTO installerAppDTO = null;
		if (installerAppDTOList != null && installerAppDTOList.size() > 0) {
			boolean found = false;
			for (InstallerAppDTO appDTO : installerAppDTOList) {
				if (appDTO.isDefault) {
					installerAppDTO = appDTO;
					found = true;
					break;
				}
			}

			// Pick the first record
			if (!found) {
				installerAppDTOList.get(0).isDefault = true;
				installerAppDTO = installerAppDTOList.get(0);
			}
		}
		return installerAppDTO;
	}

	/**
	 * Linear search for the first consumer session whose appRegistrationId equals the id; null
	 * when absent or when the list is null or empty.
	 */
	public ConsumerAppDTO getSpecificConsumerSession(long registrationId) {
		if (consumerAppDTOList != null && consumerAppDTOList.size() > 0) {
			for (ConsumerAppDTO consumerSession : consumerAppDTOList) {
				if (consumerSession.appRegistrationId == registrationId)
					return consumerSession;
			}
		}
		return null;
	}

	/**
	 * Linear search over installer sessions by appRegistrationId; null when absent or when the
	 * list is null or empty.
	 */
	public InstallerAppDTO getSpecificInstallerSession(long registrationId) {
		if (installerAppDTOList != null && installerAppDTOList.size() > 0) {
			for (InstallerAppDTO installerSession : installerAppDTOList) {
				if (installerSession.appRegistrationId == registrationId)
					return installerSession;
			}
		}
		return null;
	}

	/**
	 * Joins country code and number with no separator, so "+44" and "7000" give "+447000"; a field
	 * set to null would appear as the text "null".
	 */
	public String getPhoneNumber() {
		return String.format("%s%s", countryCode, phoneNo);
	}

	/**
	 * Like getAppMenu, but for the consumer session with the given registration id, whatever this
	 * object's user type and default flag. The session's own appUserType decides whether its
	 * menuCsv is used, and its Bluetooth protocol decides the DLMS-only entries.
	 */
	public List<Enums.AppMenu> getSpecificAppMenu(long registrationId) {
		String menuCsv = "";
		boolean isDLMSMeter = false;
		ConsumerAppDTO consumerAppDTO = getSpecificConsumerSession(registrationId);
		if (consumerAppDTO != null) {

			switch (consumerAppDTO.appUserType) {
				case RegisteredConsumer:
				case OfflineConsumer:
				case SecondaryConsumer:
					menuCsv = consumerAppDTO.menuCsv;
					if (consumerAppDTO.bluetoothProtocol == ApiEnums.BluetoothProtocol.DLMS)
						isDLMSMeter = true;
					break;
				case Unknown: // fallthrough
				default:
					menuCsv = "";
			}
		}

		if (!menuCsv.isEmpty()) {

			List<Enums.AppMenu> appMenuList = new ArrayList<>();
			List<String> menuList = Lists.newArrayList(Splitter.on(",").split(menuCsv));
			for (String menuNo : menuList) {
				try {
					Enums.AppMenu appMenu = Enums.AppMenu.valueOf(Integer.parseInt(menuNo));

					// This allow-list differs from getAppMenu's: it keeps BillingAndTariff and
					// FreedomTokenGeneration, for example, but not AppIHDConnect or
					// MeterInstallationOnMobileApp, which reach default and are dropped.
					switch (appMenu) {

						case RegisteredConsumer:
						case OfflineConsumer:
						case SecondaryConsumer:

						case AppDeveloperMenu:
						case AppIhdEnabledFlag:
						case AppPaymentHistory:
						case AppNotifications:
						case AppManageAccount:
						case AppAddNewConsumer:
						case AddConsumerSlaveUser:
						case DeleteConsumerSlaveUser:
						case ViewConsumerSlaves:
						case ReportIssue:
						case ChatWithSupplier:
						case AppHomeScreenOption:
						case BillingAndTariff:
						case MyUserGuide:
						case FTAManagement:
						case MeterRechargeHistory:
						case MeterReset:

						case ConnectDevice:

						case VendingOnMobileApp:
						case ReissueVendTokenInstallerApp:
						case ReissueVendTokenConsumerApp:
						case FreedomTokenGeneration:
						case FreedomTokenHistory:
						case SyncLatestData:
						case OfflineRecharge:

						case SupplyControlCodeTransaction:
						case SupplyControlTransactionHistory:
						case InstantAlert:
						case ABCCodeMobileAppTransaction:
						case ProcessRefund:
						case RefundCodeTransactionHistory:
						case RetainCreditTransactionHistory:
						case MeterResetTransaction:
						case MeterResetTransactionHistory:
							break;

						// only offered for DLMS meters
						case DlmsEventViewer:
						case ConsumerLoadLimitConfiguration: {

							// Skips these two entries unless the session's bluetoothProtocol is
							// DLMS; the break after the block is reached only for DLMS sessions.
							if (!isDLMSMeter)
								continue;
						}
						break;

						default:
							continue;
					}
					appMenuList.add(Enums.AppMenu.valueOf(Integer.parseInt(menuNo)));
				} catch (Exception ignored) {
				}
			}
			return appMenuList;
		}
		return new ArrayList<>();
	}

	/**
	 * Looks up the base URL stored for the registration id; null when the table is null or holds
	 * no entry for that id.
	 */
	public String getSumoHesUrl(long appRegistrationId) {
		String sumoHesUrl = null;
		if (baseUrlHashTable != null) {
			String baseUrl = baseUrlHashTable.get(appRegistrationId);
			if (baseUrl != null)
				sumoHesUrl = baseUrlHashTable.get(appRegistrationId);
		}
		return sumoHesUrl;
	}

	/**
	 * Returns the registration id of the session whose meter number equals meterNo, or 0 when
	 * nothing matches or the user type is Unknown. For installers it searches the consumers that
	 * AppController returns for each installer session and returns the consumer row's id, not the
	 * installer session's.
	 */
	public long getAppRegistrationIdByMeterNumber(String meterNo) {
		if (appUserType != null) {

			switch (appUserType) {
				case RegisteredConsumer:
				case OfflineConsumer:
				case SecondaryConsumer: {
					List<ConsumerAppDTO> consumerAppDTOs = consumerAppDTOList;
					if (consumerAppDTOs != null && consumerAppDTOs.size() > 0) {

						for (ConsumerAppDTO dto : consumerAppDTOs) {
							if (dto.meterNo.equals(meterNo))
								return dto.appRegistrationId;
						}
					}
				}
				break;
				case Installer: {
					List<InstallerAppDTO> installerAppDTOS = installerAppDTOList;
					if (installerAppDTOS != null && installerAppDTOS.size() > 0) {
						for (InstallerAppDTO dto : installerAppDTOS) {
							// One lookup per installer session; the first match across all
							// sessions wins, in list order.
							List<InstallerConsumerInfoTable> installerConsumerInfoList = AppController.GetInstallerSpecificConsumers(dto.appRegistrationId);
							if (installerConsumerInfoList != null && installerConsumerInfoList.size() > 0) {
								for (InstallerConsumerInfoTable table : installerConsumerInfoList) {
									if (table.getMeterNo().equals(meterNo))
										return table.getAppRegistrationId();
								}
							}
						}
					}
				}
				break;
				case Unknown:
				default:
					return 0;
			}
		} else { // no user type set: search the consumer sessions
			List<ConsumerAppDTO> consumerAppDTOs = consumerAppDTOList;
			if (consumerAppDTOs != null && consumerAppDTOs.size() > 0) {
				for (ConsumerAppDTO dto : consumerAppDTOs) {
					if (dto.meterNo.equals(meterNo))
						return dto.appRegistrationId;
				}
			}
		}
		return 0;
	}

	/**
	 * 0 when there is no default consumer session or no stored reading with a version.
	 * shortValue narrows the version, so 40000 becomes -25536.
	 */
	public int getAppVersion() {
		ConsumerAppDTO consumerAppDTO = this.getDefaultConsumerSession();
		if (consumerAppDTO == null || consumerAppDTO.meterData == null || consumerAppDTO.meterData.GeneralInformation == null
				|| consumerAppDTO.meterData.GeneralInformation.version == null)
			return 0;
		return consumerAppDTO.meterData.GeneralInformation.version.shortValue();
	}

	/**
	 * Distinct supply types of all consumer sessions in first-seen order, so types A, B, A give
	 * [A, B]. Returns null, not an empty list, when there are no sessions, and an exception from
	 * the enum lookup is not caught here.
	 */
	public List<ApiEnums.SupplyType> getConsumerSupplyTypeList() {
		List<ConsumerAppDTO> consumerAppDTOs = consumerAppDTOList;
		if (consumerAppDTOs != null && consumerAppDTOs.size() > 0) {
			List<ApiEnums.SupplyType> supplyTypeList = new ArrayList<>();

			for (ConsumerAppDTO appDTO : consumerAppDTOs) {
				if (!supplyTypeList.contains(ApiEnums.SupplyType.valueOf(appDTO.supplyType)))
					supplyTypeList.add(ApiEnums.SupplyType.valueOf(appDTO.supplyType));
			}
			return supplyTypeList;
		}
		return null;
	}

	/**
	 * Consumer sessions whose supply type string maps to the given type, in list order. The local
	 * list named like the field is a fresh result, so the field is left unchanged. Any exception,
	 * such as a failed enum lookup, is logged and gives null, the same result as having no
	 * sessions.
	 */
	public List<ConsumerAppDTO> getFuelSpecificConsumers(ApiEnums.SupplyType supplyType) {

		try {
			List<ConsumerAppDTO> consumerAppDTOs = consumerAppDTOList;
			if (consumerAppDTOs != null && consumerAppDTOs.size() > 0) {
				List<ConsumerAppDTO> consumerAppDTOList = new ArrayList<>();
				for (ConsumerAppDTO consumerAppDTO : consumerAppDTOs) {

					if (ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType) == supplyType)
						consumerAppDTOList.add(consumerAppDTO);
				}
				return consumerAppDTOList;
			}
		} catch (Exception e) {
			Timber.e(e);
		}
		return null;
	}
}
