/*
 * Sends an installer's locally stored, unsynced data to the server in a fixed sequence on an
 * AsyncTask worker thread. doInBackground reads the logged-in user's installer sessions from
 * BaseSessionActivity and runs five steps in order: pending ABC token submissions, token
 * acceptance status, the push-notification token, current meter snapshots, and then stored billing
 * history snapshots. The two snapshot steps share getDiagnosticInfo and getTampers to turn meter
 * diagnostic flags into server DTOs. They stamp each payload with a CRC32 of its own JSON and mark
 * local rows as synced only from the success callback given to
 * AppController.SyncFavSessionHistories. Each step catches its own exceptions, so an exception in
 * one step does not stop the later ones.
 */
package com.telrarex.liberty.online.services;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.InstallerAppDTO;
import com.telrarex.liberty.online.common.Encryption;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.dto.CurrentSnapshot;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.dto.DiagnosticFlags;
import com.telrarex.liberty.online.commsLibrary.protocol.smap.dto.HistoricalSnapshot;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.utils.CrcUtils;
import com.telrarex.liberty.online.utils.HexUtils;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.AppMeterDiagnosticInfo;
import com.telrarex.liberty.online.webAPI.dto.AppMeterEvents;
import com.telrarex.liberty.online.webAPI.dto.FavouriteSessionData;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.telrarex.liberty.online.webAPI.vo.MobileAppFavSessionRequest;
import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;

import java.util.List;

import timber.log.Timber;

/**
 * Takes no input and returns nothing; all of its data comes from BaseSessionActivity's static
 * session state and from the rows AppController returns.
 */
public class InstallerBackgroundTask extends AsyncTask<Void, Void, Void> {

    /**
     * Turns the meter's enum statuses into the numeric codes the server DTO carries. Account
     * BalanceLow, BalanceHigh and EmergencyCreditMode become 0, 1 and 2; battery Low, Fail and
     * Healthy become 0, 1 and 2; valve Ready, Open, Close and Fault become 0 to 3. A status
     * outside these cases leaves that field as the new DTO holds it. Both CurrentSnapshot and
     * HistoricalSnapshot reach this method as DiagnosticFlags.
     */
    private AppMeterDiagnosticInfo getDiagnosticInfo(DiagnosticFlags diagnosticFlags) {
        AppMeterDiagnosticInfo appMeterDiagnosticInfo = new AppMeterDiagnosticInfo();
        switch (diagnosticFlags.GetAccountStatus()) {
            case BalanceLow:
                appMeterDiagnosticInfo.AccountStatus = 0;
                break;
            case BalanceHigh:
                appMeterDiagnosticInfo.AccountStatus = 1;
                break;
            case EmergencyCreditMode:
                appMeterDiagnosticInfo.AccountStatus = 2;
                break;
        }

        switch (diagnosticFlags.GetBatteryStatus()) {
            case BatteryLow:
                appMeterDiagnosticInfo.BatteryStatus = 0;
                break;
            case BatteryFail:
                appMeterDiagnosticInfo.BatteryStatus = 1;
                break;
            case BatteryHealthy:
                appMeterDiagnosticInfo.BatteryStatus = 2;
                break;
        }

        switch (diagnosticFlags.GetValveStatusWithoutLeak()) {
            case Ready:
                appMeterDiagnosticInfo.ValveStatus = 0;
                break;
            case Open:
                appMeterDiagnosticInfo.ValveStatus = 1;
                break;
            case Close:
                appMeterDiagnosticInfo.ValveStatus = 2;
                break;
            case Fault:
                appMeterDiagnosticInfo.ValveStatus = 3;
                break;
        }

        // The clock status is copied as the flags return it, with no mapping to a code.
        appMeterDiagnosticInfo.InternalClockStatus = diagnosticFlags.GetClockStatus();
        return appMeterDiagnosticInfo;
    }

    /**
     * Copies five tamper and event flags. With null flags it returns an events object with none of
     * them set, so callers always get a non-null Tampers object.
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
     * Resends ABC token entries that were stored but never synced. For each non-null, unexpired
     * installer session it loads that registration's unsynced readings and finds each reading's
     * consumer by its local id. It then builds a request from the consumer's service point and
     * supply type plus the reading's token. Readings whose consumer is not found are skipped.
     */
    private void checkAndSubmitPendingInstallerABCTransaction(List<InstallerAppDTO> models) {
        try {
            for (InstallerAppDTO model : models) {
                if (model != null && !model.isAccountExpired) {
                    List<InstallerMeterReadingTable> list = AppController.GetUnSyncedInstallerMeterReadings(model.appRegistrationId);
                    if (list != null && list.size() > 0) {
                        Timber.v("%s un-synced ABC transaction(s) found", list.size());
                        for (InstallerMeterReadingTable record : list) {
                            try {
                                InstallerConsumerInfoTable consumerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(model.appRegistrationId, record.getLocalId());
                                if (consumerInfoTable != null) {
                                    ABCCodeMobileAppRequest abcCodeMobileAppRequest = new ABCCodeMobileAppRequest();
                                    abcCodeMobileAppRequest.ServicePointNo = consumerInfoTable.getServicePointNumber();
                                    // valueOf needs the stored supply type text to match a
                                    // SupplyType constant exactly; otherwise it throws, and the
                                    // catch below skips only this reading.
                                    abcCodeMobileAppRequest.SupplyType = ApiEnums.SupplyType.valueOf(consumerInfoTable.getSupplyType());
                                    abcCodeMobileAppRequest.UtrnCode = record.getABCToken();
                                    abcCodeMobileAppRequest.Remarks = "Auto-synced from installer app";
                                    abcCodeMobileAppRequest.setAppRegistrationID(model.appRegistrationId);
                                    abcCodeMobileAppRequest.setPhoneNo(model.phoneNo);

                                    // The request is rebuilt from the stored rows on every run, so
                                    // a reading is sent again each time this task runs for as long
                                    // as it still comes back as unsynced.
                                    AppController.SyncABC(
                                            BaseSessionActivity.getActivity(),
                                            Enums.AppUserType.Installer,
                                            null,
                                            record,
                                            abcCodeMobileAppRequest,
                                            null, null, true);
                                }
                            } catch (Exception e) {
                                // Catching per reading keeps one bad record, such as one with an
                                // unknown supply type, from stopping the rest of this session's
                                // readings.
                                Timber.e(e);
                            }
                        }
                    } else {
                        Timber.v("No un-synced ABC transaction(s) found");
                    }
                }
            }
        } catch (Exception e) {
            // An exception that gets this far, such as a failed lookup of one session's readings,
            // ends the loop for every session after it.
            Timber.e(e, "checkAndSubmitPendingABCTransaction");
        }
    }

    /**
     * Asks Shared to check and sync the token acceptance status of each unexpired session, using
     * its registration id and phone number. The try wraps the whole loop, so an exception for one
     * session skips the sessions after it.
     */
    private void syncTokenAcceptanceStatus(List<InstallerAppDTO> models) {
        try {
            for (InstallerAppDTO model : models) {
                if (!model.isAccountExpired) {
                    Shared.checkAndSyncTokenAcceptanceStatusWithServer(BaseSessionActivity.getActivity(), model.appRegistrationId, model.phoneNo, true);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Sends the device's push-notification token to the server; a failure is only printed, and the
     * task moves on to the snapshot steps.
     */
    private void syncPushNotificationDeviceID() {
        try {
            AppController.UpdateFirebaseTokenToServer(BaseSessionActivity.getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads unsynced current meter snapshots, for the default installer session only. Each
     * reading's meter serial and snapshot JSON are stored encrypted, so one Encryption instance
     * decrypts both; the decrypted serial finds the installer's consumer, and the request is filed
     * under that consumer's service point. Readings with no matching consumer or with an empty
     * snapshot are not sent.
     */
    private void syncCurrentSnapshotData() {
        try {
            AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
            if (appUserDTO != null) {
                InstallerAppDTO installerSession = appUserDTO.getDefaultInstallerSession();
                if (installerSession != null) {
                    List<GasMeterReadingTable> models = AppController.GetGasMeterUnSyncedCurrentSnapshotReadings(installerSession.appRegistrationId);
                    if (models != null && models.size() > 0) {
                        Encryption encryption = new Encryption();
                        for (final GasMeterReadingTable model : models) {
                            // The lookup uses the reading's own registration id, while the phone
                            // number set below comes from the default session.
                            InstallerConsumerInfoTable consumerInfoTable = AppController.GetInstallerConsumerByMeterNumber(model.getAppRegistrationId(), encryption.decrypt(model.getMeterSerialNo()));
                            if (consumerInfoTable != null) {
                                MobileAppFavSessionRequest favSessionRequest = new MobileAppFavSessionRequest();
                                favSessionRequest.ServicePointNo = consumerInfoTable.getServicePointNumber();
                                favSessionRequest.SupplyType = ApiEnums.SupplyType.Gas;
                                favSessionRequest.setPhoneNo(installerSession.phoneNo);
                                favSessionRequest.setAppRegistrationID(model.getAppRegistrationId());

                                Gson gson = new Gson();
                                String json = encryption.decrypt(model.getCurrentSnapshot());
                                // When the decrypted snapshot is null or empty, nothing is sent
                                // and the reading's synced flag is not set.
                                if (!Shared.isNullOrEmpty(json)) {
                                    CurrentSnapshot currentSnapshot = gson.fromJson(json, CurrentSnapshot.class);
                                    favSessionRequest.FavouriteSession = new FavouriteSessionData();
                                    favSessionRequest.FavouriteSession.MeterNo = encryption.decrypt(model.getMeterSerialNo());
                                    favSessionRequest.FavouriteSession.SnapshotDate = currentSnapshot.dateTime;
                                    favSessionRequest.FavouriteSession.Volume = currentSnapshot.cumulativeVolume;

                                    // The decoded snapshot supplies the diagnostic flags itself,
                                    // so the status codes and tampers come from the same object as
                                    // the balances.
                                    favSessionRequest.FavouriteSession.DiagnosticInfo = getDiagnosticInfo(currentSnapshot);
                                    favSessionRequest.FavouriteSession.DiagnosticInfo.BatteryDaysLeft = currentSnapshot.estimatedRemainingBatteryDays;
                                    favSessionRequest.FavouriteSession.Tampers = getTampers(currentSnapshot);

                                    favSessionRequest.FavouriteSession.CurrencyCode = currentSnapshot.currencyCode;
                                    favSessionRequest.FavouriteSession.AccountBalance = currentSnapshot.meterBalance;
                                    favSessionRequest.FavouriteSession.EmgCreditLimit = currentSnapshot.emergencyCreditLimit;
                                    favSessionRequest.FavouriteSession.BillingAmount = currentSnapshot.billAmountSinceLastBilling;
                                    favSessionRequest.FavouriteSession.AverageCostPerDay = currentSnapshot.averageCostPerDay;

                                    favSessionRequest.FavouriteSession.PreviousDayConsumptionCost = currentSnapshot.costOfPreviousDayConsumption;
                                    // The period is fixed at 7 days to match
                                    // costOfLast7DayConsumption, which is set on the next line.
                                    favSessionRequest.FavouriteSession.ConsumptionCostPeriodDays = 7;
                                    favSessionRequest.FavouriteSession.ConsumptionCostOverPeriod = currentSnapshot.costOfLast7DayConsumption;

                                    // DaysLeft is filled only for Limited_Days_Left; for any other
                                    // indicator it stays unset, and DaysLeftStatus alone carries
                                    // the state.
                                    final ApiEnums.DaysLeftIndicator daysLeftIndicator = currentSnapshot.GetDaysLeftIndicator();
                                    favSessionRequest.FavouriteSession.DaysLeftStatus = daysLeftIndicator;
                                    if (daysLeftIndicator == ApiEnums.DaysLeftIndicator.Limited_Days_Left) {
                                        favSessionRequest.FavouriteSession.DaysLeft = currentSnapshot.GetLimitedDaysLeftCount();
                                    }

                                    // The CRC is a CRC32 over the ASCII bytes of the session's
                                    // Gson JSON. It is taken before CRC itself is assigned, so it
                                    // covers the other serialized fields and the CRC field's unset
                                    // value. If hashing throws, the request is still sent without
                                    // a CRC.
                                    try {
                                        long hashCode = CrcUtils.Crc32(HexUtils.asciiStringToByteArray(gson.toJson(favSessionRequest.FavouriteSession)));
                                        favSessionRequest.FavouriteSession.CRC = Long.toString(hashCode);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The success Runnable marks this reading synced, stamps it
                                    // with the current date and saves it; the failure Runnable
                                    // only logs and leaves the row untouched. model is final so
                                    // that these anonymous Runnables can capture it.
                                    AppController.SyncFavSessionHistories(
                                            BaseSessionActivity.getActivity(),
                                            favSessionRequest,
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    model.setIsCurrentSnapshotSynced(true);
                                                    model.setCurrentSnapshotSyncTimestamp(Utils.getDate());
                                                    AppController.UpdateGasMeterReadingCurrentSnapshotSyncStatus(model);
                                                }
                                            },
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    Timber.e("Unable to sync gas meter current snapshot reading on server");
                                                }
                                            });
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads stored billing history snapshots. It still requires a logged-in user with a default
     * installer session, but the rows are fetched without a registration id, and each row is
     * matched to its own installer session by registration id. Unlike the current snapshot path,
     * the stored JSON and meter number are used as stored, without decryption.
     */
    private void syncHistoricalSnapshotData() {
        try {
            AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
            if (appUserDTO != null) {
                InstallerAppDTO installerSession = appUserDTO.getDefaultInstallerSession();
                if (installerSession != null) {
                    List<GasMeterHistoryTable> models = AppController.GetUnsyncedGasMeterBillingHistory();
                    if (models != null && models.size() > 0) {
                        for (final GasMeterHistoryTable model : models) {
                            Timber.v("Syncing fav session data: " + model.getMeterSerialNumber() + " : history index : " + model.getHistoryIndex());
                            try {
                                // Rows whose session or consumer cannot be found are skipped; the
                                // per-row try keeps a failure on one row from stopping the others.
                                InstallerAppDTO activeInstallerData = BaseSessionActivity.getLoggedInUserInfo().getSpecificInstallerSession(model.getAppRegistrationId());
                                InstallerConsumerInfoTable consumerInfoTable = AppController.GetInstallerConsumerByMeterNumber(model.getAppRegistrationId(), model.getMeterSerialNumber());
                                if (consumerInfoTable != null && activeInstallerData != null) {
                                    // currencyMode stays null when the supplier has no currency
                                    // info or when its Default text names no CurrencyMode; that
                                    // failure is only logged at verbose level.
                                    ApiEnums.CurrencyMode currencyMode = null;
                                    try {
                                        if (activeInstallerData.supplierCurrencyInfoDTO != null) {
                                            currencyMode = ApiEnums.CurrencyMode.valueOf(activeInstallerData.supplierCurrencyInfoDTO.Default);
                                        }
                                    } catch (Exception e) {
                                        Timber.v(e);
                                    }

                                    MobileAppFavSessionRequest favSessionRequest = new MobileAppFavSessionRequest();
                                    favSessionRequest.FavouriteSession = new FavouriteSessionData();
                                    favSessionRequest.ServicePointNo = consumerInfoTable.getServicePointNumber();
                                    favSessionRequest.SupplyType = ApiEnums.SupplyType.Gas;
                                    Gson gson = new Gson();
                                    HistoricalSnapshot historicalSnapshot = gson.fromJson(model.getData(), HistoricalSnapshot.class);

                                    favSessionRequest.FavouriteSession.DiagnosticInfo = getDiagnosticInfo(historicalSnapshot);
                                    // The time drift fields exist only on historical snapshots and
                                    // are added after the shared diagnostic mapping.
                                    favSessionRequest.FavouriteSession.DiagnosticInfo.TimeDrift = historicalSnapshot.timeDrfitInSeconds;
                                    favSessionRequest.FavouriteSession.DiagnosticInfo.TimeDriftObservationDate = historicalSnapshot.timeDriftObservationDate;

                                    favSessionRequest.FavouriteSession.Tampers = getTampers(historicalSnapshot);
                                    // IsTimeDrift is set here because getTampers does not set it.
                                    favSessionRequest.FavouriteSession.Tampers.IsTimeDrift = historicalSnapshot.isTimeDrift;

                                    // The currency mode decides the money fields. LowerCurrency
                                    // multiplies by the session's currencyMultiplier text, so a
                                    // billAmount of 12.5 with a multiplier of "100" sends 1250.0.
                                    // HigherCurrency sends the amounts unchanged, and a null mode
                                    // leaves BillingAmount and StandingCharges unset.
                                    if (currencyMode == ApiEnums.CurrencyMode.LowerCurrency) {
                                        // If the multiplier text does not parse as a double,
                                        // NumberFormatException is thrown and the per-row catch
                                        // skips this row.
                                        favSessionRequest.FavouriteSession.BillingAmount = historicalSnapshot.billAmount * Double.parseDouble(activeInstallerData.currencyMultiplier);
                                        favSessionRequest.FavouriteSession.StandingCharges = historicalSnapshot.standingChargesDeducted * Double.parseDouble(activeInstallerData.currencyMultiplier);
                                    } else if (currencyMode == ApiEnums.CurrencyMode.HigherCurrency) {
                                        favSessionRequest.FavouriteSession.BillingAmount = historicalSnapshot.billAmount;
                                        favSessionRequest.FavouriteSession.StandingCharges = historicalSnapshot.standingChargesDeducted;
                                    }

                                    // The meter number, billing date and history index come from
                                    // the table row rather than from the decoded snapshot.
                                    favSessionRequest.FavouriteSession.MeterNo = model.getMeterSerialNumber();
                                    favSessionRequest.FavouriteSession.BillingDate = model.getSnapshotTime();
                                    favSessionRequest.FavouriteSession.HistoryIndex = model.getHistoryIndex();
                                    favSessionRequest.FavouriteSession.Volume = historicalSnapshot.cumulativeVolume;
                                    favSessionRequest.setAppRegistrationID(activeInstallerData.appRegistrationId);
                                    favSessionRequest.setPhoneNo(activeInstallerData.phoneNo);
                                    // Hashed the same way as in the current snapshot path: after
                                    // every other field is set and before CRC is assigned.
                                    try {
                                        long hashCode = CrcUtils.Crc32(HexUtils.asciiStringToByteArray(gson.toJson(favSessionRequest.FavouriteSession)));
                                        favSessionRequest.FavouriteSession.CRC = Long.toString(hashCode);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // On success only this history row is marked synced through
                                    // AppController; on failure the row is only logged and left as
                                    // it is.
                                    AppController.SyncFavSessionHistories(
                                            BaseSessionActivity.getActivity(),
                                            favSessionRequest,
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    AppController.UpdateGasMeterHistorySyncStatus(model);
                                                }
                                            },
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    Timber.e("Unable to sync gas meter reading on server");
                                                }
                                            });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only while a session activity exists, since every step uses it as context, and only
     * when the user has at least one installer session. The steps run one after another in the
     * order below.
     */
    @Override
    protected Void doInBackground(Void... voids) {

        if (BaseSessionActivity.getActivity() != null) {
            AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
            // A missing user or a null installer list skips all five steps.
            List<InstallerAppDTO> models = appUserDTO != null ? appUserDTO.installerAppDTOList : null;
            if (models != null && models.size() > 0) {
                //Step 1 : Check if there are any Incomplete ABC Code submissions available, if yes, then send to server.
                checkAndSubmitPendingInstallerABCTransaction(models);

                //Step 2 : Sync token acceptance status with server.
                syncTokenAcceptanceStatus(models);

                //Step 3 : Sync Firebase Token
                syncPushNotificationDeviceID();

                //Step 4 : Sync current snapshot data with server (i.e. Favourite Session Data)
                syncCurrentSnapshotData();

                //Step 5 : Sync historical snapshot data
                syncHistoricalSnapshotData();
            }
        }
        // The outcome of each step is recorded through the AppController calls, not returned.
        return null;
    }
}
