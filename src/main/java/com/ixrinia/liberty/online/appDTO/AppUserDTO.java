/*
 * Represents the app user with their consumer or installer registrations, and answers lookups over
 * them. The user type chooses which list is read: the three consumer types read
 * consumerAppDTOList, and Installer reads installerAppDTOList. Menus come from the comma-separated
 * menu codes of the default registration or of a chosen one. Those codes are filtered to a fixed
 * set, and some entries depend on the communication type or the Bluetooth protocol. The
 * getDefault...Session methods are shared by the menu code and flag the first registration as
 * default when none is flagged, so calling them changes the lists they read. Meter, supply-type
 * and URL lookups scan the lists or the URL table and fall back to 0, null or an empty list.
 */
package com.ixrinia.liberty.online.appDTO;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.ixrinia.liberty.online.common.DBHelper;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import timber.log.Timber;

public class AppUserDTO {
    /**
     * Both parts default to "" so getPhoneNumber yields "" rather than text containing null until
     * they are set.
     */
    public String countryCode="";
    public String phoneNo="";

    /**
     * Decides which registration list getAppMenu and getAppRegistrationIdByMeterNumber consult;
     * null gives an empty menu and makes the meter lookup search the consumer list.
     */
    public Enums.AppUserType appUserType;
    /**
     * Builds the menu for the default registration of the user's type. A null or Unknown type
     * gives an empty list, consumer types read the default consumer session's menuCsv, and
     * Installer reads the default installer session's menuCsv. Looking up the default may flag the
     * first registration as default as a side effect.
     */
    public List<Enums.AppMenu> getAppMenu() {
        String csv="";
        if (this.appUserType == null) {
            return new ArrayList<>();
        }
        switch (this.appUserType) {
            case Unknown:
                return new ArrayList<>();
            case OfflineConsumer:
            case RegisteredConsumer:
            case SecondaryConsumer:
                ConsumerAppDTO consumerAppDTO = getDefaultConsumerSession();
                if(consumerAppDTO != null)
                {
                    csv = consumerAppDTO.menuCsv;
                }
                break;
            case Installer:
                InstallerAppDTO installerAppDTO = getDefaultInstallerSession();
                if(installerAppDTO != null)
                {
                    csv = installerAppDTO.menuCsv;
                }
                break;
        }

        // With no registration or an empty menuCsv, csv stays "" and an empty list is returned.
        if(!csv.isEmpty())
        {
            List<Enums.AppMenu> appMenuList = new ArrayList<>();
            // Each piece is parsed as an integer menu code; for "4,,x" the empty and non-numeric
            // pieces throw NumberFormatException and are skipped by the catch below, leaving only
            // code 4 to be matched.
            List<String> appMenuListStr = Lists.newArrayList(Splitter.on(",").split(csv));
            for (String appMenuStr:appMenuListStr) {
                try {
                    Enums.AppMenu appMenu = Enums.AppMenu.valueOf(Integer.parseInt(appMenuStr));
                    // Menus outside both case groups fall through and are dropped, and a code
                    // repeated in the csv is added once per occurrence; if valueOf returns null
                    // the switch throws and the catch skips that entry.
                    switch (appMenu) {
                        case MeterInstallationOnMobileApp:
                        case ViewInstallationJobsOnMobileApp:
                        case ConnectDevice:
                        case OfflineRecharge:
                        case AppPaymentHistory:
                        case AppNotifications:
                        case MeterRechargeHistory:
                        case VendingOnMobileApp:
                        case ReissueVendTokenConsumerApp:
                        case ReissueVendTokenInstallerApp:
                        case ABCCodeMobileAppTransaction:
                        case AppManageAccount:
                        case AddConsumerSlaveUser:
                        case DeleteConsumerSlaveUser:
                        case ViewConsumerSlaves:
                        case MeterReplacementOnMobileApp:
                        case MeterRemovalSettlement:
                        case SupplyControlCodeTransaction:
                        case SupplyControlTransactionHistory:
                        case RetainCreditTransactionHistory:
                        case ProcessRefund:
                        case RefundCodeTransactionHistory:
                        case AppDeveloperMenu:
                        case AppShareLogsOnMail:
                        case MeterResetTransaction:
                        case MeterResetTransactionHistory:
                        case FTAManagement:
                        case ReduceLoadLimit: {
                            //only add if menu is available
                            appMenuList.add(Enums.AppMenu.valueOf(Integer.parseInt(appMenuStr)));
                            break;
                        }
                        // These two menus are kept only while AppController reports BLE
                        // communication; under any other communication type they are left out.
                        case AppIHDConnect:
                        case AppBackgroundIHDService:
                        {
                            //dont add if NFC mode
                            if(AppController.GetCommunicationType() == Enums.CommunicationType.BLE)
                            {
                                appMenuList.add(Enums.AppMenu.valueOf(Integer.parseInt(appMenuStr)));
                            }
                        }
                        break;
                    }
                }catch (Exception ignore){}
            }
            return appMenuList;
        }
        return new ArrayList<>();
    }
    /**
     * Registrations read for Installer users; the first entry with isDefault set counts as the
     * default session.
     */
    public List<InstallerAppDTO> installerAppDTOList;
    /**
     * Registrations read for the three consumer user types and for a null user type in the meter
     * lookup.
     */
    public List<ConsumerAppDTO> consumerAppDTOList;
    /**
     * Maps an appRegistrationId to its URL for getSumoHesUrl(long); that method does not read the
     * sumoHesUrl field below.
     */
    public Hashtable<Long, String> baseUrlHashTable;
    public String installerPassword;
    public String installerUserId;
    public String kNumber;
    public String meterNo;
    public String otp;
    public String sumoHesUrl;

    /**
     * Finds the registration id tied to a meter number by case-sensitive equals, returning the
     * first match or 0 when nothing matches. Consumer types and a null type search the consumer
     * list. Installer searches the consumer records that AppController returns for each installer
     * registration, and returns that record's own id, not the installer's. Unknown matches no case
     * and returns 0.
     */
    public long getAppRegistrationIdByMeterNumber(String meterNumber) {
        Encryption encryption = new Encryption();
        if(this.appUserType != null)
        {
            switch (this.appUserType) {
                case OfflineConsumer:
                case RegisteredConsumer:
                case SecondaryConsumer:
                    if(this.consumerAppDTOList != null && this.consumerAppDTOList.size() > 0)
                    {
                        for (ConsumerAppDTO consumerAppDTO : this.consumerAppDTOList) {
                            String decryptedMeterNumber = consumerAppDTO.meterNo;
                            if(decryptedMeterNumber.equals(meterNumber))
                            {
                                return consumerAppDTO.appRegistrationId;
                            }
                        }
                    }
                    break;
                case Installer:
                    if(this.installerAppDTOList != null && this.installerAppDTOList.size() > 0)
                    {
                        for (InstallerAppDTO installerAppDTO : this.installerAppDTOList) {
                            // One lookup per installer registration in list order, so the first
                            // installer whose consumers include the meter decides the result.
                            List<InstallerConsumerInfoTable> installerSpecificConsumers = AppController.GetInstallerSpecificConsumers(installerAppDTO.appRegistrationId);
                            if(installerSpecificConsumers != null && installerSpecificConsumers.size() > 0)
                            {
                                for (InstallerConsumerInfoTable installerConsumer : installerSpecificConsumers) {
                                    String decryptedMeterNumber = installerConsumer.getMeterNo();
                                    if(decryptedMeterNumber.equals(meterNumber))
                                    {
                                        return installerConsumer.getAppRegistrationId();
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
        else
        {
            if(this.consumerAppDTOList != null && this.consumerAppDTOList.size() > 0)
            {
                for (ConsumerAppDTO consumerAppDTO : this.consumerAppDTOList) {
                    String decryptedMeterNumber = consumerAppDTO.meterNo;
                    if(decryptedMeterNumber.equals(meterNumber))
                    {
                        return consumerAppDTO.appRegistrationId;
                    }
                }
            }
        }
        return 0;
    }
    /**
     * The meter's version from the default consumer session's stored reading, or 0 when there is
     * no consumer session or no reading with a version yet.
     */
    public int getAppVersion() {
        ConsumerAppDTO consumerAppDTO = getDefaultConsumerSession();
        if (consumerAppDTO == null || consumerAppDTO.meterData == null || consumerAppDTO.meterData.GeneralInformation == null
                || consumerAppDTO.meterData.GeneralInformation.version == null) {
            return 0;
        }
        return consumerAppDTO.meterData.GeneralInformation.version.shortValue();
    }

    /**
     * Collects the distinct supply types of the consumer registrations in first-seen order, e.g.
     * names Gas, Electricity, Gas give [Gas, Electricity]; a null or empty list returns null
     * rather than an empty list.
     */
    public List<ApiEnums.SupplyType> getConsumerSupplyTypeList() {
        if(consumerAppDTOList != null && consumerAppDTOList.size() > 0)
        {
            List<ApiEnums.SupplyType> supplyTypeList = new ArrayList<>();
            for (ConsumerAppDTO consumerAppDTO: consumerAppDTOList) {
                if(!supplyTypeList.contains(ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType)))
                {
                    supplyTypeList.add(ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
                }
            }
            return supplyTypeList;
        }
        return null;
    }
    /**
     * Returns the first consumer registration with isDefault set. If none is set, it sets entry 0
     * as default in place and returns it, so later calls and any other reader of isDefault see
     * that choice. Returns null only when the list is null or empty.
     */
    public ConsumerAppDTO getDefaultConsumerSession() {
        if(consumerAppDTOList != null && consumerAppDTOList.size() > 0)
        {
            boolean isDefaultFound = false;
            ConsumerAppDTO defaultConsumerAppDTO = null;
            for (ConsumerAppDTO consumerAppDTO: consumerAppDTOList) {
                if(consumerAppDTO.isDefault)
                {
                    isDefaultFound = true;
                    defaultConsumerAppDTO = consumerAppDTO;
                    break;
                }
            }
            if(!isDefaultFound)
            {
                consumerAppDTOList.get(0).isDefault = true;
                defaultConsumerAppDTO =  consumerAppDTOList.get(0);
            }
            return defaultConsumerAppDTO;
        }
        return null;
    }
    /**
     * Linear search by appRegistrationId that returns the first match, or null when there is no
     * match or no list.
     */
    public ConsumerAppDTO getSpecificConsumerSession(long appRegistrationId) {
        if(consumerAppDTOList != null && consumerAppDTOList.size() > 0)
        {
            for (ConsumerAppDTO consumerAppDTO: consumerAppDTOList) {
                if(consumerAppDTO.appRegistrationId == appRegistrationId)
                {
                    return consumerAppDTO;
                }

            }
        }
        return null;
    }
    /**
     * Reads captions from the database through DBHelper by registration id; it does not consult
     * consumerAppDTOList or a session's captions field.
     */
    public ConsumerAppDTO getSpecificConsumerCaptions(long appRegistrationId) {
        return DBHelper.GetCaptions(appRegistrationId);
    }
    /**
     * Same rule as getDefaultConsumerSession, applied to installer registrations: the first
     * flagged entry wins, otherwise entry 0 is flagged and returned, and a null or empty list
     * gives null.
     */
    public InstallerAppDTO getDefaultInstallerSession() {
        if(installerAppDTOList != null && installerAppDTOList.size() > 0)
        {
            boolean isDefaultFound = false;
            InstallerAppDTO defaultInstallerAppDTO = null;
            for (InstallerAppDTO installerAppDTO: installerAppDTOList) {
                if(installerAppDTO.isDefault)
                {
                    isDefaultFound = true;
                    defaultInstallerAppDTO = installerAppDTO;
                    break;
                }
            }
            if(!isDefaultFound)
            {
                installerAppDTOList.get(0).isDefault = true;
                defaultInstallerAppDTO =  installerAppDTOList.get(0);
            }
            return defaultInstallerAppDTO;
        }
        return null;
    }
    public InstallerAppDTO getSpecificInstallerSession(long appRegistrationId) {
        if(installerAppDTOList != null && installerAppDTOList.size() > 0)
        {
            for (InstallerAppDTO installerAppDTO: installerAppDTOList) {
                if(installerAppDTO.appRegistrationId == appRegistrationId)
                {
                    return installerAppDTO;
                }

            }
        }
        return null;
    }
    /**
     * Builds the menu for one consumer registration instead of the default one. An unknown id, the
     * Unknown type or any type other than the three consumer types leaves csv empty and returns an
     * empty list.
     */
    public List<Enums.AppMenu> getSpecificAppMenu(long appRegistrationId) {
        String csv="";
        ConsumerAppDTO consumerAppDTO = getSpecificConsumerSession(appRegistrationId);
        if(consumerAppDTO != null)
        {
            switch (consumerAppDTO.appUserType) {
                case Unknown:
                    return new ArrayList<>();
                case OfflineConsumer:
                case RegisteredConsumer:
                case SecondaryConsumer:
                    csv = consumerAppDTO.menuCsv;
                    break;
            }
        }
        if(!csv.isEmpty())
        {
            List<Enums.AppMenu> appMenuList = new ArrayList<>();
            List<String> appMenuListStr = Lists.newArrayList(Splitter.on(",").split(csv));
            for (String appMenuStr:appMenuListStr) {
                try {
                    // menu entries are selected by their position in Enums.AppMenu
                    int menuOrdinal = Enums.AppMenu.valueOf(Integer.parseInt(appMenuStr)).ordinal();
                    // Unlike getAppMenu, matching here is by the enum constant's ordinal, so
                    // reordering or inserting constants in Enums.AppMenu changes which menus pass.
                    // Ordinals outside 0 to 20 are dropped.
                    switch (menuOrdinal) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20: {
                            //only add if menu is available
                            appMenuList.add(Enums.AppMenu.valueOf(Integer.parseInt(appMenuStr)));
                            break;
                        }
                        // These are added only when this registration's bluetoothProtocol is DLMS,
                        // so the same code can show for one registration and not for another.
                        case 9:
                        case 10:
                        {
                            //only add if the selected appRegistration uses the DLMS bluetooth protocol
                            if(consumerAppDTO != null && consumerAppDTO.bluetoothProtocol == ApiEnums.BluetoothProtocol.DLMS)
                            {
                                appMenuList.add(Enums.AppMenu.valueOf(Integer.parseInt(appMenuStr)));
                            }
                        }
                        break;
                    }
                }catch (Exception ignore){}
            }
            return appMenuList;
        }
        return new ArrayList<>();
    }
    /**
     * Looks up the URL in baseUrlHashTable, with the id autoboxed to a Long key; returns null when
     * the table is null or has no entry for that id.
     */
    public String getSumoHesUrl(long appRegistrationId) {
        if(baseUrlHashTable != null)
            return baseUrlHashTable.get(appRegistrationId);
        return null;
    }

    /**
     * Returns, in list order, the consumer registrations whose supplyType name converts to the
     * given supply type; no match gives an empty list. A null or empty list returns null. Any
     * exception while converting is logged and also returns null, discarding the matches found so
     * far.
     */
    public List<ConsumerAppDTO> getFuelSpecificConsumers(ApiEnums.SupplyType supplyType) {
        try {
            if(consumerAppDTOList != null && consumerAppDTOList.size() > 0)
            {
                List<ConsumerAppDTO> consumerFuelSpecificAppDTOList = new ArrayList<>();
                for (ConsumerAppDTO consumerAppDTO: consumerAppDTOList) {
                    if(ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType) == supplyType)
                    {
                        consumerFuelSpecificAppDTOList.add(consumerAppDTO);
                    }
                }
                return consumerFuelSpecificAppDTOList;
            }
            return null;
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }
    /**
     * Joins the country code and number with no separator, e.g. "1" and "5550100" give "15550100";
     * a null field would appear as the text null.
     */
    public String getPhoneNumber(){
        return String.format("%s%s",countryCode,phoneNo);
    }
}
