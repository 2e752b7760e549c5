/*
 * Runs one background sync pass for the logged-in user's installer registrations. It pushes
 * pending ABC token readings, token acceptance status, the push notification token, unsynced
 * current meter snapshots and unsynced historical billing snapshots to the server. Nothing runs
 * unless an activity is available and the user has at least one installer registration. Every step
 * catches its own exceptions, so a failure in one step does not stop the steps after it. Both
 * snapshot steps decrypt stored JSON, map it onto FavouriteSessionData, attach a CRC32 of that
 * data, and mark a row as synced only from the server call's success callback.
 */
package com.ixrinia.liberty.online.services;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.appDTO.SupplierCurrencyInfoDTO;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.CurrentSnapshot;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.DiagnosticFlags;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.HistoricalSnapshot;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.CrcUtils;
import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterDiagnosticInfo;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterEvents;
import com.ixrinia.liberty.online.webAPI.dto.FavouriteSessionData;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppFavSessionRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;

import java.util.List;

import timber.log.Timber;

public class InstallerBackgroundTask extends AsyncTask<Void, Void, Void> {

    /**
     * Skips null and expired registrations, then sends each unsynced installer reading with the
     * decrypted service point number and supply type of its consumer. Readings with no matching
     * consumer are skipped and stay unsynced for a later pass.
     */
    private void checkAndSubmitPendingInstallerABCTransaction(List<InstallerAppDTO> installerAppDTOList) {
        // A single Encryption instance is reused for every record in the pass.
        Encryption encryption = new Encryption();

        try {
            for (InstallerAppDTO installerAppDTO : installerAppDTOList) {
                if (installerAppDTO == null)
                    continue;

                if (installerAppDTO.isAccountExpired)
                    continue;

                List<InstallerMeterReadingTable> records = AppController.GetUnSyncedInstallerMeterReadings(installerAppDTO.appRegistrationId);
                if (records != null && records.size() > 0) {
                    Timber.v("%s un-synced ABC transaction(s) found", records.size());
                    for (InstallerMeterReadingTable installerMeterReadingTable : records) {
                        // The try is per record, so one bad record only skips that record and the
                        // loop moves on to the next.
                        try {
                            InstallerConsumerInfoTable installerConsumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(installerAppDTO.appRegistrationId, installerMeterReadingTable.getLocalId());
                            if (installerConsumerInfoTable != null) {
                                ABCCodeMobileAppRequest mobileAppRequest = new ABCCodeMobileAppRequest();
                                mobileAppRequest.ServicePointNo = encryption.decrypt(installerConsumerInfoTable.getServicePointNumber());
                                // valueOf throws if the stored supply type does not exactly match
                                // a constant name; the inner catch then skips this record.
                                mobileAppRequest.SupplyType = ApiEnums.SupplyType.valueOf(installerConsumerInfoTable.getSupplyType());
                                mobileAppRequest.UtrnCode = installerMeterReadingTable.getABCToken();
                                mobileAppRequest.Remarks = "Auto-synced from installer app";
                                mobileAppRequest.setAppRegistrationID(installerAppDTO.appRegistrationId);
                                mobileAppRequest.setPhoneNo(installerAppDTO.phoneNo);
                                AppController.SyncABC(BaseSessionActivity.getActivity(), Enums.AppUserType.Installer, null, installerMeterReadingTable, mobileAppRequest, null, null, true);
                            }
                        } catch (Exception ex) {
                            Timber.e(ex);
                        }
                    }
                } else {
                    Timber.v("No un-synced ABC transaction(s) found");
                }
            }
        } catch (Exception ex) {
            Timber.e(ex, "checkAndSubmitPendingABCTransaction");
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // With no current activity the whole pass is skipped, since every sync call below is
        // handed that activity.
        if (BaseSessionActivity.getActivity() != null) {
            AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
            List<InstallerAppDTO> installerAppDTOList = appUserDTO != null ? appUserDTO.installerAppDTOList : null;

            if (installerAppDTOList != null && installerAppDTOList.size() > 0) {
                // The current and historical snapshot steps do not use this list; they read the
                // session info themselves.
                checkAndSubmitPendingInstallerABCTransaction(installerAppDTOList);
                syncTokenAcceptanceStatus(installerAppDTOList);
                syncPushNotificationDeviceID();
                syncCurrentSnapshotData();
                syncHistoricalSnapshotData();
            }
        }

        return null;
    }

    /**
     * Maps each flag enum to a numeric code, for example BalanceLow 0, BalanceHigh 1,
     * EmergencyCreditMode 2, and Ready 0 up to Fault 3 for the valve. A value not listed leaves
     * that field at its default. Unlike getTampers there is no null check, so null flags throw.
     */
    private AppMeterDiagnosticInfo getDiagnosticInfo(DiagnosticFlags diagnosticFlags) {
        AppMeterDiagnosticInfo info = new AppMeterDiagnosticInfo();

        switch (diagnosticFlags.GetAccountStatus()) {
            case BalanceLow:
                info.AccountStatus = 0;
                break;
            case BalanceHigh:
                info.AccountStatus = 1;
                break;
            case EmergencyCreditMode:
                info.AccountStatus = 2;
                break;
        }

        switch (diagnosticFlags.GetBatteryStatus()) {
            case BatteryLow:
                info.BatteryStatus = 0;
                break;
            case BatteryFail:
                info.BatteryStatus = 1;
                break;
            case BatteryHealthy:
                info.BatteryStatus = 2;
                break;
        }

        // The valve code ignores leaks; a leak is reported separately through IsValveLeak in
        // getTampers.
        switch (diagnosticFlags.GetValveStatusWithoutLeak()) {
            case Ready:
                info.ValveStatus = 0;
                break;
            case Open:
                info.ValveStatus = 1;
                break;
            case Close:
                info.ValveStatus = 2;
                break;
            case Fault:
                info.ValveStatus = 3;
                break;
        }

        info.InternalClockStatus = diagnosticFlags.GetClockStatus();

        return info;
    }

    /**
     * Null flags give an events object with every field left at its default.
     */
    private AppMeterEvents getTampers(DiagnosticFlags diagnosticFlags) {
        AppMeterEvents appMeterEvents = new AppMeterEvents();

        if (diagnosticFlags != null) {
            appMeterEvents.IsValveLeak = diagnosticFlags.IsValveLeak();
            appMeterEvents.IsFrontCoverOpen = diagnosticFlags.IsFrontCoverOpen();
            appMeterEvents.IsMagnetTamper = diagnosticFlags.IsMagnetTamper();
            appMeterEvents.IsMeterTilt = diagnosticFlags.IsMeterTilt();
            appMeterEvents.IsMeterOverloaded = diagnosticFlags.IsOverloaded();
        }

        return appMeterEvents;
    }

    /**
     * The snapshot rows come only from the default installer session's registration. Consumer
     * lookup uses each reading's own registration id, while the phone number comes from the
     * default session.
     */
    private void syncCurrentSnapshotData() {
        try {
            AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();

            if (appUserDTO != null) {
                InstallerAppDTO installerAppDTO = appUserDTO.getDefaultInstallerSession();

                if (installerAppDTO != null) {
                    List<GasMeterReadingTable> gasMeterReadingList = AppController.GetGasMeterUnSyncedCurrentSnapshotReadings(installerAppDTO.appRegistrationId);

                    if (gasMeterReadingList == null || gasMeterReadingList.size() <= 0)
                        return;

                    Encryption encryption = new Encryption();

                    for (GasMeterReadingTable reading : gasMeterReadingList) {

                        // A reading with no matching consumer is skipped and stays unsynced, so it
                        // is picked up again on the next pass.
                        InstallerConsumerInfoTable table = AppController.GetInstallerConsumerByMeterNumber(reading.getAppRegistrationId(), reading.getMeterSerialNo());
                        if (table != null) {
                            MobileAppFavSessionRequest mobileAppFavSessionRequest = new MobileAppFavSessionRequest();
                            mobileAppFavSessionRequest.ServicePointNo = encryption.decrypt(table.getServicePointNumber());
                            mobileAppFavSessionRequest.SupplyType = ApiEnums.SupplyType.Gas;
                            mobileAppFavSessionRequest.setPhoneNo(installerAppDTO.phoneNo);
                            mobileAppFavSessionRequest.setAppRegistrationID(reading.getAppRegistrationId());

                            Gson gson = new Gson();
                            CurrentSnapshot currentSnapshot;
                            String currentSnapshotJson = encryption.decrypt(reading.getCurrentSnapshot());
                            // A null or empty decrypted snapshot skips the reading without sending
                            // anything.
                            if (!Shared.isNullOrEmpty(currentSnapshotJson)) {
                                currentSnapshot = gson.fromJson(currentSnapshotJson, CurrentSnapshot.class);

                                mobileAppFavSessionRequest.FavouriteSession = new FavouriteSessionData();
                                mobileAppFavSessionRequest.FavouriteSession.MeterNo = reading.getMeterSerialNo();
                                mobileAppFavSessionRequest.FavouriteSession.SnapshotDate = currentSnapshot.dateTime;
                                mobileAppFavSessionRequest.FavouriteSession.Volume = currentSnapshot.cumulativeVolume;
                                mobileAppFavSessionRequest.FavouriteSession.DiagnosticInfo = getDiagnosticInfo(currentSnapshot);
                                // Set after getDiagnosticInfo because that mapping does not fill
                                // battery days.
                                mobileAppFavSessionRequest.FavouriteSession.DiagnosticInfo.BatteryDaysLeft = currentSnapshot.estimatedRemainingBatteryDays;
                                mobileAppFavSessionRequest.FavouriteSession.Tampers = getTampers(currentSnapshot);

                                mobileAppFavSessionRequest.FavouriteSession.CurrencyCode = currentSnapshot.currencyCode;
                                mobileAppFavSessionRequest.FavouriteSession.AccountBalance = currentSnapshot.meterBalance;
                                mobileAppFavSessionRequest.FavouriteSession.EmgCreditLimit = currentSnapshot.emergencyCreditLimit;
                                mobileAppFavSessionRequest.FavouriteSession.BillingAmount = currentSnapshot.billAmountSinceLastBilling;
                                mobileAppFavSessionRequest.FavouriteSession.AverageCostPerDay = currentSnapshot.averageCostPerDay;
                                mobileAppFavSessionRequest.FavouriteSession.PreviousDayConsumptionCost = currentSnapshot.costOfPreviousDayConsumption;
                                // The period is fixed at 7 days to match costOfLast7DayConsumption
                                // on the next line.
                                mobileAppFavSessionRequest.FavouriteSession.ConsumptionCostPeriodDays = 7;
                                mobileAppFavSessionRequest.FavouriteSession.ConsumptionCostOverPeriod = currentSnapshot.costOfLast7DayConsumption;

                                ApiEnums.DaysLeftIndicator daysLeftIndicator = currentSnapshot.GetDaysLeftIndicator();
                                mobileAppFavSessionRequest.FavouriteSession.DaysLeftStatus = daysLeftIndicator;

                                // DaysLeft is filled only for Limited_Days_Left; other indicators
                                // leave it at its default.
                                if (daysLeftIndicator == ApiEnums.DaysLeftIndicator.Limited_Days_Left)
                                    mobileAppFavSessionRequest.FavouriteSession.DaysLeft = currentSnapshot.GetLimitedDaysLeftCount();

                                //region "Calculating CRC code"
                                try {
                                    // The CRC covers the Gson JSON of FavouriteSession as it
                                    // stands here, after every other field is set and before CRC
                                    // itself is assigned, so any field set later would not be
                                    // covered. If this throws, the request is still sent without a
                                    // CRC.
                                    long crc = CrcUtils.Crc32(HexUtils.asciiStringToByteArray(gson.toJson(mobileAppFavSessionRequest.FavouriteSession)));
                                    mobileAppFavSessionRequest.FavouriteSession.CRC = Long.toString(crc);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                //endregion "Calculating CRC code"

                                AppController.SyncFavSessionHistories(BaseSessionActivity.getActivity(), mobileAppFavSessionRequest, new Runnable() {
                                            @Override
                                            public void run() {
                                                // Runs only when the server call succeeds. It marks
                                                // the reading synced with a timestamp so later
                                                // passes no longer fetch it. On failure the row
                                                // stays unsynced.
                                                reading.setIsCurrentSnapshotSynced(true);
                                                reading.setCurrentSnapshotSyncTimestamp(Utils.getDate());
                                                AppController.UpdateGasMeterReadingCurrentSnapshotSyncStatus(reading);
                                            }
                                        }
                                        , new Runnable() {
                                            @Override
                                            public void run() {
                                                // Failure is only logged; the reading remains
                                                // unsynced.
                                                Timber.e("Unable to sync gas meter current snapshot reading on server");
                                            }
                                        });
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * History rows are fetched for all registrations. Consumer lookup and currency settings use
     * each row's own registration id. The request's registration id and phone number come from the
     * row's own installer registration.
     */
    private void syncHistoricalSnapshotData() {
        // One instance decrypts the service point numbers; the snapshot data below is decrypted
        // with a fresh instance.
        Encryption encryption = new Encryption();

        try {
            AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();

            if (appUserDTO != null) {
                InstallerAppDTO installerAppDTO = appUserDTO.getDefaultInstallerSession();
                if (installerAppDTO != null) {
                    // The default session here only decides whether the step runs at all; none of
                    // its fields are used when building requests.
                    List<GasMeterHistoryTable> tables = AppController.GetUnsyncedGasMeterBillingHistory();
                    if (tables != null && tables.size() > 0) {
                        for (GasMeterHistoryTable table : tables) {
                            Timber.v("Syncing fav session data: " + table.getMeterSerialNumber() + " : history index : " + table.getHistoryIndex());
                            // The try is per row, so a parse error, a bad multiplier or a null
                            // snapshot skips only that row, which stays unsynced.
                            try {
                                // A row whose registration is not among the logged-in user's
                                // sessions gets null here and is skipped by the check below.
                                InstallerAppDTO selectedAppUser = BaseSessionActivity.getLoggedInUserInfo().getSpecificInstallerSession(table.getAppRegistrationId());

                                InstallerConsumerInfoTable consumerInfoTable = AppController.GetInstallerConsumerByMeterNumber(table.getAppRegistrationId(), table.getMeterSerialNumber());
                                if (consumerInfoTable != null && selectedAppUser != null) {
                                    // mode stays null when there is no currency info or Default is
                                    // not a constant name; neither billing branch then runs and
                                    // both billing fields stay at their defaults.
                                    ApiEnums.CurrencyMode mode = null;

                                    try {
                                        SupplierCurrencyInfoDTO supplierCurrencyInfo = selectedAppUser.supplierCurrencyInfoDTO;
                                        if (supplierCurrencyInfo != null) {
                                            mode = ApiEnums.CurrencyMode.valueOf(supplierCurrencyInfo.Default);
                                        }
                                    } catch (Exception e) {
                                        Timber.v(e);
                                    }

                                    MobileAppFavSessionRequest mobileAppFavSessionRequest = new MobileAppFavSessionRequest();
                                    mobileAppFavSessionRequest.FavouriteSession = new FavouriteSessionData();
                                    mobileAppFavSessionRequest.ServicePointNo = encryption.decrypt(consumerInfoTable.getServicePointNumber());
                                    mobileAppFavSessionRequest.SupplyType = ApiEnums.SupplyType.Gas;
                                    Gson gson = new Gson();
                                    // Gson returns null for empty input, so an empty decrypted
                                    // payload throws in getDiagnosticInfo and the per-row catch
                                    // skips the row.
                                    HistoricalSnapshot snapshot = gson.fromJson(new Encryption().decrypt(table.getData()), HistoricalSnapshot.class);

                                    //region "Fav Session Diagnostic info"
                                    mobileAppFavSessionRequest.FavouriteSession.DiagnosticInfo = getDiagnosticInfo(snapshot);
                                    mobileAppFavSessionRequest.FavouriteSession.DiagnosticInfo.TimeDrift = snapshot.timeDrfitInSeconds;
                                    mobileAppFavSessionRequest.FavouriteSession.DiagnosticInfo.TimeDriftObservationDate = snapshot.timeDriftObservationDate;
                                    //endregion "Fav Session Diagnostic info"

                                    //region "Fav Session Tampers info"
                                    mobileAppFavSessionRequest.FavouriteSession.Tampers = getTampers(snapshot);
                                    mobileAppFavSessionRequest.FavouriteSession.Tampers.IsTimeDrift = snapshot.isTimeDrift;
                                    //endregion "Fav Session Tampers info"

                                    //region "Fav Session billing info"
                                    if (mode == ApiEnums.CurrencyMode.LowerCurrency) {
                                        // Lower-currency amounts are scaled by the parsed
                                        // multiplier, e.g. billAmount 250 with multiplier "0.01"
                                        // gives 2.5. A null or non-numeric multiplier throws and
                                        // the row is skipped.
                                        mobileAppFavSessionRequest.FavouriteSession.BillingAmount = snapshot.billAmount * Double.parseDouble(selectedAppUser.currencyMultiplier);
                                        mobileAppFavSessionRequest.FavouriteSession.StandingCharges = snapshot.standingChargesDeducted * Double.parseDouble(selectedAppUser.currencyMultiplier);
                                    } else if (mode == ApiEnums.CurrencyMode.HigherCurrency) {
                                        // Higher-currency amounts are sent unchanged.
                                        mobileAppFavSessionRequest.FavouriteSession.BillingAmount = snapshot.billAmount;
                                        mobileAppFavSessionRequest.FavouriteSession.StandingCharges = snapshot.standingChargesDeducted;
                                    }
                                    //endregion "Fav Session billing info"

                                    mobileAppFavSessionRequest.FavouriteSession.MeterNo = table.getMeterSerialNumber();
                                    mobileAppFavSessionRequest.FavouriteSession.BillingDate = table.getSnapshotTime();
                                    mobileAppFavSessionRequest.FavouriteSession.HistoryIndex = table.getHistoryIndex();
                                    mobileAppFavSessionRequest.FavouriteSession.Volume = snapshot.cumulativeVolume;
                                    // Registration id and phone number come from the row's own
                                    // session, not the default one.
                                    mobileAppFavSessionRequest.setAppRegistrationID(selectedAppUser.appRegistrationId);
                                    mobileAppFavSessionRequest.setPhoneNo(selectedAppUser.phoneNo);

                                    // region "Calculating CRC code."
                                    try {
                                        // Computed after BillingDate, HistoryIndex and Volume are
                                        // set, so the CRC covers them; a failure here still sends
                                        // the request without a CRC.
                                        long crc = CrcUtils.Crc32(HexUtils.asciiStringToByteArray(gson.toJson(mobileAppFavSessionRequest.FavouriteSession)));
                                        mobileAppFavSessionRequest.FavouriteSession.CRC = Long.toString(crc);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    //endregion "Calculating CRC code."

                                    AppController.SyncFavSessionHistories(BaseSessionActivity.getActivity(), mobileAppFavSessionRequest, new Runnable() {
                                        @Override
                                        public void run() {
                                            // Marks the history row synced only after the server
                                            // accepts it; on failure it is fetched again on the
                                            // next pass.
                                            AppController.UpdateGasMeterHistorySyncStatus(table);
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            Timber.e("Unable to sync gas meter reading on server");
                                        }
                                    });
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the current push notification token to the server; errors are printed and do not stop
     * the pass.
     */
    private void syncPushNotificationDeviceID() {
        try {
            AppController.UpdateFirebaseTokenToServer(BaseSessionActivity.getActivity());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends token acceptance status for each non-expired registration. There is no null check on
     * entries, so a null entry throws and the outer catch ends the loop for the remaining
     * registrations.
     */
    private void syncTokenAcceptanceStatus(List<InstallerAppDTO> installerAppDTOList) {
        try {
            for (InstallerAppDTO tmpAppRegistrationDTO : installerAppDTOList) {
                if (tmpAppRegistrationDTO.isAccountExpired)
                    continue;

                Shared.checkAndSyncTokenAcceptanceStatusWithServer(BaseSessionActivity.getActivity(), tmpAppRegistrationDTO.appRegistrationId, tmpAppRegistrationDTO.phoneNo, true);
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }
}
