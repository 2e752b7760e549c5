/*
 * Static helpers shared by the consumer and installer screens. They cover Android dialogs,
 * progress spinners and toasts; turning meter and server status codes into display text; saving
 * vend, refund, retain, supply-control, meter-reset and removal records through AppController;
 * storing IHD meter readings as JSON in the local database and reading them back; and managing log
 * files and the meter alert service. The UI helpers share one static AlertDialog, one
 * ProgressDialog and one builder. A new alert closes the previous alert, an alert closes the
 * spinner, and a new spinner closes the open alert. Alerts, spinners and toasts appear only while
 * the static isGUI flag is true, and that flag starts false. Amounts move between lower and higher
 * currency units by multiplying or dividing by the supplier's currency multiplier, taken from the
 * logged-in session whose registration id matches.
 */
package com.telrarex.liberty.online.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenix.liberty.online.Shared.Enumerators;
import com.gartenix.liberty.online.StartupActivity;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.SumoProgram;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.activity.InstallerDashboardActivity;
import com.telrarex.liberty.online.activity.LoginConsumerActivitySumo;
import com.telrarex.liberty.online.activity.OfflineConsumerDashboardActivity;
import com.telrarex.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.telrarex.liberty.online.adapter.consumer.VendAmountRangeAdapter;
import com.telrarex.liberty.online.appDTO.AppUserDTO;
import com.telrarex.liberty.online.appDTO.AppVendAmountRangeDTO;
import com.telrarex.liberty.online.appDTO.ConsumerAppDTO;
import com.telrarex.liberty.online.appDTO.FAQRequestVO;
import com.telrarex.liberty.online.appDTO.InstallerAppDTO;
import com.telrarex.liberty.online.appDTO.InstallerParametersDTO;
import com.telrarex.liberty.online.appDTO.ParsedTokenDTO;
import com.telrarex.liberty.online.appDTO.PushNotificationDTO;
import com.telrarex.liberty.online.appDTO.UtrnRejectionDTO;
import com.telrarex.liberty.online.appDTO.ihd.AppVendAmountInfoDTO;
import com.telrarex.liberty.online.appDTO.ihd.AuxiliaryAccountingEnergyConsumptionData;
import com.telrarex.liberty.online.appDTO.ihd.AuxiliaryConsumptionCostInformation;
import com.telrarex.liberty.online.appDTO.ihd.CommissioningStatus;
import com.telrarex.liberty.online.appDTO.ihd.ConsumerLoadLimitConfiguration;
import com.telrarex.liberty.online.appDTO.ihd.CounterInformation;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataAccountInformation;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataAccountingEnergyConsumption;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataConsumptionCost;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataElectricalParameters;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataGeneralInformation;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataHanDiagnosticInformation;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataMeterGeneratedUtrn;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataRes;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataSupplySwitchInformation;
import com.telrarex.liberty.online.appDTO.ihd.MeterDataUtrnHistory;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.IHDMasterMeterData;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.dto.SendTokenStatus;
import com.telrarex.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.fragments.consumer.ConsumerHomeGasFragment;
import com.telrarex.liberty.online.fragments.consumer.ConsumerTokenHistoryFragment;
import com.telrarex.liberty.online.fragments.ihd.DashboardIHDFragment;
import com.telrarex.liberty.online.fragments.installer.InstallerMeterListFragment;
import com.telrarex.liberty.online.logger.ReleaseTree;
import com.telrarex.liberty.online.services.MeterAlertService;
import com.telrarex.liberty.online.telrarex.TelrarexDashboardActivity;
import com.telrarex.liberty.online.utils.CryptoUtil;
import com.telrarex.liberty.online.utils.DateUtil;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.dto.AppInstallationHistoryResponse;
import com.telrarex.liberty.online.webAPI.dto.ConsumerAppUserInfo;
import com.telrarex.liberty.online.webAPI.dto.MeterRemovalJob;
import com.telrarex.liberty.online.webAPI.dto.MeterResetLog;
import com.telrarex.liberty.online.webAPI.dto.MobileAppData;
import com.telrarex.liberty.online.webAPI.dto.RefundCodeLog;
import com.telrarex.liberty.online.webAPI.dto.RetainCreditLog;
import com.telrarex.liberty.online.webAPI.dto.SupplyControlLog;
import com.telrarex.liberty.online.webAPI.dto.VendingHistoryLog;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.liberty.online.webAPI.vo.ABCCodeMobileAppRequest;
import com.telrarex.liberty.online.webAPI.vo.AppUtrnTransferStatusRequest;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.ConsumerSettingsTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Consumer.NumericParamInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;
import com.telrarex.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.telrarex.sahajdatabase.DBModel.MeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.MeterResetTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.NotificationTable;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTable;
import com.telrarex.sahajdatabase.DBModel.RefundTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.RetainTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.telrarex.sahajdatabase.DBModel.SupplyControlTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.TokenInfoTable;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

import timber.log.Timber;

public final class Shared
{
	// region - Public Static Fields
	public static AppInstallationHistoryResponse appInstallationHistoryResponse;
	// endregion - Public Static Fields
	
	// region - Private Static Fields
	private static boolean                      isGUI;
	/**
	 * isGUI and isShowToast are static and start false, so shared alerts, spinners and toasts stay
	 * hidden until an instance is constructed or setGUI(true) runs. setGUI keeps isShowToast equal
	 * to isGUI.
	 */
	private static boolean                      isShowToast;
	/**
	 * The one alert that showAlertDialog tracks. Each showAlertDialog call closes it before
	 * building the next, and showProgressMessage closes it after showing a spinner, so the field
	 * holds at most the latest alert.
	 */
	private static AlertDialog                  alertDialog;
	/**
	 * The single spinner built by showProgressMessage. Every new spinner closes and replaces it,
	 * and dismissProgressMessage closes it without clearing the reference.
	 */
	private static ProgressDialog               mProgressDlg;
	/**
	 * Action for the spinner's negative button. It is read when the button is clicked, so a later
	 * showProgressMessage call replaces the action for any spinner still on screen.
	 */
	private static Runnable                     _cancelCallback;
	/**
	 * Intent that startBeaconService sets when it starts MeterAlertService.
	 * removeMeterFromBeaconService stops the service only while this is non-null.
	 */
	private static Intent                       beaconServiceIntent;
	/**
	 * Scratch copy of the current user. callModuleNextActivity, getCurrencyMultiplier and
	 * getDisplayVendCurrencySymbol overwrite it on each call, so it is not a cache other code can
	 * rely on.
	 */
	private static AppUserDTO                   appUserDTO;
	/**
	 * Token types that checkAndSyncTokenAcceptanceStatusWithServer reports to the server. Only the
	 * vend type is listed, so pending rows of any other type are skipped.
	 */
	private static final List<Integer>          allowSyncingForTokenType     = Collections.singletonList(ApiEnums.TaskUtrnCodeType.Vend_Utrn.getValue());
	// endregion - Private Static Fields
	static AlertDialog.Builder alertDialogBuilder;
	// region - Constructor
	public Shared()
	{
		// The flags are static, so constructing any instance turns alerts, spinners and toasts on
		// for every caller in the process, not just for this object.
		isGUI = true;
		isShowToast = true;
	}
	// endregion - Constructor
	
	// #region Public Static Methods
	public static boolean AllowNextToken(SendTokenStatus sendTokenStatus)
	{
		// A missing status object or a non-blank error message gives false before the status list
		// is looked at.
		if (sendTokenStatus != null && isNullOrEmpty(sendTokenStatus.ErrorMessage))
		{
			// True needs a non-empty list that holds the success flag or either duplicate flag. A
			// duplicate counts as passing, so a token the meter already holds still lets the next
			// token go. Any other set of flags, such as only an authentication failure, gives
			// false.
			return sendTokenStatus.StatusDescriptionList != null && sendTokenStatus.StatusDescriptionList.size() > 0 && (sendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)
				|| sendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Non_Engineering)
				|| sendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Duplicate_Transaction_Engineering));
		}
		return false;
	}
	/**
	 * Decides whether the app status API should be called again for a consumer connection. It says
	 * yes only when the stored temporary connection should already have ended.
	 */
	public static boolean ConsumerCallCheckStatusApi(ConsumerAppDTO consumerAppDTO)
	{
		if (consumerAppDTO == null)
			return false;
		
		boolean isCallCheckStatusApiNeeded;
		// All four conditions must hold: temporary mode, active status, a known end time, and the
		// current time past that end. For example, an active temporary connection that ended
		// yesterday evening gives true when checked this morning. A permanent connection, an
		// inactive one, or a null end time gives false.
		isCallCheckStatusApiNeeded = consumerAppDTO.connectionMode == ApiEnums.ConnectionMode.Temporary            // temporary connection
			&& consumerAppDTO.connectionStatus == ApiEnums.ConnectionStatus.Active                           // active
			&& consumerAppDTO.tempConnectionEndDateTime != null                                      // expiry
			&& DateUtil.isGreater(new Date(), consumerAppDTO.tempConnectionEndDateTime);             // expired connection
		
		if (isCallCheckStatusApiNeeded)
			Timber.v("Need to call check app status API again");
		
		return isCallCheckStatusApiNeeded;
	}
	/**
	 * Deletes files under the log folder's SUMO directory (app-specific from API 30, public
	 * Documents before), subfolders included, whose name contains "log-" and
	 * whose last change is older than noOfDays before now. Any failure, including a missing
	 * folder, is logged and ends the run.
	 */
	public static void DeleteOlderLogFiles(int noOfDays)
	{
		try
		{
			// The cutoff is the current time minus noOfDays calendar days, at the same time of
			// day. With noOfDays 7, a file last changed eight days ago is older than the cutoff
			// and a file changed six days ago is not.
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, -noOfDays);
			Date limitDate = c.getTime();
			
			File dir;
			// The same API-level split appears in GetLogFilePathCollection, so deletion and
			// sharing look in the same SUMO folder.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
			{
				dir = SumoProgram.getAppContext1.getExternalFilesDir(null);
			}
			else
			{
				dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
			}
			dir = new File(dir, "SUMO");
			
			ArrayList<File> files = getAllFilesInDir(dir);
			
			// Matching paths are gathered in a first pass and deleted in a second, so the walk
			// result is never changed while it is being read.
			List<String> logFiles = new ArrayList<>();
			if (files != null && files.size() > 0)
			{
				for (File file : files)
				{
					// Both tests must pass. A log- file changed after the cutoff is kept, and an
					// old file without log- in its name is kept.
					if (new Date(file.lastModified()).before(limitDate) && file.getName().contains("log-"))
					{
						logFiles.add(file.getAbsolutePath());
					}
				}
			}
			
			File toBeDeleted;
			for (int index = 0; index < logFiles.size(); index++)
			{
				toBeDeleted = new File(logFiles.get(index));
				if (toBeDeleted.exists())
				{
					Timber.v("Deleting %s", toBeDeleted.getName());
					// The boolean from delete is only logged. A file that cannot be deleted stays
					// on disk and the loop moves on to the next path.
					Timber.v("File deleted : %s", toBeDeleted.delete());
				}
			}
		}
		catch (Exception ex)
		{
			Timber.v("Unable to delete log files.");
			Timber.e(ex);
		}
	}
	/**
	 * Maps a commissioning state to a fixed English sentence. The context is only null-checked and
	 * is not used for lookup, so these texts are not localized.
	 */
	public static String GetCommissioningStatusDescription(Context context, CommissioningStatus commissioningStatus)
	{
		if (context != null && commissioningStatus != null)
		{
			switch (commissioningStatus)
			{
				case ModuleNotReadyForCommissioning:
					return "Module is not ready for commissioning.";
				case ModuleReadyForCommissioning:
					return "Module is ready for commissioning.";
				case StartCommissioningSuccess:
					return "Meter acknowledged start commissioning command.";
				case UnableToStartCommissioning:
					return "Meter unable to start commissioning.";
				case AntennaChanged:
					return "Antenna successfully switched.";
				case UnableToSwitchAntenna:
					return "Meter unable to switch antenna.";
				case UnableToEndCommissioning:
					return "Unable to end commissioning.";
				case CancelledByUser:
					return "Commissioning process cancelled by user.";
				case Unknown:
					return "Unable to commission meter. We recommend to check sim card & gateway communication";
				case Success:
					return "Meter commissioning is successful";
				case MeterResestTokenRequired:
					return "Enter Meter Reset token in meter first and then again proceed with installation";
				case DeviceAlreadyCommissioned:
					return "Device already commissioned.Please retry after 2 mins or enter meter reset token if it is already not entered.";
				case InvalidAntennaType:
					return "Invalid Antenna detected";
				default:
					break;
			}
		}
		// A null context, a null state, or a state with no case all give an empty string rather
		// than null.
		return "";
		
	}
	/**
	 * A null DTO gives the caller's default text. A DTO whose connectionName is null still returns
	 * null, not the default.
	 */
	public static String GetConnectionName(ConsumerAppDTO consumerAppDTO, String defaultText)
	{
		return consumerAppDTO != null ? consumerAppDTO.connectionName : defaultText;
	}
	/**
	 * Maps a connection status to a localized string. Any status without its own case gets the
	 * not-available string.
	 */
	public static String GetConnectionStatusDescription(Context context, ApiEnums.ConnectionStatus connectionStatus)
	{
		// Stays null when either the context or the status is null. Callers must handle null as
		// well as the text.
		String message = null;
		if (context != null && connectionStatus != null)
		{
			int resId;
			
			switch (connectionStatus)
			{
				case Active:
					resId = R.string.connection_active;
					break;
				case InActive:
					resId = R.string.connection_in_active;
					break;
				case RegistrationLost:
					resId = R.string.connection_registration_lost;
					break;
				case PremiseVacate:
					resId = R.string.connection_premise_vacate;
					break;
				case Decommissioned:
					resId = R.string.connection_decommissioned;
					break;
				case TempConnectionExpired:
					resId = R.string.temp_connection_expired;
					break;
				default:
					resId = R.string.label_not_available;
					break;
			}
			
			message = context.getString(resId);
		}
		
		return message;
	}
	/**
	 * Reads the per-registration low-credit threshold from consumer settings, falling back to 100
	 * when no usable value is stored.
	 */
	public static Double GetConsumerLowCreditThresholdAmount(long appRegistrationId)
	{
		Double lowCreditThresholdAmount = 100d;
		ConsumerSettingsTable consumerSettingsTable = AppController.GetConsumerSettings(appRegistrationId);
		// The default stays when there is no settings row, or its text is null or empty. Otherwise
		// the stored text is parsed, so "250" gives 250.0.
		if (consumerSettingsTable != null && consumerSettingsTable.getLowCreditAmount() != null && !consumerSettingsTable.getLowCreditAmount().isEmpty())
		{
			lowCreditThresholdAmount = Double.parseDouble(consumerSettingsTable.getLowCreditAmount());
		}
		return lowCreditThresholdAmount;
	}
	/**
	 * Builds the FAQ PDF name from utility code, supply type and user type joined by hyphens,
	 * followed by .pdf. A null request gives null.
	 */
	public static String GetFAQFileName(FAQRequestVO faqRequestVO)
	{
		String fileName = null;
		if (faqRequestVO != null)
		{
			fileName = faqRequestVO.utilityShortCode + "-" + faqRequestVO.supplyType + "-" + faqRequestVO.userType + ".pdf";
		}
		
		return fileName;
	}
	/**
	 * Returns the same moment one calendar day earlier; for example, day D at 14:00 becomes day
	 * D-1 at 14:00. A null input gives null.
	 */
	public static Date GetFromDateForVendingHistory(Date currentDate)
	{
		try
		{
			if (currentDate != null)
			{
				Calendar cal = Calendar.getInstance();
				cal.setTime(currentDate);
				cal.add(Calendar.DATE, -1);
				return cal.getTime();
			}
		}
		catch (Exception ex)
		{
			Timber.e(ex);
		}
		return null;
	}
	/**
	 * Today's name comes from ReleaseTree so that sharing looks for the same file the logging tree
	 * writes.
	 */
	private static String GetLogFileName()
	{
		return ReleaseTree.getFileName();
	}
	/**
	 * Lists the log files to attach when sharing: today's and, when asked, yesterday's, each only
	 * if it exists on disk.
	 */
	private static List<String> GetLogFilePathCollection(boolean includePreviousDay)
	{
		// The result is never null. If an error or Throwable occurs, the paths found so far are
		// returned, which may be an empty list.
		List<String> logs = new ArrayList<>();
		try
		{
			File path;
			// From API 30 the app's own external files folder is used, and below that the public
			// Documents folder. Both get a SUMO subfolder below.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
			{
				path = SumoProgram.getAppContext1.getExternalFilesDir(null);
			}
			else
			{
				path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
			}
			
			path = new File(path, "SUMO");
			
			// The current name may follow a different pattern from the one built for yesterday
			// below. The two are compared case-insensitively before yesterday's file is added.
			String currentLogFileName = GetLogFileName();
			
			// get yesterday's log
			String previousLogFileName = "log-" + Constants.LOG_FILE_NAME_FORMAT.format(DateUtil.getYesterday()) + ".txt";
			
			File logFile;
			// in any case we should not skip today's log
			logFile = new File(path, currentLogFileName);
			// Today's file is added whenever it exists, whatever includePreviousDay says.
			if (logFile.exists())
			{
				logs.add(logFile.getAbsolutePath());
			}
			
			// for yesterday log
			if (includePreviousDay && !isNullOrEmpty(currentLogFileName) && !currentLogFileName.equalsIgnoreCase(previousLogFileName))
			{
				// Reached only when includePreviousDay is set, the current name is not blank, and
				// it differs from yesterday's name. This keeps one file from being listed twice.
				logFile = new File(path, previousLogFileName);
				if (logFile.exists())
				{
					logs.add(logFile.getAbsolutePath());
				}
			}
		}
		catch (Exception err)
		{
			Timber.e(err);
		}
		catch (Throwable ignored)
		{
		}
		
		return logs;
	}
	/**
	 * Looks up the MAC ids of stored meter connections whose serial numbers appear in the given
	 * list.
	 */
	public static List<String> GetMacIdListByMeterNumber(List<String> meterList)
	{
		// A null result means no meters were asked for or no connections are stored. An empty list
		// means connections exist but none matched.
		List<String> macIdList = null;
		if (meterList != null && meterList.size() > 0)
		{
			List<MeterConnectionInfoTable> allConnectedMeters = AppController.GetAllConnectedMeterInformation();
			if (allConnectedMeters != null && allConnectedMeters.size() > 0)
			{
				macIdList = new ArrayList<>();
				for (final MeterConnectionInfoTable record : allConnectedMeters)
				{
					// Each stored connection whose serial is in the request adds its MAC id, so a
					// meter stored under two connections gives two entries and order follows the
					// stored list.
					if (meterList.contains(record.getMeterSerialNumber()))
					{
						macIdList.add(record.getDeviceMacID());
					}
				}
			}
		}
		return macIdList;
	}
	/**
	 * Asks for a whole number of days in a non-cancelable dialog and passes it to the callback.
	 * Zero signals that no valid number was given.
	 */
	public static void GetNumberOfDaysFromUser(final Activity activity, final String message, IAnonymousCallback<Void, Integer> callback)
	{
		try
		{
			// A null or finishing activity shows nothing, and the callback is never called.
			if (activity == null || activity.isFinishing())
			{
				return;
			}
			else
			{
				// The dialog is built inside runOnUiThread, so callers on background threads may
				// use this method.
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						LayoutInflater li = LayoutInflater.from(activity);
						View promptsView = li.inflate(R.layout.prompt_get_no_days_layout, null);
						
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
						alertDialogBuilder.setView(promptsView);
						
						TextView text_message = (TextView)promptsView.findViewById(R.id.tv_message);
						text_message.setText(message);
						AppCompatEditText edit_days = (AppCompatEditText)promptsView.findViewById(R.id.edit_days);
						// The field starts at 1, so pressing OK without editing passes 1 to the
						// callback.
						edit_days.setText("1");
						// set dialog buttons
						alertDialogBuilder.setCancelable(false).setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								try
								{
									// Only values above zero go to the callback as entered. Zero,
									// negatives, empty text and non-numeric text all end as a call
									// with 0.
									int days = Integer.parseInt(Objects.requireNonNull(edit_days.getText()).toString());
									if (days > 0)
									{
										Shared.hideKeyBoard(activity);
										
										callback.execute(days);
									}
									
									else
									{
										callback.execute(0);
									}
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
									callback.execute(0);
								}
							}
						}).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								// Cancel closes the dialog without calling the callback, so
								// callers waiting on it get no answer.
								dialog.cancel();
							}
						});
						
						AlertDialog alertDialog = alertDialogBuilder.create();
						
						// show it
						alertDialog.show();
						
						// keep button text case
						try
						{
							// Looking up the buttons is wrapped so a missing button cannot stop
							// the dialog. Failures here are ignored.
							alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
							alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
						}
						catch (Exception ignored)
						{
						}
					}
				});
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Builds the market details URI for this app's own package name. The context must not be null.
	 */
	public static String GetPlayStoreURI(Context context)
	{
		return "market://details?id=" + context.getPackageName();
	}
	/**
	 * Gives the currency multiplier of the session with the given registration id, parsed from its
	 * text. The result is null when there is no user, no session, or the text cannot be parsed.
	 */
	private static Double GetSupplierCurrencyMultiplierByAppRegId(long appRegistrationId)
	{
		Double currencyMultiplier = null;
		try
		{
			AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
			if (appUserDTO != null)
			{
				// The user type picks which session list is searched. An installer id while a
				// consumer is logged in, or the reverse, finds nothing and leaves null.
				if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer)
				{
					InstallerAppDTO installerAppDTO = appUserDTO.getSpecificInstallerSession(appRegistrationId);
					if (installerAppDTO != null)
					{
						currencyMultiplier = Double.valueOf(installerAppDTO.currencyMultiplier);
					}
				}
				else
				{
					ConsumerAppDTO consumerAppDTO = appUserDTO.getSpecificConsumerSession(appRegistrationId);
					if (consumerAppDTO != null)
					{
						currencyMultiplier = Double.valueOf(consumerAppDTO.currencyMultiplier);
					}
				}
			}
		}
		catch (Exception ex)
		{
			currencyMultiplier = null;
			Timber.v("GetSupplierCurrencyMultiplierByAppRegId : %s", ex.getMessage());
		}
		return currencyMultiplier;
	}
	/**
	 * Gives the supplier's default currency mode for the session with the given registration id,
	 * or null.
	 */
	private static ApiEnums.CurrencyMode GetSupplierDefaultCurrencyModeByAppRegId(long appRegistrationId)
	{
		ApiEnums.CurrencyMode currencyMode = null;
		try
		{
			// Installer sessions and consumer sessions are searched separately, chosen by the
			// logged-in user type. Any exception, such as missing currency info, ends in the catch
			// with null.
			if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer)
			{
				AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
				if (appUserDTO != null)
				{
					InstallerAppDTO installerAppDTO = appUserDTO.getSpecificInstallerSession(appRegistrationId);
					if (installerAppDTO != null)
					{
						currencyMode = ApiEnums.CurrencyMode.valueOf(installerAppDTO.supplierCurrencyInfoDTO.Default.intValue());
					}
				}
			}
			else
			{
				AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
				if (appUserDTO != null)
				{
					ConsumerAppDTO consumerAppDTO = appUserDTO.getSpecificConsumerSession(appRegistrationId);
					if (consumerAppDTO != null)
					{
						currencyMode = ApiEnums.CurrencyMode.valueOf(consumerAppDTO.supplierCurrencyInfoDTO.Default.intValue());
					}
				}
			}
		}
		catch (Exception ex)
		{
			currencyMode = null;
			Timber.v("GetSupplierDefaultCurrencyModeByAppRegId : %s", ex.getMessage());
		}
		return currencyMode;
	}
	/**
	 * Gives the localized text for an accepted supply-control token from its stored operation and
	 * mode values.
	 */
	public static String GetSupplyControlTokenAcceptedString(Context context, int operationTypeEnumValue, int modeEnumValue)
	{
		// ForceConnect always gives the connected text. ConnectDisconnect gives connected or
		// disconnected from the mode. Everything else, and a null context, falls through to null.
		if (context != null)
		{
			try
			{
				ApiEnums.SupplyControlOperationType opType = ApiEnums.SupplyControlOperationType.valueOf(operationTypeEnumValue);
				if (opType != null)
				{
					switch (opType)
					{
						case ConnectDisconnect:
							ApiEnums.SupplyControlMode mode = ApiEnums.SupplyControlMode.valueOf(modeEnumValue);
							if (mode != null)
							{
								switch (mode)
								{
									case Connect:
										return context.getString(R.string.supply_connected);
									case Disconnect:
										return context.getString(R.string.supply_disconnected);
									default:
										break;
								}
							}
							// The break leaves the outer switch and reaches the final null return
							// when the mode is neither Connect nor Disconnect.
							break;
						case ForceConnect:
							return context.getString(R.string.supply_connected);
					}
				}
			}
			catch (Exception ex)
			{
				Timber.e(ex);
			}
		}
		return null;
	}
	/**
	 * Builds the expiry warning for a temporary connection, or null when nothing should be shown.
	 */
	public static String GetTempConnectionExpiryString(ConsumerAppDTO consumerAppDto, Context context)
	{
		// Stays null when the connection is not temporary, has no end time, or has more than seven
		// days left.
		String result = null;
		if (consumerAppDto != null && context != null)
		{
			if (consumerAppDto.connectionMode != null && consumerAppDto.connectionMode == ApiEnums.ConnectionMode.Temporary)
			{
				if (consumerAppDto.tempConnectionEndDateTime != null)
				{
					// An end time earlier today that has already passed uses the
					// temp_connection_expired_yesterday string. This is checked before the general
					// expired branch.
					if (DateUtil.isToday(consumerAppDto.tempConnectionEndDateTime) && DateUtil.isGreater(new Date(), consumerAppDto.tempConnectionEndDateTime)) {
						return context.getString(R.string.temp_connection_expired_yesterday);
					}
					else if (DateUtil.isGreater(new Date(), consumerAppDto.tempConnectionEndDateTime))
					{
						// Days since expiry plus one. If daysBetweenTwoDates gives 2, the expired
						// text shows 3.
						int noOfDays = DateUtil.daysBetweenTwoDates(consumerAppDto.tempConnectionEndDateTime, new Date()) + 1;
						return context.getString(R.string.pl_temp_connection_expired, noOfDays);
					}
					else
					{
						int remainingDays = DateUtil.daysBetweenTwoDates(new Date(), consumerAppDto.tempConnectionEndDateTime);
						// Zero whole days left means the connection ends later today, which has
						// its own string.
						if (remainingDays == 0) {
							return context.getString(R.string.temp_connection_expire_today);
						}
						// The count is increased by one before the seven-day test. Six becomes 7
						// and is shown, while 7 becomes 8 and the method returns null.
						remainingDays ++;
						if (remainingDays <= 7)
						{
							return context.getString(R.string.pl_temp_connection_will_expire, remainingDays);
						}
					}
				}
			}
		}
		return result;
	}
	/**
	 * Saves a token typed or pasted by the user as a pending row. AppController decides the parse
	 * status it returns.
	 */
	public static Enums.TokenParseStatus InsertManualToken(long appRegistrationId, String token, String meterNo)
	{
		// Text that fails the numeric token check returns InvalidFormat without touching the
		// database.
		if (Utils.isValidNumericToken(token))
		{
			// Whitespace is removed only after validation, so the stored token has no spaces even
			// if the user typed groups.
			token = Utils.removeWhiteSpacesFromToken(token);
			
			// Manual rows carry no amount, transaction number or issue date. They start pending,
			// unsynced, with counter 0 and source Copy, and take their receive time from now.
			final TokenInfoTable obj = new TokenInfoTable();

			obj.setAppRegistrationId(appRegistrationId);
			obj.setTokenString(token);
			obj.setStatus(Enums.TokenTransactionStatus.Pending.toString());
			obj.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
			obj.setMeterSerialNo(meterNo);
			obj.setTokenCounter(0);
			obj.setTokenReceiveDateTime(Utils.getCurrentDate());
			obj.setTokenSource(Enums.TokenSource.Copy.getValue());
			obj.setIsTokenStatusSyncedToServer(false);
			
			return AppController.InsertManualTokenInfo(obj);
		}
		else
		{
			return Enums.TokenParseStatus.InvalidFormat;
		}
	}
	/**
	 * Copies a server meter-reset log into a pending local row, which AppController inserts or
	 * updates.
	 */
	public static void InsertMeterResetTokenInfo(@NonNull MeterResetLog meterResetLog, long appRegistrationId, Long localId)
	{
		MeterResetTokenInfoTable tokenInfoTable = new MeterResetTokenInfoTable();
		tokenInfoTable.setLocalId(localId);
		tokenInfoTable.setAppRegistrationId(appRegistrationId);
		tokenInfoTable.setJobId(meterResetLog.JobID);
		tokenInfoTable.setTransactionId(meterResetLog.TransactionID);
		tokenInfoTable.setToken(meterResetLog.UtrnCode);
		tokenInfoTable.setIssueDate(meterResetLog.IssueDate);
		tokenInfoTable.setMeterNo(meterResetLog.MeterNo);
		// SupplyType is read with getValue without a null check, so the log must carry a supply
		// type.
		tokenInfoTable.setSupplyType(meterResetLog.SupplyType.getValue());
		tokenInfoTable.setMeterVariantId(meterResetLog.MeterVariantID);
		tokenInfoTable.setRemark(meterResetLog.Remarks);
		tokenInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
		tokenInfoTable.setLastUpdatedOn(Utils.getDate());
		AppController.InsertUpdateMeterResetTokenInfo(tokenInfoTable);
	}
	/**
	 * Copies a server retain-credit log into a pending local row, which AppController inserts or
	 * updates.
	 */
	public static void InsertRetainTokenInfo(@NonNull RetainCreditLog retainCreditLog, long appRegistrationId, Long localId)
	{
		RetainTokenInfoTable tokenInfoTable = new RetainTokenInfoTable();
		tokenInfoTable.setLocalId(localId);
		tokenInfoTable.setAppRegistrationId(appRegistrationId);
		tokenInfoTable.setJobId(retainCreditLog.JobID);
		tokenInfoTable.setRetainAmount(retainCreditLog.Amount);
		tokenInfoTable.setTransactionId(retainCreditLog.TransactionID);
		tokenInfoTable.setToken(retainCreditLog.UtrnCode);
		tokenInfoTable.setIssueDate(retainCreditLog.IssueDate);
		tokenInfoTable.setMeterNo(retainCreditLog.MeterNo);
		tokenInfoTable.setServicePointNo(retainCreditLog.ServicePointNo);
		tokenInfoTable.setSupplyType(retainCreditLog.SupplyType.getValue());
		tokenInfoTable.setMeterVariantId(retainCreditLog.MeterVariantID);
		// ConnectionMode is optional. When it is absent the row keeps its default connection mode.
		if (retainCreditLog.ConnectionMode != null)
		{
			tokenInfoTable.setConnectionMode(retainCreditLog.ConnectionMode.getValue());
		}
		tokenInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
		tokenInfoTable.setLastUpdatedOn(Utils.getDate());
		AppController.InsertUpdateRetainTokenInfo(tokenInfoTable);
	}
	/**
	 * Copies a server supply-control log into a pending local row, which AppController inserts or
	 * updates.
	 */
	public static void InsertSupplyControlTokenInfo(@NonNull SupplyControlLog supplyControlLog, long appRegistrationId, Long localId)
	{
		SupplyControlTokenInfoTable tokenInfoTable = new SupplyControlTokenInfoTable();
		tokenInfoTable.setLocalId(localId);
		tokenInfoTable.setAppRegistrationId(appRegistrationId);
		tokenInfoTable.setJobId(supplyControlLog.JobID);
		tokenInfoTable.setTransactionId(supplyControlLog.TransactionID);
		tokenInfoTable.setToken(supplyControlLog.UtrnCode);
		tokenInfoTable.setIssueDate(supplyControlLog.IssueDate);
		tokenInfoTable.setMeterNo(supplyControlLog.MeterNo);
		tokenInfoTable.setServicePointNo(supplyControlLog.ServicePointNo);
		tokenInfoTable.setSupplyType(supplyControlLog.SupplyType.getValue());
		tokenInfoTable.setMeterVariantId(supplyControlLog.MeterVariantID);
		// Connection mode, operation type and control mode are each optional and set only when
		// present. The detail dialog later reads operation type and mode back through valueOf.
		if (supplyControlLog.ConnectionMode != null)
		{
			tokenInfoTable.setConnectionMode(supplyControlLog.ConnectionMode.getValue());
		}
		if (supplyControlLog.SupplyControlOpType != null)
		{
			tokenInfoTable.setOperationType(supplyControlLog.SupplyControlOpType.getValue());
		}
		if (supplyControlLog.SupplyControlMode != null)
		{
			tokenInfoTable.setMode(supplyControlLog.SupplyControlMode.getValue());
		}
		tokenInfoTable.setRemark(supplyControlLog.Remarks);
		tokenInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
		tokenInfoTable.setLastUpdatedOn(Utils.getDate());
		AppController.InsertUpdateSupplyControlTokenInfo(tokenInfoTable);
	}
	/**
	 * Builds a vend token row from a server vending log. The server's transfer status sets the
	 * status fields and whether AppController may update an existing row.
	 */
	public static boolean InsertTokenInfo(@NonNull VendingHistoryLog vendingHistoryLog, long appRegistrationId, String currencyDescription, @NonNull Enums.TokenSource tokenSource, Long localId)
	{
		final TokenInfoTable obj = new TokenInfoTable();
		obj.setLocalId(localId);
		obj.setAppRegistrationId(appRegistrationId);
		if (vendingHistoryLog.VendAmount != null)
		{
			// BigDecimal.toPlainString keeps large amounts out of exponent form. For example,
			// 1.0E7 is stored as 10000000.
			obj.setAmount(BigDecimal.valueOf(vendingHistoryLog.VendAmount).toPlainString());
		}
		obj.setTransactionNumber(vendingHistoryLog.TransactionID);
		obj.setTokenString(vendingHistoryLog.UtrnCode);
		obj.setTokenReceiveDateTime(Utils.getCurrentDate());
		obj.setTokenSource(tokenSource.getValue());
		obj.setTokenIssueDate(vendingHistoryLog.IssueDate);
		obj.setMarkedToBeDeleted(false);
		if (vendingHistoryLog.MeterCreditAmount != null)
		{
			obj.setBalanceCredit(vendingHistoryLog.MeterCreditAmount);
		}
		if (vendingHistoryLog.DebtDeduction != null)
		{
			obj.setDebtDeduction(vendingHistoryLog.DebtDeduction);
		}
		obj.setConnectionRefNo(vendingHistoryLog.ConnectionRefNo);
		obj.setMeterSerialNo(vendingHistoryLog.MeterNo);
		obj.setServicePointNumber(vendingHistoryLog.ServicePointNo);
		obj.setSupplyType(vendingHistoryLog.SupplyType.getValue());
		if (!isNullOrEmpty(currencyDescription))
		{
			obj.setCurrencyDescription(currencyDescription);
		}
		// Rows from this path are always typed as vend tokens, which is the only type
		// checkAndSyncTokenAcceptanceStatusWithServer reports.
		obj.setTokenType(ApiEnums.TaskUtrnCodeType.Vend_Utrn.getValue());
		
		
		// Every known status leaves update true, so AppController may update an existing row. Only
		// a missing status makes it a plain insert.
		boolean update = true;
		
		// With no status from the server, the row is stored as pending and the sync flag is left
		// unset.
		if (vendingHistoryLog.UtrnStatus == null)
		{
			obj.setStatus(Enums.TokenTransactionStatus.Pending.toString());
			update = false;
		}
		else if (vendingHistoryLog.UtrnStatus == ApiEnums.UtrnTransferStatus.Accepted)
		{
			// Accepted on the server means the row is stored as already synced and accepted, with
			// the meter success flag name as status text.
			obj.setIsTokenStatusSyncedToServer(true);
			obj.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
			obj.setStatus(TokenTransferBitMask.Transaction_Successful.toString());
			
			if (vendingHistoryLog.AccountBalance != null)
			{
				try
				{
					// The server balance is in the supplier's units. In lower-currency mode it is
					// divided by the multiplier to give higher units, so 12550 with multiplier 100
					// becomes 125.5. In higher mode it is kept as is. An unknown mode or a missing
					// multiplier stores no balance.
					ApiEnums.CurrencyMode currencyMode = GetSupplierDefaultCurrencyModeByAppRegId(appRegistrationId);
					Double multiplier = GetSupplierCurrencyMultiplierByAppRegId(appRegistrationId);
					String balance;
					if (currencyMode != null)
					{
						if (currencyMode == ApiEnums.CurrencyMode.LowerCurrency)
						{
							if (multiplier != null)
							{
								balance = BigDecimal.valueOf(vendingHistoryLog.AccountBalance / multiplier).toPlainString();
								obj.setUpdatedAccountBalance(balance);
							}
						}
						else if (currencyMode == ApiEnums.CurrencyMode.HigherCurrency)
						{
							balance = BigDecimal.valueOf(vendingHistoryLog.AccountBalance).toPlainString();
							obj.setUpdatedAccountBalance(balance);
						}
					}
				}
				catch (Exception ex)
				{
					Timber.v(ex);
				}
			}
			if (vendingHistoryLog.UtrnTransferTime != null)
			{
				// The transfer time is written in the pattern that
				// checkAndSyncTokenAcceptanceStatusWithServer parses back, so the two patterns
				// must stay the same.
				obj.setTransactionDateTime(Utils.formatDateTime(vendingHistoryLog.UtrnTransferTime, "dd MMM yyyy hh:mm:ss a"));
			}
		}
		else if (vendingHistoryLog.UtrnStatus == ApiEnums.UtrnTransferStatus.Rejected)
		{
			// Rejected rows stay unsynced. The API reason code and its localized description are
			// stored only when a reason is given, so without one the status text stays unset.
			obj.setIsTokenStatusSyncedToServer(false);
			obj.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
			if (vendingHistoryLog.RejectionReason != null)
			{
				obj.setApiRejectCode(vendingHistoryLog.RejectionReason.getValue());
				String reason = getDescriptionByEnum(ApiEnums.UtrnRejectionReason.class.getSimpleName(), vendingHistoryLog.RejectionReason.name());
				obj.setStatus(reason);
			}
		}
		else if (vendingHistoryLog.UtrnStatus == ApiEnums.UtrnTransferStatus.Pending)
		{
			// Pending rows are stored unsynced with the pending name as status text.
			obj.setIsTokenStatusSyncedToServer(false);
			obj.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
			obj.setStatus(Enums.TokenTransactionStatus.Pending.toString());
		}
		
		return AppController.InsertTokenInfo(obj, update);
	}
	/**
	 * Saves a locally parsed token as a pending, unsynced row with counter 0, taking amount,
	 * currency and type straight from the parser's output.
	 */
	public static boolean InsertTokenInfoFromParsedTokenDto(@NonNull ParsedTokenDTO parsedTokenDto, long appRegistrationId, Enums.TokenSource tokenSource, String receivedDate, Long localId)
	{
		final TokenInfoTable obj = new TokenInfoTable();

		obj.setAppRegistrationId(appRegistrationId);
		obj.setLocalId(localId);
		obj.setAmount(parsedTokenDto.Amount);
		obj.setCurrencyDescription(parsedTokenDto.Currency);
		obj.setTransactionNumber(parsedTokenDto.TransactionId);
		obj.setTokenString(parsedTokenDto.RawToken);
		obj.setStatus(Enums.TokenTransactionStatus.Pending.toString());
		obj.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
		obj.setMeterSerialNo(parsedTokenDto.MeterNo);
		obj.setTokenIssueDate(parsedTokenDto.IssueDate);
		obj.setSupplyType(parsedTokenDto.SupplyType);
		obj.setTokenCounter(0);
		obj.setTokenReceiveDateTime(receivedDate);
		obj.setTokenSource(tokenSource.getValue());
		obj.setIsTokenStatusSyncedToServer(false);
		obj.setTokenType(parsedTokenDto.TokenType);
		
		// Uses the insert overload without an update flag, unlike InsertTokenInfo.
		return AppController.InsertTokenInfo(obj);
	}
	/**
	 * Saves a meter-removal job from the server as a pending local row. A null job is ignored.
	 */
	public static void InsertUpdateMeterRemovalJob(MeterRemovalJob meterRemovalJob, long appRegistrationId, long meterInstallationTableId)
	{
		if (meterRemovalJob != null)
		{
			InstallerMeterRemovalTable job = new InstallerMeterRemovalTable();
			job.setAppRegistrationId(appRegistrationId);
			job.setDecommissionUTRN(meterRemovalJob.DecommissionUtrnCode);
			job.setJobId(meterRemovalJob.JobID);
			// Status, JobState and SupplyType are read with getValue directly, so the job must
			// carry all three.
			job.setJobStatus(meterRemovalJob.Status.getValue());
			job.setLastModifiedServerDate(Utils.formatDateTime(meterRemovalJob.LastModifiedDate));
			job.setMeterNo(meterRemovalJob.OldMeterNo);
			job.setMeterRemovalState(meterRemovalJob.JobState.getValue());
			job.setServicePointNo(meterRemovalJob.ServicePointNo);
			job.setSettlementUTRN(meterRemovalJob.SettlementUtrnCode);
			job.setSupplyType(meterRemovalJob.SupplyType.getValue());
			job.setTCN(meterRemovalJob.TCN);
			job.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
			// The installation table id passed in is what links this row locally, stored as its
			// local id.
			job.setLocalId(meterInstallationTableId);
			
			AppController.InsertUpdateMeterRemovalJob(job);
		}
	}
	/**
	 * Copies a server refund log into a local row. Supply type and payment mode are optional.
	 */
	public static void InsertUpdateRefundTokenInfo(@NonNull RefundCodeLog refundCodeLog, long appRegistrationId, Long localId)
	{
		RefundTokenInfoTable tokenInfoTable = new RefundTokenInfoTable();
		tokenInfoTable.setLocalId(localId);
		tokenInfoTable.setAppRegistrationId(appRegistrationId);
		tokenInfoTable.setJobId(refundCodeLog.JobID);
		tokenInfoTable.setRefundAmount(refundCodeLog.Amount);
		tokenInfoTable.setTransactionId(refundCodeLog.TransactionID);
		tokenInfoTable.setToken(refundCodeLog.UtrnCode);
		tokenInfoTable.setRefundIssueDate(refundCodeLog.IssueDate);
		tokenInfoTable.setTransactionDate(refundCodeLog.TransactionDate);
		tokenInfoTable.setMeterNo(refundCodeLog.MeterNo);
		tokenInfoTable.setServicePointNo(refundCodeLog.ServicePointNo);
		tokenInfoTable.setMeterVariantId(refundCodeLog.MeterVariantID);
		if (refundCodeLog.SupplyType != null)
		{
			tokenInfoTable.setSupplyType(refundCodeLog.SupplyType.getValue());
		}
		if (refundCodeLog.PaymentMode != null)
		{
			tokenInfoTable.setPaymentMode(refundCodeLog.PaymentMode.getValue());
		}
		tokenInfoTable.setRemarks(refundCodeLog.Remarks);
		tokenInfoTable.setCreditAccountBalance(refundCodeLog.CreditAccountBalance);
		// Rows from server logs are marked processed. Refund codes read from the meter in
		// saveMeterGeneratedReading are stored as not processed.
		tokenInfoTable.setIsRefundProcessed(true);
		tokenInfoTable.setLastUpdatedOn(Utils.getDate());
		AppController.InsertUpdateRefundTokenInfo(tokenInfoTable);
	}
	/**
	 * Decides whether the balance is at or below the low-credit threshold, scaling the balance
	 * first when the mode is lower currency.
	 */
	public static boolean IsLowCredit(Double lowCreditThresholdAmount, Double currentAccountBalance, Integer currencyModeInt, String currencyMultiplier)
	{
		Timber.v("IsLowCredit");
		
		Boolean isLowCredit = false;
		// Without a currency mode the answer is false and nothing is logged beyond the entry line.
		if (currencyModeInt == null)
			return isLowCredit;
		
		try
		{
			ApiEnums.CurrencyMode currencyMode = ApiEnums.CurrencyMode.valueOf(currencyModeInt);
			
			Timber.v("currencyMode : %s", currencyMode.name());
			
			// Higher mode compares the balance as is. Lower mode multiplies it by the multiplier
			// first: a balance of 0.5 with multiplier "100" gives 50, which is low against a
			// threshold of 100. Modes other than these two give false.
			if (currencyMode == ApiEnums.CurrencyMode.HigherCurrency)
			{
				Timber.v("currentBalance : %s", currentAccountBalance);
				Timber.v("lowCreditAmount : %s", lowCreditThresholdAmount);
				
				// Equality counts as low, so a balance exactly at the threshold triggers the
				// warning.
				if (currentAccountBalance <= lowCreditThresholdAmount)
				{
					isLowCredit = true;
				}
			}
			else if (currencyMode == ApiEnums.CurrencyMode.LowerCurrency)
			{
				Timber.v("currentBalance : %s", (currentAccountBalance * Double.parseDouble(currencyMultiplier)));
				Timber.v("lowCreditAmount : %s", lowCreditThresholdAmount);
				
				if ((currentAccountBalance * Double.parseDouble(currencyMultiplier)) <= lowCreditThresholdAmount)
				{
					isLowCredit = true;
				}
			}
		}
		catch (Exception ex)
		{
			// A null balance or threshold, or a multiplier that will not parse, ends here and
			// reports not low.
			isLowCredit = false;
			Timber.e(ex);
		}
		
		return isLowCredit;
	}
	
	/**
	 * Tells whether a rejected token may be offered again, based on its API rejection reason code.
	 */
	public static boolean IsRejectedTokenAllowedForReEnable(int reasonCode)
	{
		// Nine reasons allow re-enabling. The list is rebuilt on every call, and any code not in
		// it gives false.
		List<Integer> utrnRejectionReasons = new ArrayList<>(Arrays.asList(new Integer[]
			{
				ApiEnums.UtrnRejectionReason.Max_Credit_Limit_Exceeded.getValue(),
				ApiEnums.UtrnRejectionReason.Insufficient_Balance_For_Refund.getValue(),
				ApiEnums.UtrnRejectionReason.Meter_is_Dormant.getValue(),
				ApiEnums.UtrnRejectionReason.Meter_Is_Already_In_Active_Connection.getValue(),
				ApiEnums.UtrnRejectionReason.Meter_Is_In_Bad_Time_State.getValue(),
				ApiEnums.UtrnRejectionReason.Transaction_Out_Of_Window.getValue(),
				ApiEnums.UtrnRejectionReason.Resource_Busy.getValue(),
				ApiEnums.UtrnRejectionReason.Invalid_MeterTime.getValue(),
				ApiEnums.UtrnRejectionReason.Max_Vend_Limit_Exceeded.getValue()
			}));
		return utrnRejectionReasons.contains(reasonCode);
	}
	
	/**
	 * Lowercases the first letter that follows any run of leading non-letters and keeps that
	 * prefix. For example, "12Ab" copies "12", stops at 'A' and returns "12ab". An empty string
	 * throws at charAt(0).
	 */
	public static String LowerCaseFirstLetter(String str)
	{
		StringBuilder modString = new StringBuilder();
		char ch = str.charAt(0);
		int strLen = str.length();
		// Non-letters are copied until a letter is found or the last character is reached. If the
		// string has no letters, ch ends as its last character.
		for (int i = 0; ((i < strLen - 1) && (!Character.isLetter(ch))); ch = str.charAt(++i))
		{
			modString.append(ch);
		}
		
		// A character already lowercase, or with no case such as a digit, returns the input
		// unchanged.
		if (!Character.isLowerCase(ch))
		{
			ch = Character.toLowerCase(ch);
			// The rest of the text resumes at prefix length plus one. For prefix "12" that is
			// index 3, so modifyString appends "b" after 'a'.
			int indexToModify = modString.length() + 1;
			str = modString.append(modifyString(ch, str, indexToModify)).toString();
		}
		return str;
	}
	/**
	 * Swaps the online container to the token history view for the given supply type.
	 */
	public static void RedirectToTokenHistoryFragment(FragmentActivity activity, ApiEnums.SupplyType supplyType)
	{
		if (activity != null && supplyType != null)
		{
			FragmentTransaction fragmentTransaction;
			Fragment nextFragment;
			
			switch (supplyType)
			{
				// Electricity shows the token history list fragment.
				case Electricity:
					fragmentTransaction = Objects.requireNonNull(activity).getSupportFragmentManager().beginTransaction();
					nextFragment = ConsumerTokenHistoryFragment.newInstance();
					break;
				case Gas:
					fragmentTransaction = Objects.requireNonNull(activity).getSupportFragmentManager().beginTransaction();
					nextFragment = ConsumerHomeGasFragment.newInstance();
					// Gas reuses the gas home fragment with current_task set to Reissue, in place
					// of a separate history fragment.
					Bundle bundle = new Bundle();
					bundle.putInt("current_task", Enums.CurrentTask.Reissue.getValue());
					nextFragment.setArguments(bundle);
					break;
				default:
					// Any other supply type returns before a transaction is begun, so nothing
					// changes on screen.
					return;
			}
			
			// Whatever is in online_container is replaced, so the hosting activity must have that
			// view.
			fragmentTransaction.replace(R.id.online_container, nextFragment);
			fragmentTransaction.commit();
		}
	}
	/**
	 * Share log files
	 *
	 * @param activity
	 */
	public static void ShareLogFiles(Activity activity, String userName, String userMobileNo)
	{
		try
		{
			// An ACTION_SEND_MULTIPLE intent is needed because up to two log files are attached.
			final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A fixed support recipient and subject are filled in before the user sees the mail.
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"logs@support.example"});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, " Demo Utility App Logs");
			
			//region Intent message content
			StringBuffer stringBuffer = new StringBuffer();
			// The body lists OS, device and app build details between divider lines, followed by
			// the sender's name and phone number.
			stringBuffer.append("-----------------------------------").append("\n");
			
			stringBuffer.append("Android version: ").append(android.os.Build.VERSION.RELEASE).append("\n");
			stringBuffer.append("Device: ").append(android.os.Build.DEVICE).append("\n");
			stringBuffer.append("Product: ").append(android.os.Build.PRODUCT).append("\n");
			stringBuffer.append("Manufacturer: ").append(android.os.Build.MANUFACTURER).append("\n");
			stringBuffer.append("Brand: ").append(android.os.Build.BRAND).append("\n");
			stringBuffer.append("Model: ").append(android.os.Build.MODEL).append("\n");
			stringBuffer.append("App Code: ").append(getAppVersionCode()).append("\n");
			stringBuffer.append("App version: ").append(getAppVersionName()).append("\n");
			
			// The environment line always reads PRODUCTION. Mock-API builds add a line saying the
			// app is only for testing.
			stringBuffer.append("Environment: ").append("production".toUpperCase()).append("\n");
			if (Constants.IS_MOCK_API)
			{
				stringBuffer.append("Trial Version: ").append("This app is ONLY for TESTING purpose.").append("\n");
			}
			
			stringBuffer.append("-----------------------------------").append("\n\n\n");
			stringBuffer.append("\n" + "Sent by Demo Utility user " + userName + " with mobile number: " + userMobileNo);
			
			emailIntent.putExtra(Intent.EXTRA_TEXT, (Serializable) stringBuffer);
			//endregion
			
			emailIntent.setType("message/rfc822");
			
			// Today's log plus yesterday's when it exists. The list holds only files that existed
			// when it was built.
			List<String> filePaths = GetLogFilePathCollection(true);
			ArrayList<Uri> uris = null;
			if (filePaths != null && filePaths.size() > 0)
			{
				File file;
				uris = new ArrayList<>();
				for (int i = 0; i < filePaths.size(); i++)
				{
					file = new File(filePaths.get(i));
					if (file.exists())
					{
						// Each file is made readable and shared as a FileProvider content URI. The
						// authority string must match the provider declared in the manifest, or
						// getUriForFile throws.
						boolean setReadable = file.setReadable(true, false);
						Timber.v("Is file readable : %s", setReadable);
						uris.add(FileProvider.getUriForFile(activity, "com.zalberel.nbpdcl.provider", file));
					}
				}

				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

				// Among apps that can take the intent, the last one whose package contains .gm. or
				// whose class name contains a fixed mail-client name is targeted directly. With no
				// match the chooser offers every app.
				List<ResolveInfo> resInfos = activity.getPackageManager().queryIntentActivities(emailIntent, 0);
				ResolveInfo bestFit = null;
				for (ResolveInfo resInfo : resInfos)
				{
					if (resInfo.activityInfo.packageName.contains(".gm.") || resInfo.activityInfo.name.toLowerCase().contains("gmail"))
					{
						bestFit = resInfo;
					}
				}

				if (bestFit != null)
				{
					emailIntent.setClassName(bestFit.activityInfo.packageName, bestFit.activityInfo.name);
				}
				activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
			}
			else
			{
				// With no log files the user gets an alert, and no mail is started.
				Shared.showAlertDialog(activity, activity.getString(R.string.error_no_log_files));
			}
		}
		catch (Exception ex)
		{
			Timber.e(ex);
			// Any failure shows an error prompt. The activity must not be null, since its strings
			// are read here too.
			Shared.displayErrorPrompt(activity, activity.getString(R.string.error_share_log));
		}
	}
	/**
	 * Checks installer start parameters. A task is required, while meter and service point numbers
	 * are optional but must be valid when present.
	 */
	public static boolean ValidateInstallerParameters(InstallerParametersDTO installerParametersDTO)
	{
		// For example, a task with a blank MeterNo and a valid service point passes, while an
		// invalid meter number fails even if the service point is fine.
		if (installerParametersDTO == null)
		{
			return false;
		}
		else if (installerParametersDTO.Task == null)
		{
			return false;
		}
		else if (!isNullOrEmpty(installerParametersDTO.MeterNo) && !Utils.isMeterSerialNumberValid(installerParametersDTO.MeterNo))
		{
			return false;
		}
		else
			return isNullOrEmpty(installerParametersDTO.ServicePointNo) || !Utils.isServicePointNumberInValid(installerParametersDTO.ServicePointNo);
	}
	// endregion - Public Static Methods
	
	public static void addMeterToBeaconService(Context context, String meterNumber)
	{
		// Blank meter numbers are ignored.
		if (!Shared.isNullOrEmpty(meterNumber))
		{
			if (Shared.isBeaconServiceRunning(MeterAlertService.class, context))
			{
				// A meter already in the service's list is left alone. Otherwise the number goes
				// into the running service's pending list.
				if (MeterAlertService.getMeterNumberList() != null && MeterAlertService.getMeterNumberList().contains(meterNumber))
				{
					Timber.v("%s is already in the beacon service list", meterNumber);
				}
				else
				{
					MeterAlertService.modifyPendingMeterList(meterNumber, true);
				}
			}
			else
			{
				// When the service is not running it is started from consumers whose alert flag is
				// set. The given number is not added here directly.
				Shared.startBeaconService(context);
			}
		}
	}

	/**
	 * Reloads the stored user and opens that user type's home screen in a fresh task, then
	 * finishes the caller.
	 */
	public static void callModuleNextActivity(Activity from, PushNotificationDTO pushNotificationDTO)
	{
		// The shared appUserDTO field is overwritten with the database copy on every call.
		appUserDTO = DBHelper.GetAppUser();
		Intent nextActivity = null;
		if (appUserDTO != null)
		{
			switch (appUserDTO.appUserType)
			{
				case Unknown:
					nextActivity = new Intent(from, LoginConsumerActivitySumo.class);
					break;
				case OfflineConsumer:
					nextActivity = new Intent(from, OfflineConsumerDashboardActivity.class);
					break;
				case SecondaryConsumer:
				case RegisteredConsumer:
					// Registered and secondary consumers go to one of two dashboards depending on
					// the package check.
					if (Utils.isPackageZalbeRel(from))
					{
						nextActivity = new Intent(from, TelrarexDashboardActivity.class);
					}
					else
					{
						nextActivity = new Intent(from, OnlineConsumerDashboardActivity.class);
					}

					// Push title and message are passed on only to consumer and installer
					// dashboards, and only when a notification was actually received.
					if (pushNotificationDTO != null && pushNotificationDTO.isPushNotificationReceived)
					{
						nextActivity.putExtra("title", pushNotificationDTO.title);
						nextActivity.putExtra("message", pushNotificationDTO.message);
					}
					break;
				case Installer:
					nextActivity = new Intent(from, InstallerDashboardActivity.class);
					if (pushNotificationDTO != null && pushNotificationDTO.isPushNotificationReceived)
					{
						nextActivity.putExtra("title", pushNotificationDTO.title);
						nextActivity.putExtra("message", pushNotificationDTO.message);
					}
					break;
			}
		}
		else
		{
			// With no stored app user, the customer table decides the route. A stored non-blank
			// user name leads to StartupActivity and anything else leads to login.
			IxriniaCustomerInfoTable costumerData = com.gartenix.liberty.online.Comms.DBHelper.GetDBCostumerModel();
			if (costumerData != null && costumerData.getUserName() != null && !costumerData.getUserName().isEmpty())
			{
				// getFeatureFlag must hold an integer string, because Integer.parseInt throws on
				// anything else.
				if (Integer.parseInt(costumerData.getFeatureFlag()) == Enumerators.FeatureFlag.NonRegisteredUser.getValue())
				{
					nextActivity = new Intent(from, StartupActivity.class);
				}
				else
				{
					nextActivity = new Intent(from, StartupActivity.class);
				}
			}
			else
			{
				nextActivity = new Intent(from, LoginConsumerActivitySumo.class);
			}
		}

		// setFlags first replaces any flags, then NEW_TASK and CLEAR_TASK start the screen in an
		// empty task, so Back cannot return to earlier screens.
		nextActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		nextActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		from.startActivity(nextActivity);
		from.finish();
	}

	/**
	 * Opens another screen and keeps the caller on the back stack.
	 */
	public static void callNextActivity(Activity from, Class<?> to)
	{
		Shared.callNextActivity(from, to, false);
	}

	public static void callNextActivity(Activity from, Class<?> to, boolean isLastActivity)
	{
		Shared.callNextActivity(from, to, isLastActivity, null);
	}

	/**
	 * Starts the target activity, optionally with extras. When isLastActivity is set it replaces
	 * the whole task.
	 */
	public static void callNextActivity(Activity from, Class<?> to, boolean isLastActivity, Bundle bundle)
	{
		Intent nextActivity = new Intent(from, to);
		Timber.tag("callNextActivity").v("from : " + from.getClass().getSimpleName() + " to : " + to.getSimpleName());

		// A null or empty bundle adds no extras.
		if (bundle != null && !bundle.isEmpty())
		{
			nextActivity.putExtras(bundle);
		}

		// As last activity, the target starts in a cleared task and the caller finishes after
		// startActivity, so the caller cannot be returned to.
		if (isLastActivity)
		{
			nextActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			nextActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		from.startActivity(nextActivity);

		if (isLastActivity)
		{
			from.finish();
		}
	}
	/**
	 * Reports back to the server each pending vend token with an issue date, one API call per
	 * token.
	 */
	public static void checkAndSyncTokenAcceptanceStatusWithServer(Context context, long appRegistrationID, String phoneNo, boolean showDialog)
	{
		try
		{
			List<TokenInfoTable> tokenInfoTableList = AppController.GetPendingRecordFoundForTokenStatusSyncingToServer(appRegistrationID);
			if (tokenInfoTableList != null && tokenInfoTableList.size() > 0)
			{
				for (TokenInfoTable tokenInfoTable : tokenInfoTableList)
				{
					// Rows with no token type, a type other than vend, or no issue date are
					// skipped without logging.
					if (tokenInfoTable.getTokenType() != null && allowSyncingForTokenType.contains(tokenInfoTable.getTokenType()))
					{
						if (tokenInfoTable.getTokenIssueDate() != null)
						{
							AppUtrnTransferStatusRequest utrnTransferStatusRequest = new AppUtrnTransferStatusRequest();
							utrnTransferStatusRequest.setAppRegistrationID(appRegistrationID);
							utrnTransferStatusRequest.setPhoneNo(phoneNo);
							utrnTransferStatusRequest.TransactionID = tokenInfoTable.getTransactionNumber();
							utrnTransferStatusRequest.IssueDate = tokenInfoTable.getTokenIssueDate();
							// Transfer time is sent only for accepted rows. It is parsed with the
							// same pattern InsertTokenInfo writes.
							if (tokenInfoTable.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue() && !isNullOrEmpty(tokenInfoTable.getTransactionDateTime()))
							{
								utrnTransferStatusRequest.UtrnTransferTime = DateUtil.stringToDate(tokenInfoTable.getTransactionDateTime(),
									"dd MMM yyyy hh:mm:ss a");
							}
							// The stored balance is in higher units. For lower-currency suppliers
							// it is multiplied back, so "125.5" times 100 gives 12550, the reverse
							// of InsertTokenInfo. An unknown mode sends no balance.
							if (!isNullOrEmpty(tokenInfoTable.getUpdatedAccountBalance()))
							{
								ApiEnums.CurrencyMode currencyMode = GetSupplierDefaultCurrencyModeByAppRegId(appRegistrationID);
								if (currencyMode != null && currencyMode == ApiEnums.CurrencyMode.LowerCurrency)
								{
									Double multiplier = GetSupplierCurrencyMultiplierByAppRegId(appRegistrationID);
									if (multiplier != null)
									{
										utrnTransferStatusRequest.AccountBalance = Double.valueOf(tokenInfoTable.getUpdatedAccountBalance()) * multiplier;
									}
								}
								else if (currencyMode != null && currencyMode == ApiEnums.CurrencyMode.HigherCurrency)
								{
									utrnTransferStatusRequest.AccountBalance = Double.valueOf(tokenInfoTable.getUpdatedAccountBalance());
								}
							}
							// Every report marks the token as accepted by the meter, whatever the
							// row's local status.
							utrnTransferStatusRequest.IsUtrnAcceptedByMeter = true;

							Timber.v("SubmitVendUtrnCodeTransferResponse : %s", utrnTransferStatusRequest.TransactionID);
							// Requests go out one after another in the loop. showDialog is passed
							// on to AppController unchanged.
							AppController.SubmitVendUtrnCodeTransferResponse(context, utrnTransferStatusRequest, showDialog);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			Timber.e(ex);
		}
	}
	public static void checkBeaconService(Context context)
	{
		// Same as startBeaconService, which already does nothing when the service is running or no
		// meter has alerts on.
		startBeaconService(context);
	}

	/**
	 * Asks the user to confirm, then closes every screen of the app and ends the process.
	 */
	public static void closeApp(final Context context)
	{
		Runnable positiveCallback = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Non-Activity contexts do nothing even after the user confirms.
					if (context instanceof Activity)
					{
						Shared.hideKeyBoard(context);
						// From API 23 the task is also removed from recents with
						// finishAndRemoveTask. Below that, finishAffinity closes this activity's
						// stack.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
						{
							Timber.v("finishAndRemoveTask()");
							((Activity)context).finishAndRemoveTask();
						}
						else
						{
							Timber.v("finishAffinity()");
							((Activity)context).finishAffinity();
						}
						
						Timber.v("System.exit()");
						// The process then exits, so nothing after the prompt's positive action
						// runs.
						System.exit(0);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		
		Runnable negativeCallback = null;
		
		// A non-cancelable yes/no prompt in which only yes has an action.
		showAlertDialog(context, context.getString(R.string.closeAppPrompt), context.getString(R.string.yes), context.getString(R.string.no), true, false, positiveCallback, negativeCallback);
	}

	/**
	 * Turns a meter's token status into a rejection reason and display text. Codes that are not
	 * rejections keep the generic text with no reason.
	 */
	public static UtrnRejectionDTO computeReasonCode(String specVersion, String notificationObjects, Context context)
	{
		// The default is generic rejected text with a null reason. It is returned for codes that
		// are not rejections, when no reason text is found, and on parse errors.
		UtrnRejectionDTO utrnRejectionDTO = new UtrnRejectionDTO();
		utrnRejectionDTO.RejectionReasonString = context.getString(R.string.rejectedReasonGeneric) + ".";
		utrnRejectionDTO.UtrnRejectionReason = null;
		try
		{
			// The status is the second hex pair of specVersion. For example, "0165" gives "65",
			// which is decimal 101.
			String statusData = specVersion.substring(2, 4);
			int dec = Utils.hexToDecimal(statusData);
			// Only decimal 101 to 114, 121 and 255 are handled. Any other value keeps the default.
			if (dec >= 0b1100101 && dec <= 0b1110010 || dec == 0b1111001 || dec == 0b11111111)
			{
				ApiEnums.UtrnRejectionReason rejectionReason;
				// For 255 the reason is read as text from notificationObjects instead of from the
				// code itself.
				if (dec == 0b11111111)
				{
					String buffer = notificationObjects;
					boolean flag = false;
					while (!flag && !buffer.isEmpty())
					{
						if (buffer.lastIndexOf(specVersion) >= 0)
						{
							// The text starts 10 characters past the last match of specVersion and
							// runs to the next 0D. It is hex-decoded, reversed and trimmed before
							// being checked.
							String remaining = buffer.substring(buffer.lastIndexOf(specVersion) + 10);
							if (remaining.contains("0D"))
							{
								String data = remaining.substring(0, remaining.indexOf("0D"));
								String data1 = Utils.reverseString(Utils.HexToString(data));
								data1 = data1.trim(); // remove leading and trailing whitespace
								// Only the phrases recognised by returnReasonStringFromBufferValue
								// come back. Anything else is empty and the search continues.
								utrnRejectionDTO.RejectionReasonString = returnReasonStringFromBufferValue(data1);
								if (utrnRejectionDTO.RejectionReasonString.isEmpty())
								{
									// An unrecognised phrase is removed together with its 0D. If
									// nothing then follows the last specVersion, that tail is cut,
									// so the next pass looks at an earlier match.
									buffer = buffer.replaceAll(data + "0D", "");
									if (buffer.substring(buffer.lastIndexOf(specVersion) + 10).isEmpty())
									{
										buffer = buffer.substring(0, buffer.lastIndexOf(specVersion));
									}
								}
								else
								{
									flag = true;
								}
							}
							else
							{
								// With no 0D after the match, the remaining text is dropped in the
								// same way and the search goes on.
								buffer = buffer.replaceAll(remaining, "");
								if (buffer.substring(buffer.lastIndexOf(specVersion) + 10).isEmpty())
								{
									buffer = buffer.substring(0, buffer.lastIndexOf(specVersion));
								}
							}
						}
						else
						{
							// With no specVersion left in the buffer the loop stops and flag stays
							// false.
							break;
						}
					}
					
					if (flag)
					{
						// Non-ASCII characters are stripped before the phrase is compared.
						utrnRejectionDTO.RejectionReasonString = Utils.convertOnlyASCII(utrnRejectionDTO.RejectionReasonString);
						if (!utrnRejectionDTO.RejectionReasonString.isEmpty())
						{
							// "duplicate" and "CREDIT HI" map to fixed messages and reasons. Any
							// other recognised phrase returns early with a generic sentence built
							// from it and no reason.
							if (utrnRejectionDTO.RejectionReasonString.equalsIgnoreCase("duplicate"))
							{
								utrnRejectionDTO.RejectionReasonString = context.getString(R.string.reason102);
								rejectionReason = ApiEnums.UtrnRejectionReason.Duplicate_OR_Already_Processed;
							}
							else if (utrnRejectionDTO.RejectionReasonString.equalsIgnoreCase("CREDIT HI"))
							{
								utrnRejectionDTO.RejectionReasonString = context.getString(R.string.reason107);
								rejectionReason = ApiEnums.UtrnRejectionReason.Max_Credit_Limit_Exceeded;
							}
							else
							{
								utrnRejectionDTO.RejectionReasonString = context.getString(R.string.reasonGeneric) + " " + utrnRejectionDTO.RejectionReasonString.toLowerCase() + " token.";
								return utrnRejectionDTO;
							}
						}
						else
						{
							// If nothing survives the ASCII filter, the generic text is used with
							// reason Unknown.
							utrnRejectionDTO.RejectionReasonString = context.getString(R.string.rejectedReasonGeneric) + ".";
							rejectionReason = ApiEnums.UtrnRejectionReason.Unknown;
						}
					}
					else
					{
						// No phrase found: the default text goes back with a null reason.
						return utrnRejectionDTO;
					}
				}
				else
				{
					// Codes other than 255 map through the fixed table in
					// getRejectionReasonByFreedomReasonCode.
					rejectionReason = getRejectionReasonByFreedomReasonCode(dec);
				}
				utrnRejectionDTO.UtrnRejectionReason = rejectionReason;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return utrnRejectionDTO;
	}
	
	/**
	 * Replaces the currency text INR, trimmed and in any case, with the rupee sign. Everything
	 * else, including null and blank text, passes through unchanged.
	 */
	public static String convertCurrencySymbolToUniversalSymbolicRepresentation(String currencySymbol)
	{
		return !isNullOrEmpty(currencySymbol) && currencySymbol.trim().equalsIgnoreCase("INR") ? "₹" : currencySymbol;
	}
	
	/**
	 * Closes the shared spinner on the UI thread. It does nothing while GUI output is off, for
	 * non-Activity contexts, or when the activity is finishing.
	 */
	public static void dismissProgressMessage(final Context context)
	{
		try
		{
			if (isGUI && context instanceof Activity)
			{
				final Activity activity = (Activity)context;
				if (!activity.isFinishing())
				{
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// The reference is kept after dismissal. The next
								// showProgressMessage replaces it.
								if (mProgressDlg != null)
								{
									mProgressDlg.dismiss();
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Shows an alert whose positive button fetches the consumer's details from the server when a
	 * network is available.
	 */
	public static void displayConsumerAlertDialogWithGetMeterInfo(Activity activity, String message, final IAnonymousCallback<Boolean, MobileAppData> callback)
	{
		showAlertDialog(activity, message, activity.getString(R.string.get_meter_key), activity.getString(R.string.cancel), true, false, new Runnable()
		{
			@Override
			public void run()
			{
				// Online, a spinner is shown and AppController gets the callback. Offline, a
				// second alert explains that there is no connection and the callback is never
				// called.
				if (Utils.isNetworkAvailable(activity))
				{
					showProgressMessage(activity, activity.getString(R.string.progress_get_meter_info));
					AppController.FetchCurrentConsumerDetailsFromServer(activity, callback);
				}
				else
				{
					showAlertDialog(activity, activity.getString(R.string.no_internet_meter_details));
				}
			}
		}, null);
	}
	/**
	 * Shows a non-cancelable confirmation with OK and Cancel, built on the calling thread. It is
	 * not tracked in the shared alert field.
	 */
	public static void displayCriticalConfirmation(final Context context, String message, final IAnonymousCallback<Void, Void> callback)
	{
		try
		{
			LayoutInflater li = LayoutInflater.from(context);
			View promptsView = li.inflate(R.layout.prompt_critical_confirmation, null);
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setView(promptsView);
			
			TextView text_message = (TextView)promptsView.findViewById(R.id.tv_message);
			// A null or empty message keeps the text the layout already has.
			if (message != null && !message.isEmpty())
			{
				text_message.setText(message);
			}
			
			// set dialog buttons
			alertDialogBuilder.setCancelable(false).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					// Both buttons close the dialog and the spinner. Only OK runs the callback,
					// with null.
					dialog.dismiss();
					Shared.dismissProgressMessage(context);
					callback.execute(null);
				}
			}).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
					Shared.dismissProgressMessage(context);
				}
			});
			
			AlertDialog alertDialog = alertDialogBuilder.create();
			
			// show it
			alertDialog.show();
			
			// keep button text case
			try
			{
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
				alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
			}
			catch (Exception ignored)
			{
			}
		}
		catch (Exception ex)
		{
			Timber.e(ex);
		}
	}
	/**
	 * Shows the error prompt without an action after OK.
	 */
	public static void displayErrorPrompt(final Context context, String message)
	{
		displayErrorPrompt(context, message, null);
	}
	/**
	 * Shows a non-cancelable error dialog from its own layout. Unlike showAlertDialog, it ignores
	 * isGUI and is not tracked in the shared alert field.
	 */
	public static void displayErrorPrompt(final Context context, String message, final Runnable callback)
	{
		try
		{
			LayoutInflater li = LayoutInflater.from(context);
			View promptsView = li.inflate(R.layout.prompt_error, null);
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setView(promptsView);
			
			TextView text_message = (TextView)promptsView.findViewById(R.id.tv_message);
			if (message != null && !message.isEmpty())
			{
				text_message.setText(message);
			}
			
			// set dialog button
			alertDialogBuilder.setCancelable(false).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					// OK closes the dialog, then the spinner, then runs the optional callback, in
					// that order.
					dialog.dismiss();
					Shared.dismissProgressMessage(context);
					
					if (callback != null)
						callback.run();
				}
			});
			
			AlertDialog alertDialog = alertDialogBuilder.create();
			
			// show it
			alertDialog.show();
			
			// keep button text case
			try
			{
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
			}
			catch (Exception ignored)
			{
			}
		}
		catch (Exception ex)
		{
			Timber.e(ex);
		}
	}
	/**
	 * Asks for a refund code in a non-cancelable dialog. The caller must be on the UI thread,
	 * since no runOnUiThread is used.
	 */
	public static void displayManualRefundCodePopup(final Activity activity, final IAnonymousCallback<Void, String> callback)
	{
		LayoutInflater li = LayoutInflater.from(activity);
		View promptsView = li.inflate(R.layout.prompt_enter_refund_code, null);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setView(promptsView);
		
		final SumoEditText refundTokenInput = (SumoEditText)promptsView.findViewById(R.id.text_refund_token);
		
		// set title
		alertDialogBuilder.setTitle(activity.getString(R.string.label_manual_refund_token)).setCancelable(false).setPositiveButton(activity.getString(R.string.btn_process), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// The entered text, possibly empty, goes to the callback before the dialog closes.
				// Cancel closes without a call.
				callback.execute(Objects.requireNonNull(refundTokenInput.getText()).toString());
				dialog.cancel();
			}
		}).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		
		// show it
		alertDialog.show();
		
		// keep button text case
		try
		{
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
			alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
		}
		catch (Exception ignored)
		{
		}
	}
	/**
	 * Shows a read-only dialog for a meter-reset token: issue time, token, and status once the
	 * meter has answered.
	 */
	public static void displayMeterResetTokenDetails(Context context, MeterResetTokenInfoTable rechargeInfo, String dateFormat, ApiEnums.SupplyType supplyType)
	{
		if (rechargeInfo != null)
		{
			try
			{
				LayoutInflater li = LayoutInflater.from(context);
				View promptsView = li.inflate(R.layout.dialog_meterreset_token_details, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setView(promptsView);
				LinearLayout ll_header = (LinearLayout)promptsView.findViewById(R.id.ll_header);
				TextView text_issued_timestamp = (TextView)promptsView.findViewById(R.id.text_issued_timestamp);
				TextView text_vend = (TextView)promptsView.findViewById(R.id.text_vend);
				RelativeLayout rl_recharge_history = (RelativeLayout)promptsView.findViewById(R.id.rl_recharge_history);
				TextView text_recharge_timestamp = (TextView)promptsView.findViewById(R.id.text_recharge_timestamp);
				TextView text_status = (TextView)promptsView.findViewById(R.id.text_status);
				
				// The header is tinted by supply type. Other types keep the layout colour, and a
				// null supply type throws and is logged.
				switch (supplyType)
				{
					case Electricity:
						ll_header.setBackgroundColor(context.getColor(R.color.ux_e));
						break;
					case Gas:
						ll_header.setBackgroundColor(context.getColor(R.color.ux_g));
						break;
				}
				
				if (rechargeInfo.getIssueDate() != null)
				{
					text_issued_timestamp.setText(Utils.formatDateTime(rechargeInfo.getIssueDate(), dateFormat));
				}
				text_vend.setText(Utils.getDisplayToken(rechargeInfo.getToken()));

				// compute token status
				Enums.TokenTransactionStatus status = Enums.TokenTransactionStatus.valueOf(rechargeInfo.getTransactionStatus());

				// set row visibility
				switch (status)
				{
					// Clear and pending tokens hide the status row, since no meter response exists
					// yet.
					case Clear:
					case Pending:
						rl_recharge_history.setVisibility(View.GONE);
						break;
					case Accepted:
						rl_recharge_history.setVisibility(View.VISIBLE);
						text_status.setText(context.getString(R.string.tokenAcceptMsg));
						text_status.setTextColor(ContextCompat.getColor(context, R.color.successColor));
						if (rechargeInfo.getSentToMeterDate() != null)
						{
							text_recharge_timestamp.setText(Utils.formatDateTime(rechargeInfo.getSentToMeterDate(), dateFormat));
						}
						break;
					// Partially accepted only changes the colour, so the status text keeps the
					// layout default.
					case Partially_Accepted:
						rl_recharge_history.setVisibility(View.VISIBLE);
						text_status.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryOrange));
						break;
					case Rejected:
						rl_recharge_history.setVisibility(View.VISIBLE);
						// A zero reject code skips the lookup. Otherwise the localized reason is
						// shown, and a failed lookup leaves the text as it was.
						if (rechargeInfo.getTokenRejectCode() != 0)
						{
							try
							{
								String englishName = ApiEnums.UtrnRejectionReason.valueOf(rechargeInfo.getTokenRejectCode()).name();
								String reason = getDescriptionByEnum(context, ApiEnums.UtrnRejectionReason.class.getSimpleName(), englishName);
								text_status.setText(reason);
							}
							catch (Exception e)
							{
								Timber.e(e);
							}
						}
						text_status.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
						break;
				}

				// set ok button click
				alertDialogBuilder.setCancelable(false).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				});

				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			}
			catch (Exception ex)
			{
				Timber.e(ex);
			}
		}
	}
	/**
	 * Shows the allowed range, step and optional band table for a vend amount, usually built by
	 * getVendLimits.
	 */
	public static void displayNumericRangeInfoPrompt(Context context, AppVendAmountInfoDTO appVendAmountInfoDTO)
	{
		if (appVendAmountInfoDTO != null && context != null)
		{
			try
			{
				LayoutInflater li = LayoutInflater.from(context);
				View promptsView = li.inflate(R.layout.prompt_numeric_range, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setView(promptsView);

				TextView tv_caption = promptsView.findViewById(R.id.tv_caption);
				TextView tv_min_value = promptsView.findViewById(R.id.tv_min_value);
				TextView tv_max_value = promptsView.findViewById(R.id.tv_max_value);
				TextView tv_res_value = promptsView.findViewById(R.id.tv_res_value);
				TableRow tr_res = promptsView.findViewById(R.id.tr_res);
				LinearLayout ll_header_range = promptsView.findViewById(R.id.ll_header_range);
				RecyclerView range_recycler_view = promptsView.findViewById(R.id.range_recycler_view);

				if (!isNullOrEmpty(appVendAmountInfoDTO.caption))
				{
					tv_caption.setText(appVendAmountInfoDTO.caption);
				}

				// The minimum text also goes to the band adapter. It stays empty when minLimit is
				// null.
				String minValue = "";
				if (appVendAmountInfoDTO.minLimit != null)
				{
					minValue = BigDecimal.valueOf(appVendAmountInfoDTO.minLimit).toPlainString();
					tv_min_value.setText(minValue);
				}

				if (appVendAmountInfoDTO.maxLimit != null)
				{
					tv_max_value.setText(BigDecimal.valueOf(appVendAmountInfoDTO.maxLimit).toPlainString());
				}

				// The single step row shows only when a resolution is set. Ranged parameters from
				// getVendLimits have no resolution and show the band table instead.
				if (appVendAmountInfoDTO.resolution == null)
				{
					tr_res.setVisibility(View.GONE);
				}
				else
				{
					tr_res.setVisibility(View.VISIBLE);
					tv_res_value.setText(BigDecimal.valueOf(appVendAmountInfoDTO.resolution).toPlainString());
				}

				// The band header and list show only for a non-empty band list.
				if (appVendAmountInfoDTO.appVendAmountRangeDTOList != null && appVendAmountInfoDTO.appVendAmountRangeDTOList.size() > 0)
				{
					ll_header_range.setVisibility(View.VISIBLE);
					range_recycler_view.setVisibility(View.VISIBLE);

					range_recycler_view.setLayoutManager(new LinearLayoutManager(context));
					range_recycler_view.setAdapter(new VendAmountRangeAdapter(appVendAmountInfoDTO.appVendAmountRangeDTOList, minValue));
				}
				else
				{
					ll_header_range.setVisibility(View.GONE);
					range_recycler_view.setVisibility(View.GONE);
				}

				// set ok button click
				alertDialogBuilder.setCancelable(false).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
						Shared.dismissProgressMessage(context);
					}
				});

				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			}
			catch (Exception ex)
			{
				Timber.e(ex);
			}
		}
	}
	/**
	 * Shows stored recharge details, colouring the status by numeric status first and then by
	 * status text.
	 */
	@SuppressLint("SetTextI18n")
	public static void displayRechargeDetails(Context context, RechargeInfoTable rechargeInfo, String dateFormat)
	{
		if (rechargeInfo != null)
		{
			try
			{
				LayoutInflater li = LayoutInflater.from(context);
				View promptsView = li.inflate(R.layout.dialog_recharge_history, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setView(promptsView);
				
				TextView text_vend = (TextView)promptsView.findViewById(R.id.text_vend);
				TextView text_timestamp = (TextView)promptsView.findViewById(R.id.text_timestamp);
				TextView text_status = (TextView)promptsView.findViewById(R.id.text_status);
				
				text_vend.setText(Utils.getDisplayToken(rechargeInfo.getToken()));
				if (rechargeInfo.getTokenSentDateTime() != null)
				{
					text_timestamp.setText(Utils.formatDateTime(rechargeInfo.getTokenSentDateTime(), dateFormat));
				}
				text_status.setText(rechargeInfo.getStatus());
				
				// set status color
				if (rechargeInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Accepted.getValue() || rechargeInfo.getStatus().equalsIgnoreCase(context.getString(R.string.tokenAcceptMsg)))
				{
					text_status.setTextColor(ContextCompat.getColor(context, R.color.successColor));
				}
				else if (rechargeInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Rejected.getValue() || (!isNullOrEmpty(rechargeInfo.getStatus()) && rechargeInfo.getStatus().toLowerCase().contains("rejected")))
				{
					text_status.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
				}
				else if (rechargeInfo.getTransactionStatus() == Enums.TokenTransactionStatus.Partially_Accepted.getValue())
				{
					text_status.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryOrange));
				}
				
				// set ok button click
				alertDialogBuilder.setCancelable(false).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				});
				
				AlertDialog alertDialog = alertDialogBuilder.create();
				
				// show it
				alertDialog.show();
			}
			catch (Exception ex)
			{
				Timber.e(ex);
			}
		}
	}
	/**
	 * Lets the user pick a refund payment mode, or picks it without asking when there is no real
	 * choice.
	 */
	public static void displayRefundCodePaymentOptions(final Activity activity, final List<ApiEnums.TransactionPaymentMode> paymentModes, final IAnonymousCallback<Void, ApiEnums.TransactionPaymentMode> callback)
	{
		try
		{
			if (paymentModes != null)
			{
				// Two or more modes show a pick list. Exactly one goes to the callback at once. A
				// null or empty list calls back with null.
				if (paymentModes.size() > 1)
				{
					String[] names = new String[paymentModes.size()];
					int i = 0;
					
					for (ApiEnums.TransactionPaymentMode paymentMode : paymentModes)
					{
						// Each label is the localized resource named from the enum type and mode,
						// through getDescriptionByEnum.
						String englishName = paymentMode.toString();
						String reason = getDescriptionByEnum(activity, ApiEnums.TransactionPaymentMode.class.getSimpleName(), englishName);
						names[i++] = reason;
					}
					
					// The shared builder field is reused, so this replaces whatever builder
					// showAlertDialog last left there.
					alertDialogBuilder = new AlertDialog.Builder(activity);
					// set dialog title
					alertDialogBuilder.setTitle(activity.getString(R.string.select_refund_payment_mode));
					
					alertDialogBuilder.setSingleChoiceItems(names, 0, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// Tapping an item closes the dialog and passes that mode. Item 0 shows
							// as checked but is not chosen until tapped.
							callback.execute(paymentModes.get(which));
						}
					});
					
					alertDialogBuilder.setNeutralButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// Cancel closes the dialog and the spinner without calling back, so
							// the flow simply stops.
							Shared.dismissProgressMessage(activity);
						}
					});
					
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.setCancelable(false);
					alertDialog.show();
					return;
				}
				else if (paymentModes.size() == 1)
				{
					callback.execute(paymentModes.get(0));
					return;
				}
			}
			callback.execute(null);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Shows stored details of a retain or refund token in the token history layout.
	 */
	@SuppressLint("SetTextI18n")
	public static void displayRetainRefundTokenDetails(Context context, RetainTokenInfoTable retainTokenInfoTable, String dateFormat, ApiEnums.SupplyType supplyType)
	{
		if (retainTokenInfoTable != null)
		{
			try
			{
				LayoutInflater li = LayoutInflater.from(context);
				View promptsView = li.inflate(R.layout.dialog_token_history, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setView(promptsView);
				LinearLayout ll_header = (LinearLayout)promptsView.findViewById(R.id.ll_header);
				TextView text_issued_timestamp = (TextView)promptsView.findViewById(R.id.text_issued_timestamp);
				TextView text_vend = (TextView)promptsView.findViewById(R.id.text_vend);
				RelativeLayout rl_recharge_history = (RelativeLayout)promptsView.findViewById(R.id.rl_recharge_history);
				TextView text_status = (TextView)promptsView.findViewById(R.id.text_status);
				
				// The header is tinted for electricity and gas. Heat and other types keep the
				// layout colour.
				switch (supplyType)
				{
					case Electricity:
						ll_header.setBackgroundColor(context.getColor(R.color.ux_e));
						break;
					case Gas:
						ll_header.setBackgroundColor(context.getColor(R.color.ux_g));
						break;
					case Heat:
						break;
				}
				
				if (retainTokenInfoTable.getIssueDate() != null)
				{
					text_issued_timestamp.setText(Utils.formatDateTime(retainTokenInfoTable.getIssueDate(), dateFormat));
				}
				text_vend.setText(Utils.getDisplayToken(retainTokenInfoTable.getToken()));
				
				// compute token status
				Enums.TokenTransactionStatus status = Enums.TokenTransactionStatus.valueOf(retainTokenInfoTable.getTransactionStatus());
				
				// set row visibility
				switch (status)
				{
					// The status row is hidden for clear and pending, and shown with an accepted,
					// partial or rejected look otherwise.
					case Clear:
					case Pending:
						rl_recharge_history.setVisibility(View.GONE);
						break;
					case Accepted:
						rl_recharge_history.setVisibility(View.VISIBLE);
						text_status.setText(context.getString(R.string.tokenAcceptMsg));
						text_status.setTextColor(ContextCompat.getColor(context, R.color.successColor));
						break;
					case Partially_Accepted:
						rl_recharge_history.setVisibility(View.VISIBLE);
						text_status.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryOrange));
						break;
					case Rejected:
						rl_recharge_history.setVisibility(View.VISIBLE);
						// A zero reject code shows no reason text, only the error colour.
						if (retainTokenInfoTable.getTokenRejectCode() != 0)
						{
							try
							{
								String englishName = ApiEnums.UtrnRejectionReason.valueOf(retainTokenInfoTable.getTokenRejectCode()).name();
								String reason = getDescriptionByEnum(context, ApiEnums.UtrnRejectionReason.class.getSimpleName(), englishName);
								text_status.setText(reason);
							}
							catch (Exception e)
							{
								Timber.e(e);
							}
						}
						text_status.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
						break;
				}
				
				/*
				 set ok button click
				 */
				alertDialogBuilder.setCancelable(false).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				});
				
				AlertDialog alertDialog = alertDialogBuilder.create();
				
				// show it
				alertDialog.show();
			}
			catch (Exception ex)
			{
				Timber.e(ex);
			}
		}
	}
	/**
	 * Shows the success prompt without an action after OK.
	 */
	public static void displaySuccessPrompt(final Context context, String message)
	{
		displaySuccessPrompt(context, message, null);
	}
	/**
	 * Same shape as displayErrorPrompt but with the success layout. It ignores isGUI and is not
	 * tracked in the shared alert field.
	 */
	public static void displaySuccessPrompt(final Context context, String message, final Runnable callback)
	{
		try
		{
			LayoutInflater li = LayoutInflater.from(context);
			View promptsView = li.inflate(R.layout.prompt_success, null);
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setView(promptsView);
			
			TextView text_message = (TextView)promptsView.findViewById(R.id.tv_message);
			if (message != null && !message.isEmpty())
			{
				text_message.setText(message);
			}
			
			// set dialog button
			alertDialogBuilder.setCancelable(false).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
					Shared.dismissProgressMessage(context);
					if (callback != null)
						callback.run();
				}
			});
			
			AlertDialog alertDialog = alertDialogBuilder.create();
			
			// show it
			alertDialog.show();
			
			// keep button text case
			try
			{
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
			}
			catch (Exception ignored)
			{
			}
		}
		catch (Exception ex)
		{
			Timber.e(ex);
		}
	}
	/**
	 * Lets the user pick one of several consumer connections, labelled by name and supply type.
	 */
	public static void displaySupplierAndSupplyTypeOptions(final Activity activity, final List<ConsumerAppDTO> consumerAppDTOS, final IAnonymousCallback<Void, ConsumerAppDTO> selectOptionCallback)
	{
		try
		{
			if (activity != null && !activity.isFinishing())
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							if (consumerAppDTOS != null)
							{
								if (consumerAppDTOS.size() > 1)
								{
									final String[] supplierNameArray = new String[consumerAppDTOS.size()];
									int i = 0;
									
									for (ConsumerAppDTO item : consumerAppDTOS)
									{
										// The label is the connection name with the supply type in
										// brackets, for example "Home (Electricity)".
										supplierNameArray[i++] = item.connectionName + " (" + ApiEnums.SupplyType.valueOf(item.supplyType).toString() + ")";
									}
									
									alertDialogBuilder = new AlertDialog.Builder(activity);
									// set dialog title
									alertDialogBuilder.setTitle(activity.getString(R.string.select_connection_and_supply));
									
									alertDialogBuilder.setSingleChoiceItems(supplierNameArray, 0, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
											selectOptionCallback.execute(consumerAppDTOS.get(which));
										}
									});
									
									alertDialogBuilder.setNeutralButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
											Shared.dismissProgressMessage(activity);
										}
									});
									
									AlertDialog alertDialog = alertDialogBuilder.create();
									alertDialog.setCancelable(false);
									alertDialog.show();
								}
								else if (consumerAppDTOS.size() == 1)
								{
									// A single connection is chosen without a dialog. A null or
									// empty list does nothing and the callback is never called.
									selectOptionCallback.execute(consumerAppDTOS.get(0));
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Lets the user pick one of several suppliers by utility name.
	 */
	public static void displaySupplierOptions(final Activity activity, final List<ConsumerAppUserInfo> supplierOptionItems, final IAnonymousCallback<Void, ConsumerAppUserInfo> selectOptionCallback)
	{
		try
		{
			if (activity != null && !activity.isFinishing())
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							if (supplierOptionItems != null)
							{
								// Two or more suppliers show a pick list, and one is chosen
								// directly. A null or empty list does nothing and the callback is
								// never called.
								if (supplierOptionItems.size() > 1)
								{
									final String[] supplierNameArray = new String[supplierOptionItems.size()];
									int i = 0;
									
									for (ConsumerAppUserInfo item : supplierOptionItems)
									{
										supplierNameArray[i++] = item.UtilityName;
									}
									
									alertDialogBuilder = new AlertDialog.Builder(activity);
									// set dialog title
									alertDialogBuilder.setTitle(activity.getString(R.string.select_supplier_name));
									
									alertDialogBuilder.setSingleChoiceItems(supplierNameArray, 0, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
											selectOptionCallback.execute(supplierOptionItems.get(which));
										}
									});
									
									alertDialogBuilder.setNeutralButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
											Shared.dismissProgressMessage(activity);
										}
									});
									
									AlertDialog alertDialog = alertDialogBuilder.create();
									alertDialog.setCancelable(false);
									alertDialog.show();
								}
								else if (supplierOptionItems.size() == 1)
								{
									selectOptionCallback.execute(supplierOptionItems.get(0));
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Shows stored details of a supply-control token, including localized operation type and mode.
	 */
	public static void displaySupplyControlTokenDetails(Context context, SupplyControlTokenInfoTable supplyControlTokenInfoTable, String dateFormat, ApiEnums.SupplyType supplyType)
	{
		if (supplyControlTokenInfoTable != null)
		{
			try
			{
				LayoutInflater li = LayoutInflater.from(context);
				View promptsView = li.inflate(R.layout.dialog_supply_control_token_details, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setView(promptsView);
				LinearLayout ll_header = (LinearLayout)promptsView.findViewById(R.id.ll_header);
				TextView text_issued_timestamp = (TextView)promptsView.findViewById(R.id.text_issued_timestamp);
				TextView text_vend = (TextView)promptsView.findViewById(R.id.text_vend);
				TextView text_op_type = (TextView)promptsView.findViewById(R.id.text_op_type);
				TextView text_mode = (TextView)promptsView.findViewById(R.id.text_mode);
				RelativeLayout rl_recharge_history = (RelativeLayout)promptsView.findViewById(R.id.rl_recharge_history);
				TextView text_recharge_timestamp = (TextView)promptsView.findViewById(R.id.text_recharge_timestamp);
				TextView text_status = (TextView)promptsView.findViewById(R.id.text_status);
				
				switch (supplyType)
				{
					case Electricity:
						ll_header.setBackgroundColor(context.getColor(R.color.ux_e));
						break;
					case Gas:
						ll_header.setBackgroundColor(context.getColor(R.color.ux_g));
						break;
					case Heat:
						break;
				}
				
				if (supplyControlTokenInfoTable.getIssueDate() != null)
				{
					text_issued_timestamp.setText(Utils.formatDateTime(supplyControlTokenInfoTable.getIssueDate(), dateFormat));
				}
				text_vend.setText(Utils.getDisplayToken(supplyControlTokenInfoTable.getToken()));
				// Operation type and mode are turned into enums and then localized. A stored value
				// that cannot be mapped leaves both fields blank without stopping the rest of the
				// dialog.
				try
				{
					ApiEnums.SupplyControlOperationType operationType = ApiEnums.SupplyControlOperationType.valueOf(supplyControlTokenInfoTable.getOperationType());
					text_op_type.setText(getDescriptionByEnum(context, ApiEnums.SupplyControlOperationType.class.getSimpleName(), operationType.toString()));
					
					ApiEnums.SupplyControlMode controlMode = ApiEnums.SupplyControlMode.valueOf(supplyControlTokenInfoTable.getMode());
					text_mode.setText(getDescriptionByEnum(context, ApiEnums.SupplyControlMode.class.getSimpleName(), controlMode.toString()));
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				
				Enums.TokenTransactionStatus status = Enums.TokenTransactionStatus.valueOf(supplyControlTokenInfoTable.getTransactionStatus());
				// set row visibility
				switch (status)
				{
					case Clear:
					case Pending:
						rl_recharge_history.setVisibility(View.GONE);
						break;
					case Accepted:
						rl_recharge_history.setVisibility(View.VISIBLE);
						text_status.setText(context.getString(R.string.tokenAcceptMsg));
						text_status.setTextColor(ContextCompat.getColor(context, R.color.successColor));
						// The sent-to-meter time is shown only for accepted tokens that have it.
						if (supplyControlTokenInfoTable.getSentToMeterDate() != null)
						{
							text_recharge_timestamp.setText(Utils.formatDateTime(supplyControlTokenInfoTable.getSentToMeterDate(), dateFormat));
						}
						break;
					case Partially_Accepted:
						rl_recharge_history.setVisibility(View.VISIBLE);
						text_status.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryOrange));
						break;
					case Rejected:
						rl_recharge_history.setVisibility(View.VISIBLE);
						if (supplyControlTokenInfoTable.getTokenRejectCode() != 0)
						{
							try
							{
								String englishName = ApiEnums.UtrnRejectionReason.valueOf(supplyControlTokenInfoTable.getTokenRejectCode()).name();
								String reason = getDescriptionByEnum(context, ApiEnums.UtrnRejectionReason.class.getSimpleName(), englishName);
								text_status.setText(reason);
							}
							catch (Exception e)
							{
								Timber.e(e);
							}
						}
						text_status.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
						break;
				}
				
				// set ok button click
				alertDialogBuilder.setCancelable(false).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				});
				
				AlertDialog alertDialog = alertDialogBuilder.create();
				
				// show it
				alertDialog.show();
			}
			catch (Exception ex)
			{
				Timber.e(ex);
			}
		}
	}
	/**
	 * Turns the supported-supply setting into supply type names, then shows them on the UI thread
	 * through the list overload.
	 */
	public static void displaySupplyTypeOptions(final Activity activity, final ApiEnums.SupportedSupply supportedSupply, final IAnonymousCallback<Void, ApiEnums.SupplyType> selectOptionCallback)
	{
		try
		{
			if (activity != null && !activity.isFinishing())
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							List<String> supplyTypeList = Shared.getSupportedSupplyTypeList(supportedSupply);
							Shared.displaySupplyTypeOptions(activity, supplyTypeList, selectOptionCallback);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Shows supply type names for picking, or passes the only one straight back. The caller must
	 * be on the UI thread.
	 */
	public static void displaySupplyTypeOptions(final Activity activity, final List<String> supplyTypes, final IAnonymousCallback<Void, ApiEnums.SupplyType> callback)
	{
		try
		{
			// supplyTypes must not be null. Each name must match a SupplyType constant, because
			// the choice is turned back with valueOf. An empty list does nothing.
			if (supplyTypes.size() > 1)
			{
				String[] names = new String[supplyTypes.size()];
				int i = 0;
				
				for (String name : supplyTypes)
				{
					names[i++] = name;
				}
				
				alertDialogBuilder = new AlertDialog.Builder(activity);
				// set dialog title
				alertDialogBuilder.setTitle(activity.getString(R.string.select_supply_type));
				
				alertDialogBuilder.setSingleChoiceItems(names, 0, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						callback.execute(ApiEnums.SupplyType.valueOf(supplyTypes.get(which)));
					}
				});
				
				alertDialogBuilder.setNeutralButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						Shared.dismissProgressMessage(activity);
					}
				});
				
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.setCancelable(false);
				alertDialog.show();
			}
			else if (supplyTypes.size() == 1)
			{
				callback.execute(ApiEnums.SupplyType.valueOf(supplyTypes.get(0)));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Shows full vend token details: timestamps, token, debt and credit for server tokens, and
	 * status with reason or balance.
	 */
	@SuppressLint("SetTextI18n")
	public static void displayTokenDetails(Context context, TokenInfoTable tokenInfoTable, String dateFormat, ApiEnums.SupplyType supplyType, String currencySymbol, String currencyDescription)
	{
		if (tokenInfoTable != null)
		{
			try
			{
				// Missing currency texts become empty so the formatting below never shows null.
				currencySymbol = isNullOrEmpty(currencySymbol) ? "" : currencySymbol;
				currencyDescription = isNullOrEmpty(currencyDescription) ? "" : currencyDescription;

				LayoutInflater li = LayoutInflater.from(context);
				View promptsView = li.inflate(R.layout.dialog_token_history, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setView(promptsView);
				LinearLayout ll_header = (LinearLayout)promptsView.findViewById(R.id.ll_header);
				TextView text_issued_timestamp = (TextView)promptsView.findViewById(R.id.text_issued_timestamp);
				TextView text_received_timestamp = (TextView)promptsView.findViewById(R.id.text_received_timestamp);
				TextView text_vend = (TextView)promptsView.findViewById(R.id.text_vend);
				TextView text_debt_deduction = (TextView)promptsView.findViewById(R.id.text_debt_deduction);
				TextView text_meter_credit = (TextView)promptsView.findViewById(R.id.text_meter_credit);
				RelativeLayout rl_recharge_history = (RelativeLayout)promptsView.findViewById(R.id.rl_recharge_history);
				TextView text_recharge_timestamp = (TextView)promptsView.findViewById(R.id.text_recharge_timestamp);
				TextView text_status = (TextView)promptsView.findViewById(R.id.text_status);
				TextView text_updated_acc_balance = (TextView)promptsView.findViewById(R.id.text_updated_acc_balance);
				
				switch (supplyType)
				{
					case Electricity:
						ll_header.setBackgroundColor(context.getColor(R.color.ux_e));
						break;
					case Gas:
						ll_header.setBackgroundColor(context.getColor(R.color.ux_g));
						break;
					case Heat:
						break;
				}
				
				if (tokenInfoTable.getTokenIssueDate() != null)
				{
					text_issued_timestamp.setText(Utils.formatDateTime(tokenInfoTable.getTokenIssueDate(), dateFormat));
				}
				// The receive time is stored as text in the dd MMM yyyy hh:mm:ss a pattern and is
				// reformatted into dateFormat.
				text_received_timestamp.setText(DateUtil.formatDateStringIntoSpecificFormat(tokenInfoTable.getTokenReceiveDateTime(), "dd MMM yyyy hh:mm:ss a", dateFormat));
				text_vend.setText(Utils.getDisplayToken(tokenInfoTable.getTokenString()));
				
				// Debt deduction and meter credit appear only for online or reissued tokens with a
				// positive transaction number. Other tokens leave those fields as laid out.
				if (tokenInfoTable.getTransactionNumber() > 0 && (tokenInfoTable.getTokenSource() == Enums.TokenSource.Online.getValue() || tokenInfoTable.getTokenSource() == Enums.TokenSource.Reissue.getValue()))
				{
					text_debt_deduction.setText(String.format("%s %s", currencySymbol, Utils.getValueForDisplay(BigDecimal.valueOf(tokenInfoTable.getDebtDeduction()).toPlainString())));
					text_meter_credit.setText(String.format("%s %s", currencySymbol, Utils.getValueForDisplay(BigDecimal.valueOf(tokenInfoTable.getBalanceCredit()).toPlainString())));
				}
				
				// compute token status
				Enums.TokenTransactionStatus status = Enums.TokenTransactionStatus.valueOf(tokenInfoTable.getTransactionStatus());
				
				// set row visibility
				switch (status)
				{
					case Clear:
					case Pending:
						rl_recharge_history.setVisibility(View.GONE);
						break;
					case Accepted:
						rl_recharge_history.setVisibility(View.VISIBLE);
						if (tokenInfoTable.getTransactionDateTime() != null)
						{
							text_recharge_timestamp.setText(DateUtil.formatDateStringIntoSpecificFormat(tokenInfoTable.getTransactionDateTime(), "dd MMM yyyy hh:mm:ss a", dateFormat));
						}

						text_status.setText(context.getString(R.string.tokenAcceptMsg));
						text_status.setTextColor(ContextCompat.getColor(context, R.color.successColor));
						
						// The updated balance shows only on accepted tokens that have one, with
						// INR shown as the rupee sign.
						if (!isNullOrEmpty(tokenInfoTable.getUpdatedAccountBalance()))
						{
							try
							{
								text_updated_acc_balance.setText(context.getString(R.string.pl_balance, convertCurrencySymbolToUniversalSymbolicRepresentation(currencyDescription), Utils.getValueForDisplay(tokenInfoTable.getUpdatedAccountBalance())));
							}
							catch (Exception e)
							{
								Timber.e(e);
							}
						}
						
						break;
					case Partially_Accepted:
						rl_recharge_history.setVisibility(View.VISIBLE);
						if (tokenInfoTable.getTransactionDateTime() != null)
						{
							text_recharge_timestamp.setText(DateUtil.formatDateStringIntoSpecificFormat(tokenInfoTable.getTransactionDateTime(), "dd MMM yyyy hh:mm:ss a", dateFormat));
						}
						// Partially accepted shows the stored status text as is.
						text_status.setText(tokenInfoTable.getStatus());
						text_status.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryOrange));
						break;
					case Rejected:
						rl_recharge_history.setVisibility(View.VISIBLE);
						if (tokenInfoTable.getTransactionDateTime() != null)
						{
							text_recharge_timestamp.setText(DateUtil.formatDateStringIntoSpecificFormat(tokenInfoTable.getTransactionDateTime(), "dd MMM yyyy hh:mm:ss a", dateFormat));
						}

						// Rejected prefers the localized API reason and falls back to the stored
						// status text when there is no code or the lookup fails.
						if (tokenInfoTable.getApiRejectCode() != 0)
						{
							try
							{
								String englishName = ApiEnums.UtrnRejectionReason.valueOf(tokenInfoTable.getApiRejectCode()).name();
								String reason = getDescriptionByEnum(context, ApiEnums.UtrnRejectionReason.class.getSimpleName(), englishName);
								text_status.setText(reason);
							}
							catch (Exception e)
							{
								Timber.e(e);
								text_status.setText(tokenInfoTable.getStatus());
							}
						}
						else
						{
							text_status.setText(tokenInfoTable.getStatus());
						}
						text_status.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
						break;
				}
				
				/*
				 set ok button click
				 */
				alertDialogBuilder.setCancelable(false).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				});
				
				AlertDialog alertDialog = alertDialogBuilder.create();
				
				// show it
				alertDialog.show();
			}
			catch (Exception ex)
			{
				Timber.e(ex);
			}
		}
	}
	/**
	 * Walks a folder tree depth-first with a stack and returns only files, not folders.
	 */
	private static ArrayList<File> getAllFilesInDir(File startingDirectory)
	{
		if (startingDirectory == null)
		{
			return null;
		}
		ArrayList<File> allFiles = new ArrayList<>();
		Stack<File> dirsToScan = new Stack<>();

		dirsToScan.clear();
		dirsToScan.push(startingDirectory);

		while (!dirsToScan.isEmpty())
		{
			// A folder whose listFiles is null, such as a missing or unreadable one, makes
			// requireNonNull throw, so callers must catch.
			File[] files = Objects.requireNonNull(dirsToScan.pop().listFiles());
			for (File f : files)
			{
				if (f.isDirectory())
				{
					dirsToScan.push(f);
				}
				else
				{
					allFiles.add(f);
				}
			}
		}
		return allFiles;
	}
	
	/**
	 * Maps a meter token-transfer flag to the API rejection reason. Success maps to null because
	 * there is nothing to reject.
	 */
	public static ApiEnums.UtrnRejectionReason getApiTokenRejectionReason(TokenTransferBitMask bitMask)
	{
		try
		{
			// A null flag, the reserved flag and any flag without its own case give Unknown, as
			// does any exception.
			if (bitMask != null)
			{
				switch (bitMask)
				{
					case Transaction_Successful:
						return null;
					case Invalid_Parameter_Value:
						return ApiEnums.UtrnRejectionReason.Invalid_Parametric_Value;
					case Authentication_Fail:
						return ApiEnums.UtrnRejectionReason.Authentication_Failure;
					case Duplicate_Transaction_Non_Engineering:
					case Duplicate_Transaction_Engineering:
						return ApiEnums.UtrnRejectionReason.Duplicate_OR_Already_Processed;
					case Invalid_Transaction_Type:
						return ApiEnums.UtrnRejectionReason.Invalid_Transaction_Type;
					case Max_Credit_Limit_Exceeded:
						return ApiEnums.UtrnRejectionReason.Max_Credit_Limit_Exceeded;
					case Invalid_Tariff_Class:
						return ApiEnums.UtrnRejectionReason.Invalid_Tariff_Class;
					case Invalid_Tariff_Index:
						return ApiEnums.UtrnRejectionReason.Invalid_Tariff_Index;
					case Over_Debt:
						return ApiEnums.UtrnRejectionReason.Over_Debt;
					case In_Sufficient_Balance_for_Refund:
						return ApiEnums.UtrnRejectionReason.Insufficient_Balance_For_Refund;
					case Old_Transaction_Time_Seed:
						return ApiEnums.UtrnRejectionReason.Transaction_Time_Seed_Is_Too_Old;
					case Invalid_Transaction_Time_Seed:
						return ApiEnums.UtrnRejectionReason.Transaction_Time_Seed_Is_Too_New;
					case Invalid_Meter_Mode:
						return ApiEnums.UtrnRejectionReason.Invalid_Meter_Mode;
					case Invalid_Change_Limit_and_Flags:
						return ApiEnums.UtrnRejectionReason.Invalid_Change_Limits_And_Flags;
					case Meter_is_Dormant:
						return ApiEnums.UtrnRejectionReason.Meter_is_Dormant;
					// Too few digits is reported as an invalid token.
					case Insufficient_Digits:
						return ApiEnums.UtrnRejectionReason.Invalid_UTRN;
					case Reserved_by_IPD00102:
						return ApiEnums.UtrnRejectionReason.Unknown;
					default:
						return ApiEnums.UtrnRejectionReason.Unknown;
				}
			}
			return ApiEnums.UtrnRejectionReason.Unknown;
		}
		catch (Exception ex)
		{
			Timber.e(ex);
			return ApiEnums.UtrnRejectionReason.Unknown;
		}
		
	}
	/**
	 * Gives version code then version name joined by a dot, for example "42.1.3". Lookup failures
	 * are thrown to the caller.
	 */
	public static String getAppVersion() throws Exception
	{
		Context context = SumoProgram.getInstance().getApplicationContext();
        long versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        
        return String.format("%s.%s", versionCode, versionName);
	}
	/**
	 * Gives the app's version code, or 0 when package info cannot be read.
	 */
	public static int getAppVersionCode()
	{
		int versionCode = 0;
		try
		{
			versionCode = SumoProgram.getInstance().getApplicationContext().getPackageManager().getPackageInfo(SumoProgram.getInstance().getApplicationContext().getPackageName(), 0).versionCode;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return versionCode;
	}
	/**
	 * Gives version name then code, for example "1.3.42", the reverse order of getAppVersion.
	 */
	public static String getAppVersionName()
	{
		String versionName = "";
		try
		{
			versionName = SumoProgram.getInstance().getApplicationContext().getPackageManager().getPackageInfo(SumoProgram.getInstance().getApplicationContext().getPackageName(), 0).versionName;
			// If the second lookup fails, the result is just the name. An empty string means the
			// first lookup failed.
			versionName += "." + SumoProgram.getInstance().getApplicationContext().getPackageManager().getPackageInfo(SumoProgram.getInstance().getApplicationContext().getPackageName(), 0).versionCode;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * A non-blank BLE message always takes priority. Otherwise the error code picks a fixed text.
	 */
	public static String getCommunicationErrorMessage(Context context, Enums.CommunicationErrorCodes communicationErrorCodes, String bleErrorMessage)
	{
		String message;
		if (isNullOrEmpty(bleErrorMessage))
		{
			// Disconnected and not-responding share one localized string, and other codes use
			// fixed English. A null code with no BLE message throws here.
			switch (communicationErrorCodes)
			{
				case InvalidProtocol:
					message = "Invalid protocol";
					break;
				case InternalError:
					message = "Internal error";
					break;
				case InvalidUTRN:
					message = "Invalid token";
					break;
				case InvalidCommand:
					message = "Invalid command";
					break;
				case BLEDisconnected:
				case MeterNotResponding:
					message = context.getString(R.string.ble_disconnected);
					break;
				default:
					message = "Unknown error";
					break;
			}
		}
		else
			message = bleErrorMessage;

		return message;
	}
	/**
	 * Gives the multiplier text of the default session, installer or consumer by user type. It
	 * falls back to "100" when there is no user or session.
	 */
	public static String getCurrencyMultiplier()
	{
		appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
		String currencyMultiplier = "100";
		if (appUserDTO != null)
		{
			if (appUserDTO.appUserType != Enums.AppUserType.Installer)
			{
				ConsumerAppDTO consumerAppDTO = appUserDTO.getDefaultConsumerSession();
				if (consumerAppDTO != null)
				{
					currencyMultiplier = consumerAppDTO.currencyMultiplier;
				}
			}
			else
			{
				InstallerAppDTO installerAppDTO = appUserDTO.getDefaultInstallerSession();
				if (installerAppDTO != null)
				{
					currencyMultiplier = installerAppDTO.currencyMultiplier;
				}
			}
		}
		return currencyMultiplier;
	}
	/**
	 * Gives the localized text for an enum value from a resource named after the enum type and the
	 * value.
	 */
	public static String getDescriptionByEnum(Context context, String enumNameForReflection, String value)
	{
		try
		{
			// The name is the type and value in upper case joined by an underscore.
			// UtrnRejectionReason and Meter_is_Dormant give UTRNREJECTIONREASON_METER_IS_DORMANT.
			// A missing resource gives the Message [...] placeholder, not the value.
			String resourceName = String.format("%s_%s", enumNameForReflection.toUpperCase(), value.toUpperCase());
			return getStringResourceByName(context, resourceName);
		}
		catch (Exception ex)
		{
			Timber.e(ex);
			return value;
		}
	}
	/**
	 * Same lookup as the overload above, using the application context so callers need no Context.
	 */
	public static String getDescriptionByEnum(String enumNameForReflection, String value)
	{
		try
		{
			String resourceName = String.format("%s_%s", enumNameForReflection.toUpperCase(), value.toUpperCase());
			Context context = SumoProgram.getInstance().getApplicationContext();
			return getStringResourceByName(context, resourceName);
		}
		catch (Exception ex)
		{
			Timber.e(ex);
			return value;
		}
	}
	/**
	 * Looks up the resource named rc_ followed by the code, so 404 reads rc_404. A missing one
	 * gives the Message [...] placeholder.
	 */
	public static String getDescriptionByXStatusCode(Context context, int xStatusCode)
	{
		try
		{
			String resourceName = "rc_" + xStatusCode;
			return getStringResourceByName(context, resourceName);
		}
		catch (Exception ex)
		{
			Timber.e(ex);
			return "";
		}
	}
	/**
	 * Gives the vend currency symbol for the session with the given registration id. It falls back
	 * to "Rs." when no session matches.
	 */
	public static String getDisplayVendCurrencySymbol(long appRegistrationId)
	{
		appUserDTO = BaseSessionActivity.getLoggedInUserInfo();
		String vendDisplayCurrencySymbol = "Rs.";
		// A logged-in user is required, since appUserType is read without a null check.
		if (appUserDTO.appUserType != Enums.AppUserType.Installer)
		{
			ConsumerAppDTO consumerAppDTO = appUserDTO.getSpecificConsumerSession(appRegistrationId);
			if (consumerAppDTO != null)
			{
				vendDisplayCurrencySymbol = consumerAppDTO.getCurrencyFor(Enums.AmountType.VendUtrn);
			}
		}
		else
		{
			InstallerAppDTO installerAppDTO = appUserDTO.getSpecificInstallerSession(appRegistrationId);
			if (installerAppDTO!= null)
			{
				vendDisplayCurrencySymbol = installerAppDTO.getVendDisplayCurrencySymbol();
			}
		}
		return vendDisplayCurrencySymbol;
	}
	
	
	/**
	 * Copies the installer's consumers into an ArrayList. It returns null, not an empty list, when
	 * there are none.
	 */
	public static ArrayList<InstallerConsumerInfoTable> getInstallerServicePointList(long registrationId)
	{
		ArrayList<InstallerConsumerInfoTable> installerConsumerInfoTableArrayList = null;
		List<InstallerConsumerInfoTable> installerConsumerInfoTables = AppController.GetInstallerSpecificConsumers(registrationId);
		if(installerConsumerInfoTables != null && installerConsumerInfoTables.size() > 0 )
		{
			installerConsumerInfoTableArrayList = new ArrayList<>(installerConsumerInfoTables);
		}
		
		return installerConsumerInfoTableArrayList;
	}
	
	
	
	/**
	 * Gives the last connected device's name, else its meter serial, else "Not available", for the
	 * active registration.
	 */
	public static String getLastConnectedDevice()
	{
		String connectedDevice = "Not available";
		final MeterConnectionInfoTable meterConnectionInfoTable = DBHelper.GetLastConnectedMeterInformation(AppController.GetActiveAppRegistrationID());
		if (meterConnectionInfoTable != null)
		{
			if (!isNullOrEmpty(meterConnectionInfoTable.getDeviceName()))
			{
				connectedDevice = meterConnectionInfoTable.getDeviceName();
			}
			else if (!isNullOrEmpty(meterConnectionInfoTable.getMeterSerialNumber()))
			{
				connectedDevice = meterConnectionInfoTable.getMeterSerialNumber();
			}
		}
		return connectedDevice;
	}
	
	/**
	 * True when the stored last connection for this registration has a device name or meter
	 * serial. It reads the database, not a live link.
	 */
	public static boolean getLastConnectedDevice(long appRegistrationId)
	{
		boolean isDeviceConnected = false;
		final MeterConnectionInfoTable meterConnectionInfoTable = DBHelper.GetLastConnectedMeterInformation(appRegistrationId);
		if (meterConnectionInfoTable != null)
		{
			if (!isNullOrEmpty(meterConnectionInfoTable.getDeviceName()) || !isNullOrEmpty(meterConnectionInfoTable.getMeterSerialNumber()))
			{
				isDeviceConnected = true;
			}
		}
		return isDeviceConnected;
	}
	
	/**
	 * Parses a comma-separated list of event codes in order. For example, "3,7" is split into 3
	 * and 7 and each goes through Event.valueOf.
	 */
	public static List<Enums.Event> getMeterEvent(String csv)
	{
		List<Enums.Event> appEvents = null;
		// Null or empty input gives null. A non-numeric item throws NumberFormatException to the
		// caller.
		if (csv != null && !csv.isEmpty())
		{
			List<String> list = Lists.newArrayList(Splitter.on(",").split(csv));
			appEvents = new ArrayList<Enums.Event>();
			for (String event : list)
			{
				appEvents.add(Enums.Event.valueOf(Integer.parseInt(event)));
			}
		}
		return appEvents;
	}
	
	/**
	 * Rebuilds a MeterDataRes from the JSON sections stored for one registration. Sections that
	 * are absent stay null.
	 */
	public static MeterDataRes getMeterReadingFromAppDb(long appRegistrationId)
	{
		MeterDataRes meterDataRes = null;

		try
		{
			IHDMeterReadingTable table = AppController.GetIHDMeterReadingsByAppRegistrationId(appRegistrationId);
			if (table != null)
			{
				meterDataRes = new MeterDataRes();
				meterDataRes.AppRegId = appRegistrationId;
				String generalInfo = table.getGeneralInfo();
				String electricalInfo = table.getElectricalInfo();
				String accountInfo = table.getAccountInfo();
				String utrnHistory = table.getUTRNHistory();
				String switchInfo = table.getSupplySwitchInfo();
				String meterUtrns = table.getMeterGeneratedUTRN();
				String hanInfo = table.getHANDiagnosticInfo();
				String elecInfo = table.getConsumptionInfo();
				String costInfo = table.getCostInfo();
				String accountBalance = table.getAccountBalance();
				String outstandingDebt = table.getOutstandingDebt();
				String counterInformation = table.getCounterInformation();
				String auxiliaryAccountingEnergyConsumptionData = table.getAuxiliaryAccountingEnergyConsumptionData();
				String auxiliaryCostOfConsumptionInformation = table.getAuxiliaryCostOfConsumptionInformation();
				String consumerLoadLimitConfiguration = table.getConsumerLoadLimitConfiguration();
				// Gson uses the yyyy-MM-dd'T'HH:mm:ss date pattern and the Base64 byte-array
				// adapter from DashboardIHDFragment for every section.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").registerTypeHierarchyAdapter(byte[].class, new DashboardIHDFragment.ByteArrayToBase64TypeAdapter()).create();
				
				// Each timed section is filled only when its JSON is present, and then gets the
				// timestamp the table stored with it.
				if (generalInfo != null && !generalInfo.isEmpty())
				{
					meterDataRes.GeneralInformation = gson.fromJson(generalInfo, new TypeToken<MeterDataGeneralInformation>()
					{
					}.getType());
					meterDataRes.GeneralInformation.timestamp = table.getGeneralInfoTimestamp();
				}
				if (electricalInfo != null && !electricalInfo.isEmpty())
				{
					meterDataRes.ElectricalParameters = gson.fromJson(electricalInfo, new TypeToken<MeterDataElectricalParameters>()
					{
					}.getType());
					meterDataRes.ElectricalParameters.timestamp = table.getElectricalInfoTimestamp();
				}
				if (accountInfo != null && !accountInfo.isEmpty())
				{
					meterDataRes.AccountInformation = gson.fromJson(accountInfo, new TypeToken<MeterDataAccountInformation>()
					{
					}.getType());
					meterDataRes.AccountInformation.timestamp = table.getAccountInfoTimestamp();
				}
				if (utrnHistory != null && !utrnHistory.isEmpty())
				{
					meterDataRes.UTRNHistory = gson.fromJson(utrnHistory, new TypeToken<MeterDataUtrnHistory>()
					{
					}.getType());
					meterDataRes.UTRNHistory.timestamp = table.getUTRNHistoryTimestamp();
				}
				if (switchInfo != null && !switchInfo.isEmpty())
				{
					meterDataRes.SupplySwitchInformation = gson.fromJson(switchInfo, new TypeToken<MeterDataSupplySwitchInformation>()
					{
					}.getType());
					meterDataRes.SupplySwitchInformation.timestamp = table.getSupplySwitchInfoTimestamp();
				}
				if (meterUtrns != null && !meterUtrns.isEmpty())
				{
					meterDataRes.MeterGeneratedUTRN = gson.fromJson(meterUtrns, new TypeToken<MeterDataMeterGeneratedUtrn>()
					{
					}.getType());
					meterDataRes.MeterGeneratedUTRN.timestamp = table.getMeterGeneratedUTRNTimestamp();
				}
				if (hanInfo != null && !hanInfo.isEmpty())
				{
					meterDataRes.HANDiagnosticInformation = gson.fromJson(hanInfo, new TypeToken<MeterDataHanDiagnosticInformation>()
					{
					}.getType());
					meterDataRes.HANDiagnosticInformation.timestamp = table.getHANDiagnosticInfoTimestamp();
				}
				if (!Shared.isNullOrEmpty(elecInfo))
				{
					meterDataRes.AccountingEnergyConsumption = gson.fromJson(elecInfo, new TypeToken<MeterDataAccountingEnergyConsumption>()
					{
					}.getType());
					meterDataRes.AccountingEnergyConsumption.timestamp = table.getConsumptionInfoTimestamp();
				}
				if (!Shared.isNullOrEmpty(costInfo))
				{
					meterDataRes.ConsumptionCost = gson.fromJson(costInfo, new TypeToken<MeterDataConsumptionCost>()
					{
					}.getType());
					meterDataRes.ConsumptionCost.timestamp = table.getCostInfoTimestamp();
				}
				
				// Balance and debt are stored as JSON numbers and read as Long. These and the
				// later sections carry no timestamps.
				if (!isNullOrEmpty(accountBalance))
				{
					meterDataRes.accountBalance = gson.fromJson(accountBalance, new TypeToken<Long>()
					{
					}.getType());
				}
				if (!isNullOrEmpty(outstandingDebt))
				{
					meterDataRes.outStandingDebt = gson.fromJson(outstandingDebt, new TypeToken<Long>()
					{
					}.getType());
				}
				if (!isNullOrEmpty(counterInformation))
				{
					meterDataRes.counterInformation = gson.fromJson(counterInformation, new TypeToken<CounterInformation>()
					{
					}.getType());
				}
				if (!isNullOrEmpty(auxiliaryAccountingEnergyConsumptionData))
				{
					meterDataRes.auxiliaryAccountingEnergyConsumptionData = gson.fromJson(auxiliaryAccountingEnergyConsumptionData, new TypeToken<AuxiliaryAccountingEnergyConsumptionData>()
					{
					}.getType());
				}
				if (!isNullOrEmpty(auxiliaryCostOfConsumptionInformation))
				{
					meterDataRes.auxiliaryConsumptionCostInformation = gson.fromJson(auxiliaryCostOfConsumptionInformation, new TypeToken<AuxiliaryConsumptionCostInformation>()
					{
					}.getType());
				}
				if (!isNullOrEmpty(consumerLoadLimitConfiguration))
				{
					meterDataRes.consumerLoadLimitConfiguration = gson.fromJson(consumerLoadLimitConfiguration, new TypeToken<ConsumerLoadLimitConfiguration>()
					{
					}.getType());
				}
			}
		}
		catch (Exception ex)
		{
			// A parse error returns the result filled so far, since it was created before the
			// first section.
			ex.printStackTrace();
		}
		return meterDataRes;
	}
	/**
	 * Maps a payment code to a payment mode: NB, CC, DC and WALLET have their own modes, and any
	 * other code falls back to Online_PaymentGateway.
	 */
	public static ApiEnums.TransactionPaymentMode getPaymentMode(String payMode)
	{
		try
		{
			Timber.v("User selected payment mode : %s", payMode);
			// A null code throws inside the switch and is caught, which also gives
			// Online_PaymentGateway.
			switch (payMode)
			{
				case "NB":
					return ApiEnums.TransactionPaymentMode.NetBanking;
				case "CC":
					return ApiEnums.TransactionPaymentMode.Credit_Card;
				case "DC":
					return ApiEnums.TransactionPaymentMode.Debit_Card;
				case "WALLET":
					return ApiEnums.TransactionPaymentMode.Wallet;
				default:
					return ApiEnums.TransactionPaymentMode.Online_PaymentGateway;
			}
		}
		catch (Exception ex)
		{
			Timber.e(ex);
			return ApiEnums.TransactionPaymentMode.Online_PaymentGateway;
		}
	}
	
	/**
	 * Gives the plain BLE key for a registration, or null when the input is null or empty, or
	 * decryption fails.
	 */
	public static String getPlainBleKey(Context context, long appRegistrationID, String encryptedBleKey)
	{
		String decryptkey = null;
		if (encryptedBleKey != null && !encryptedBleKey.isEmpty())
		{
			try
			{
				if (Constants.IS_MOCK_API)
				{
					// In mock-API builds a fixed key with spaces removed is returned and no
					// decryption takes place.
					decryptkey = "<MOCK_BLE_KEY_HEX>";
					decryptkey = decryptkey.replace(" ", "");
				}else
				{
					// Otherwise the key is RSA-decrypted through CryptoUtil using this
					// registration. Failures are logged and leave null.
					decryptkey = CryptoUtil.rsaDecrypt(encryptedBleKey, context, appRegistrationID);
				}
			}
			catch (Exception ex)
			{
				Timber.e(ex, "getPlainBleKey");
			}
		}
		return decryptkey;
	}
	/**
	 * Fixed table for decimal codes 101 to 114 and 121, as called from computeReasonCode. 102 and
	 * 103 both give duplicate, and any unlisted code gives Unknown.
	 */
	public static ApiEnums.UtrnRejectionReason getRejectionReasonByFreedomReasonCode(int code)
	{
		switch (code)
		{
			case 0b1100101:
				return ApiEnums.UtrnRejectionReason.Authentication_Failure;
			case 0b1100110:
			case 0b1100111:
				return ApiEnums.UtrnRejectionReason.Duplicate_OR_Already_Processed;
			case 0b1101000:
				return ApiEnums.UtrnRejectionReason.Invalid_Parametric_Value;
			case 0b1101001:
				return ApiEnums.UtrnRejectionReason.Invalid_Tariff_Class;
			case 0b1101010:
				return ApiEnums.UtrnRejectionReason.Invalid_Tariff_Index;
			case 0b1101011:
				return ApiEnums.UtrnRejectionReason.Max_Credit_Limit_Exceeded;
			case 0b1101100:
				return ApiEnums.UtrnRejectionReason.Invalid_Transaction_Type;
			case 0b1101101:
				return ApiEnums.UtrnRejectionReason.Over_Debt;
			case 0b1101110:
				return ApiEnums.UtrnRejectionReason.Insufficient_Balance_For_Refund;
			case 0b1101111:
				return ApiEnums.UtrnRejectionReason.Transaction_Time_Seed_Is_Too_Old;
			case 0b1110000:
				return ApiEnums.UtrnRejectionReason.Transaction_Time_Seed_Is_Too_New;
			case 0b1110001:
				return ApiEnums.UtrnRejectionReason.Invalid_Meter_Mode;
			case 0b1110010:
				return ApiEnums.UtrnRejectionReason.Invalid_Change_Limits_And_Flags;
			case 0b1111001:
				return ApiEnums.UtrnRejectionReason.Meter_is_Dormant;
			default:
				return ApiEnums.UtrnRejectionReason.Unknown;
		}
	}
	/**
	 * Turns the stored range and step lists into vend amount bands, all scaled by the given
	 * factor.
	 */
	private static List<AppVendAmountRangeDTO> getResolutionTable(NumericParamInfoTable numericParamInfoTable, double multiplier)
	{
		if (numericParamInfoTable == null)
		{
			return null;
		}
		
		List<AppVendAmountRangeDTO> appVendAmountRangeDTOList = null;
		
		// Both lists must be non-blank. Otherwise the result is null rather than an empty list.
		if (!isNullOrEmpty(numericParamInfoTable.getRangeCsv()) && !isNullOrEmpty(numericParamInfoTable.getResolutionCsv()))
		{
			List<String> ranges = Lists.newArrayList(Splitter.on(",").split(numericParamInfoTable.getRangeCsv()));
			List<String> resolutions = Lists.newArrayList(Splitter.on(",").split(numericParamInfoTable.getResolutionCsv()));
			if (ranges.size() > 0 && resolutions.size() > 0)
			{
				appVendAmountRangeDTOList = new ArrayList<>();
				// Consecutive range bounds make a band, with the step at the same index as its
				// lower bound. Ranges 0,100,500 with steps 5,10 give 0 to 100 in steps of 5 and
				// 100 to 500 in steps of 10. A single bound gives an empty list.
				for (int i = 1; i < ranges.size(); i++)
				{
					AppVendAmountRangeDTO item = new AppVendAmountRangeDTO();
					
					item.minValue = Double.parseDouble(ranges.get(i - 1)) * multiplier;
					item.maxValue = Double.parseDouble(ranges.get(i)) * multiplier;
					item.resolution = Double.parseDouble(resolutions.get(i - 1)) * multiplier;
					
					// round the minimum up to the next multiple of the resolution
					if (item.minValue % item.resolution != 0)
					{
						// For example, minimum 7 with step 5: 7 divided by 5 is 1.4, truncated to
						// 1, plus 1 gives 2, and times 5 gives 10.
						item.minValue = BigDecimal.valueOf((int)(item.minValue / item.resolution) + 1).multiply(BigDecimal.valueOf(item.resolution)).doubleValue();
					}

					appVendAmountRangeDTOList.add(item);
				}
			}
		}
		
		return appVendAmountRangeDTOList;
	}
	/**
	 * Looks up a string resource by its name.
	 * @param context
	 * @param name
	 * @return the resource text, or a placeholder when no such resource exists
	 */
	private static String getStringResourceByName(Context context, String name)
	{
		try
		{
			String packageName = context.getPackageName();
			// getIdentifier gives 0 for an unknown name, which leads to the placeholder below.
			int resId = context.getResources().getIdentifier(name, "string", packageName);
			if (resId != 0)
				return context.getString(resId);
			else
				return "Message [" + name + "]";
		}
		catch (Exception ex)
		{
			Timber.e(ex);
			// Errors, such as a null name, give the generic something-wrong string.
			return context.getString(R.string.somethingWrong);
		}
		
	}
	/**
	 * Expands a supported-supply setting into supply type names, always in the order Electricity,
	 * Gas, Heat. Null input gives an empty list.
	 */
	public static List<String> getSupportedSupplyTypeList(ApiEnums.SupportedSupply supportedSupply)
	{
		List<String> supplyTypeList = new ArrayList<>();
		if (supportedSupply != null)
		{
			ApiEnums.SupplyType supplyType = null;
			switch (supportedSupply)
			{
				case Electricity_Only:
					supplyType = ApiEnums.SupplyType.Electricity;
					break;
				case Gas_Only:
					supplyType = ApiEnums.SupplyType.Gas;
					break;
				case Heat_Only:
					supplyType = ApiEnums.SupplyType.Heat;
					break;
				case Electricity_Gas:
					supplyTypeList.add(ApiEnums.SupplyType.Electricity.toString());
					supplyType = ApiEnums.SupplyType.Gas;
					break;
				case Electricity_Heat:
					supplyTypeList.add(ApiEnums.SupplyType.Electricity.toString());
					supplyType = ApiEnums.SupplyType.Heat;
					break;
				// No break, so this case falls into Gas_Heat and all three types are listed.
				case Electricity_Gas_Heat:
					supplyTypeList.add(ApiEnums.SupplyType.Electricity.toString());
				case Gas_Heat:
					supplyTypeList.add(ApiEnums.SupplyType.Gas.toString());
					supplyType = ApiEnums.SupplyType.Heat;
					break;
				default:
					return supplyTypeList;
			}
			// The last type of each setting is added here, after any that the case added first.
			supplyTypeList.add(supplyType.toString());
		}
		return supplyTypeList;
	}
	/**
	 * Gives the localized API rejection reason, or the caller's cause text when the code is zero
	 * or cannot be looked up.
	 */
	public static String getTokenRejectionReasonForDisplay(Context context, int rejectReason, String rejectionCause)
	{
		if (rejectReason != 0)
		{
			try
			{
				String englishName = ApiEnums.UtrnRejectionReason.valueOf(rejectReason).name();
				String reason = getDescriptionByEnum(context, ApiEnums.UtrnRejectionReason.class.getSimpleName(), englishName);
				return reason;
			}
			catch (Exception e)
			{
				Timber.e(e);
				return rejectionCause;
			}
		}
		else return rejectionCause;
	}

	/**
	 * Builds display limits for a vend amount parameter, converting stored values into the unit
	 * the user enters.
	 */
	public static AppVendAmountInfoDTO getVendLimits(NumericParamInfoTable in, Double multiplier)
	{
		if (in == null)
		{
			return null;
		}

		AppVendAmountInfoDTO dto = new AppVendAmountInfoDTO();
		// The modifier stays 1 when meter and in/out modes match or the meter mode is
		// NotApplicable. Higher in/out divides by the multiplier and lower multiplies. With
		// multiplier 100 and a stored minimum of 500, higher mode shows 5.
		double modifier = 1;
		if (!Objects.equals(in.getMeterCurrencyMode(), in.getInOutCurrencyMode()))
		{
			if (ApiEnums.CurrencyMode.valueOf(in.getMeterCurrencyMode()) != ApiEnums.CurrencyMode.NotApplicable)
			{
				if (ApiEnums.CurrencyMode.valueOf(in.getInOutCurrencyMode()) == ApiEnums.CurrencyMode.HigherCurrency)
				{
					modifier = 1 / multiplier;
				}
				else if (ApiEnums.CurrencyMode.valueOf(in.getInOutCurrencyMode()) == ApiEnums.CurrencyMode.LowerCurrency)
				{
					modifier = multiplier;
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		// The caption is the parameter name with the unit in brackets when there is one, for
		// example "Amount (INR)".
		sb.append(in.getParameterName());
		if (!isNullOrEmpty(in.getUnit()))
		{
			sb.append(" (").append(in.getUnit()).append(")");
		}
		dto.caption = sb.toString();
		dto.minLimit = in.getMinValue() * modifier;
		dto.maxLimit = in.getMaxValue() * modifier;

		// Ranged parameters get a band table and no single step. Others get one scaled step when
		// set.
		if (in.getIsRangeApplicable())
		{
			// The bands are scaled by the modifier, not the raw multiplier, so they match the min
			// and max above.
			dto.appVendAmountRangeDTOList = getResolutionTable(in, modifier);
		}
		else
		{
			if (in.getResolution() != null)
			{
				dto.resolution = in.getResolution() * modifier;
			}
		}

		return dto;
	}
	/**
	 * Replaces the installer container with the meter list for the given secondary task. Failures
	 * are logged.
	 */
	public static void goToInstallerMeterListFragment(FragmentActivity fragmentActivity, Enums.InstallerSecondaryTask installerSecondaryTask)
	{
		try
		{
			if (fragmentActivity != null)
			{
				FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.installer_container, InstallerMeterListFragment.newInstance(null,installerSecondaryTask));
				fragmentTransaction.commit();
			}
		}
		catch (Exception e)
		{
			Timber.e(e);
		}
	}
	/**
	 * Hides the soft keyboard for the focused view. It does nothing for non-Activity contexts or
	 * when nothing has focus.
	 */
	public static void hideKeyBoard(Context context)
	{
		try
		{
			if (context instanceof Activity)
			{
				//hide keyboard
				if (((Activity)context).getCurrentFocus() != null)
				{
					InputMethodManager inputManager = ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE));
					View focus = ((Activity)context).getCurrentFocus();
					if (focus != null)
						Objects.requireNonNull(inputManager).hideSoftInputFromWindow(Objects.requireNonNull(focus).getWindowToken(), 0);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Checks whether a service with the given class name is among the running services. A null
	 * context gives false.
	 */
	public static boolean isBeaconServiceRunning(Class<?> serviceClass, Context context)
	{
		boolean isRunning = false;
		
		if (context != null)
		{
			// On newer Android versions getRunningServices lists only the caller's own services,
			// which still covers MeterAlertService.
			ActivityManager manager = ((ActivityManager)Objects.requireNonNull(context.getSystemService(Context.ACTIVITY_SERVICE)));
			if (Objects.requireNonNull(manager).getRunningServices(Integer.MAX_VALUE) != null)
			{
				for (ActivityManager.RunningServiceInfo service : Objects.requireNonNull(manager).getRunningServices(Integer.MAX_VALUE))
				{
					if (service != null && service.service != null && serviceClass.getName().equals(service.service.getClassName()))
					{
						isRunning = true;
						break;
					}
				}
			}
		}
		
		Timber.tag("isBeaconServiceRunning?").v("%s", isRunning);
		
		return isRunning;
	}
	/**
	 * Whitespace-only text counts as empty, so "  " gives true, as do null and "".
	 */
	public static boolean isNullOrEmpty(String text)
	{
		return text == null || text.isEmpty() || text.trim().isEmpty();
	}
	
	/**
	 * True only for the two duplicate-transaction reasons and the duplicate-or-already-processed
	 * reason.
	 */
	public static boolean isTokenRejectedDueToDuplicateToken(int tokenRejectionReason)
	{
		List<Integer> utrnRejectionReasons = new ArrayList<>(Arrays.asList(new Integer[]
			{
				ApiEnums.UtrnRejectionReason.Duplicate_Enggineering_Transaction.getValue(),
				ApiEnums.UtrnRejectionReason.Duplicate_Non_Enggineering_Transaction.getValue(),
				ApiEnums.UtrnRejectionReason.Duplicate_OR_Already_Processed.getValue()
			}));
		return utrnRejectionReasons.contains(tokenRejectionReason);
	}
	
	/**
	 * Gives the letter followed by str from indexToModify onward. When that index is at or past
	 * the end, only the letter is returned.
	 */
	private static String modifyString(char ch, String str, int indexToModify)
	{
		return (indexToModify < str.length()) ? ch + str.substring(indexToModify) : String.valueOf(ch);
	}
	/**
	 * Removes a meter from alert monitoring by stopping MeterAlertService and starting it again
	 * two seconds later.
	 */
	public static void removeMeterFromBeaconService(final Context context, String meterNumber)
	{
		if (!Shared.isNullOrEmpty(meterNumber))
		{
			if (Shared.isBeaconServiceRunning(MeterAlertService.class, context))
			{
				if (MeterAlertService.getMeterNumberList() != null && MeterAlertService.getMeterNumberList().contains(meterNumber))
				{
					try
					{
						// The restart is queued before the stop, and isServiceStoppedIntentionally
						// is set before stopService. The restart rebuilds the list from consumers
						// whose alert flag is set, not from the current list. Handler() uses the
						// calling thread's looper, so that thread needs one.
						if (beaconServiceIntent != null)
						{
							new Handler().postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									Shared.startBeaconService(context);
								}
							}
								, 2000);
							
							MeterAlertService.isServiceStoppedIntentionally = true;
							context.stopService(beaconServiceIntent);
						}
					}
					catch (Exception ex)
					{
						Timber.e(ex);
					}
				}
				else
				{
					// A meter that is not in the list, or a service that is not running, only
					// logs.
					Timber.v("%s is not in the beacon service list", meterNumber);
				}
			}
			else
			{
				Timber.v("Beacon service is not running");
			}
		}
	}
	/**
	 * Keeps the text only for "incorrect" or "duplicate" as the whole text, in any case, or text
	 * containing "wrong tar" or "credit hi". Anything else gives an empty string, which
	 * computeReasonCode treats as not found.
	 */
	private static String returnReasonStringFromBufferValue(String v)
	{
		String strResult = "";
		try
		{
			String lower = v.toLowerCase();
			if (lower.equalsIgnoreCase("incorrect") || lower.contains("wrong tar") || lower.equalsIgnoreCase("duplicate") || lower.contains("credit hi"))
			{
				strResult = v;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return strResult;
	}
	/**
	 * Reads the balance from account-info JSON and stores it for the current user type. It returns
	 * the raw balance text, or empty when missing or on error.
	 */
	private static String saveAccountBalance(String accountBalance, Enums.AppUserType appUserType, long appRegistrationId, String meterNo)
	{
		try
		{
			String result = "";
			if (accountBalance != null && !accountBalance.isEmpty())
			{
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter()).create();
				MeterDataAccountInformation meterDataAccountInformation = gson.fromJson(accountBalance, new TypeToken<MeterDataAccountInformation>()
				{
				}.getType());
				if (meterDataAccountInformation != null && meterDataAccountInformation.getAccount_balance() != null)
				{
					ConsumerInfoTable consumerInfoTable;
					Encryption en;
					// Consumers get balance and update time encrypted into the active consumer
					// row. Installers pass balance and currency to AppController with the active
					// and target registration ids.
					switch (appUserType)
					{
						case OfflineConsumer:
						case RegisteredConsumer:
						case SecondaryConsumer:
							
							consumerInfoTable = DBHelper.GetDBConsumerModel(DBHelper.GetActiveAppRegistrationID());
							en = new Encryption();
							result = meterDataAccountInformation.getAccount_balance();
							consumerInfoTable.setAccountBalance(en.encrypt(result));
							consumerInfoTable.setAccountBalanceUpdatedOn(en.encrypt(Utils.getCurrentDate()));
							DBHelper.UpdateConsumerInfoTable(consumerInfoTable);
							break;
						case Installer:
							
							result = meterDataAccountInformation.getAccount_balance();
							String currency = meterDataAccountInformation.getAccount_currency();
							AppController.InstallerSaveAccountBalance(AppController.GetActiveAppRegistrationID(), appRegistrationId, meterNo, result, currency);
							break;
					}
				}
			}
			return result;
		}
		catch (Exception ex)
		{
			Timber.e(ex, "BLE Executor SaveAccountBalance");
			return "";
		}
	}
	/**
	 * Stores a push notification as unread for the given registration and meter. Messages of one
	 * character or fewer are ignored.
	 */
	public static void saveDataPartOfPushNotification(String title, String message, Date timeStamp, long appRegId, String meterNumber)
	{
		if (message != null && message.length() > 1)
		{
			NotificationTable appNotificationInfo = new NotificationTable();

			Timber.v("Title : %s", title);
			Timber.v("Message : %s", message);
			Timber.v("Meter : %s", meterNumber);

			appNotificationInfo.setAppRegistrationID(appRegId);
			appNotificationInfo.setTitle(title);
			appNotificationInfo.setMessage(message);
			appNotificationInfo.setTimestamp(timeStamp);
			appNotificationInfo.setMarkAsRead(false);
			appNotificationInfo.setMeterNumber(meterNumber);

			DBHelper.InsertNotification(appNotificationInfo);
		}
	}
	
	
	
	
	/**
	 * Saves each non-blank section of a meter read into one reading row, and returns the balance
	 * taken from account info, or an empty string.
	 */
	public static String saveIHDData(IHDMasterMeterData ihdMasterMeterData, long appRegistrationId, Enums.AppUserType appUserType, long appRegistrationIdForInstaller,String meterNumber)
	{
		String accountBalance = "";
		if (ihdMasterMeterData != null)
		{
			// One timestamp is shared by every section saved in this call.
			String timeStamp = Utils.getCurrentDate();
			IHDMeterReadingTable ihdMeterReadingTable = new IHDMeterReadingTable();
			ihdMeterReadingTable.setAppRegistrationId(appRegistrationId);
			// The row is written only if at least one section had content, so an empty read leaves
			// the stored reading untouched.
			boolean newDataFound = false;
			if (!isNullOrEmpty(ihdMasterMeterData.GeneralInfo))
			{
				ihdMeterReadingTable.setGeneralInfo(ihdMasterMeterData.GeneralInfo);
				ihdMeterReadingTable.setGeneralInfoTimestamp(timeStamp);
				// General info also refreshes the meter's events. Account info also stores the
				// balance, and meter-generated tokens also store readings and refund codes.
				saveMeterEvents(ihdMasterMeterData.GeneralInfo);
				newDataFound = true;
			}
			if (!isNullOrEmpty(ihdMasterMeterData.ElectricalInfo))
			{
				ihdMeterReadingTable.setElectricalInfo(ihdMasterMeterData.ElectricalInfo);
				ihdMeterReadingTable.setElectricalInfoTimestamp(timeStamp);
				newDataFound = true;
			}
			if (!isNullOrEmpty(ihdMasterMeterData.AccountInfo))
			{
				ihdMeterReadingTable.setAccountInfo(ihdMasterMeterData.AccountInfo);
				ihdMeterReadingTable.setAccountInfoTimestamp(timeStamp);
				accountBalance = saveAccountBalance(ihdMasterMeterData.AccountInfo, appUserType, appRegistrationIdForInstaller,meterNumber);
				newDataFound = true;
			}
			if (!isNullOrEmpty(ihdMasterMeterData.UTRNHistoryInfo))
			{
				ihdMeterReadingTable.setUTRNHistory(ihdMasterMeterData.UTRNHistoryInfo);
				ihdMeterReadingTable.setUTRNHistoryTimestamp(timeStamp);
				newDataFound = true;
			}
			if (!isNullOrEmpty(ihdMasterMeterData.SwitchInfo))
			{
				ihdMeterReadingTable.setSupplySwitchInfo(ihdMasterMeterData.SwitchInfo);
				ihdMeterReadingTable.setSupplySwitchInfoTimestamp(timeStamp);
				newDataFound = true;
			}
			if (!isNullOrEmpty(ihdMasterMeterData.MeterGeneratedUTRNInfo))
			{
				ihdMeterReadingTable.setMeterGeneratedUTRN(ihdMasterMeterData.MeterGeneratedUTRNInfo);
				ihdMeterReadingTable.setMeterGeneratedUTRNTimestamp(timeStamp);
				saveMeterGeneratedReading(ihdMasterMeterData.MeterGeneratedUTRNInfo, appUserType, appRegistrationIdForInstaller,meterNumber);
				newDataFound = true;
			}
			if (!isNullOrEmpty(ihdMasterMeterData.HANInfo))
			{
				ihdMeterReadingTable.setHANDiagnosticInfo(ihdMasterMeterData.HANInfo);
				ihdMeterReadingTable.setHANDiagnosticInfoTimestamp(timeStamp);
				newDataFound = true;
			}
			if (!isNullOrEmpty(ihdMasterMeterData.AccountingEnergyConsumptionInfo))
			{
				ihdMeterReadingTable.setConsumptionInfo(ihdMasterMeterData.AccountingEnergyConsumptionInfo);
				ihdMeterReadingTable.setConsumptionInfoTimestamp(timeStamp);
				newDataFound = true;
			}
			if (!isNullOrEmpty(ihdMasterMeterData.CostOfConsumptionInfo))
			{
				ihdMeterReadingTable.setCostInfo(ihdMasterMeterData.CostOfConsumptionInfo);
				ihdMeterReadingTable.setCostInfoTimestamp(timeStamp);
				newDataFound = true;
			}
			// Balance, debt and the sections after them are stored without timestamps.
			if (!isNullOrEmpty(ihdMasterMeterData.AccountBalance))
			{
				ihdMeterReadingTable.setAccountBalance(ihdMasterMeterData.AccountBalance);
				newDataFound = true;
			}
			if (!isNullOrEmpty(ihdMasterMeterData.OutstandingDebt))
			{
				ihdMeterReadingTable.setOutstandingDebt(ihdMasterMeterData.OutstandingDebt);
				newDataFound = true;
			}
			if (!isNullOrEmpty(ihdMasterMeterData.CounterInformation))
			{
				ihdMeterReadingTable.setCounterInformation(ihdMasterMeterData.CounterInformation);
				newDataFound = true;
			}
			if (!isNullOrEmpty(ihdMasterMeterData.AuxiliaryAccountingEnergyConsumptionData))
			{
				ihdMeterReadingTable.setAuxiliaryAccountingEnergyConsumptionData(ihdMasterMeterData.AuxiliaryAccountingEnergyConsumptionData);
				newDataFound = true;
			}
			if (!isNullOrEmpty(ihdMasterMeterData.AuxiliaryCostOfConsumptionInformation))
			{
				ihdMeterReadingTable.setAuxiliaryCostOfConsumptionInformation(ihdMasterMeterData.AuxiliaryCostOfConsumptionInformation);
				newDataFound = true;
			}
			if (!isNullOrEmpty(ihdMasterMeterData.ConsumerLoadLimitConfiguration))
			{
				ihdMeterReadingTable.setConsumerLoadLimitConfiguration(ihdMasterMeterData.ConsumerLoadLimitConfiguration);
				newDataFound = true;
			}
			if (newDataFound)
			{
				AppController.InsertUpdateIHDMeterReadings(ihdMeterReadingTable);
			}
		}
		
		return accountBalance;
	}
	
	/**
	 * Parses general info and stores the meter's events, or clears them when the event list is
	 * empty.
	 */
	private static void saveMeterEvents(String generalInfo)
	{
		try
		{
			if (generalInfo != null && !generalInfo.isEmpty())
			{
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter()).create();
				MeterDataGeneralInformation meterDataGeneralInformation = gson.fromJson(generalInfo, new TypeToken<MeterDataGeneralInformation>()
				{
				}.getType());
				Timber.v("Meter data General Information in Meter Events :%s", generalInfo);
				if (meterDataGeneralInformation != null)
				{
					// A non-empty list is written with counter 0. An empty or missing list clears
					// the stored events for that meter serial.
					if (meterDataGeneralInformation.getEventList() != null && meterDataGeneralInformation.getEventList().size() > 0)
					{
						AppController.InsertUpdateMeterEventRecord(meterDataGeneralInformation.getMeter_sr_no(), 0, meterDataGeneralInformation.getEventList(), Utils.getDate(), false);
					}
					else
					{
						AppController.ClearEvents(meterDataGeneralInformation.getMeter_sr_no());
					}
				}
			}
		}
		catch (Exception ex)
		{
			Timber.e(ex, "BLE Executor SaveMeterEvents");
		}
	}
	
	/**
	 * Stores billing, settlement and refund codes read from the meter, as a consumer reading or an
	 * installer reading by user type.
	 */
	private static void saveMeterGeneratedReading(String meterGeneratedUTRNInfo, Enums.AppUserType appUserType, long appRegId, String meterNumber)
	{
		try
		{
			if (meterGeneratedUTRNInfo != null && !meterGeneratedUTRNInfo.isEmpty())
			{
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter()).create();
				MeterDataMeterGeneratedUtrn utrn = gson.fromJson(meterGeneratedUTRNInfo, new TypeToken<MeterDataMeterGeneratedUtrn>()
				{
				}.getType());
				if (utrn != null)
				{
					switch (appUserType)
					{
						case OfflineConsumer:
						case RegisteredConsumer:
						case SecondaryConsumer:
							//Save Consumer Reading
							if (!isNullOrEmpty(utrn.getAuthenticated_billing_utrn()) || !isNullOrEmpty(utrn.getSettlement_utrn()) || !isNullOrEmpty(utrn.getRefund_utrn()))
							{
								AppController.SaveMeterReadInformation(meterNumber, utrn.getAuthenticated_billing_utrn(), utrn.getRefund_utrn(), utrn.getSettlement_utrn(), Enums.MeterReadingType.Delta);
							}
							if (!isNullOrEmpty(utrn.getRefund_utrn()))
							{
								RefundTokenInfoTable refundTokenInfoTable = new RefundTokenInfoTable();
								refundTokenInfoTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
								refundTokenInfoTable.setLocalId(appRegId);
								refundTokenInfoTable.setMeterNo(meterNumber);
								refundTokenInfoTable.setToken(utrn.getRefund_utrn());
								refundTokenInfoTable.setIsRefundProcessed(false);
								refundTokenInfoTable.setLastUpdatedOn(DateUtil.getCurrentDate());
								// Supply type is always Electricity on these refund rows.
								refundTokenInfoTable.setSupplyType(ApiEnums.SupplyType.Electricity.getValue());
								AppController.InsertUpdateRefundTokenInfo(refundTokenInfoTable);
							}
							break;
						case Installer:
							if (!isNullOrEmpty(utrn.getAuthenticated_billing_utrn()) || !isNullOrEmpty(utrn.getSettlement_utrn()) || !isNullOrEmpty(utrn.getRefund_utrn()))
							{
								// The installer reading gets only the codes present. A refund code
								// also makes an unprocessed refund row, just as for consumers.
								InstallerMeterReadingTable installerMeterReadingTable = new InstallerMeterReadingTable();
								
								if (!isNullOrEmpty(utrn.getAuthenticated_billing_utrn()))
								{
									installerMeterReadingTable.setABCToken(utrn.getAuthenticated_billing_utrn());
								}
								
								if (!isNullOrEmpty(utrn.getSettlement_utrn()))
								{
									installerMeterReadingTable.setSettlementToken(utrn.getSettlement_utrn());
								}
								
								if (!isNullOrEmpty(utrn.getRefund_utrn()))
								{
									installerMeterReadingTable.setRefundToken(utrn.getRefund_utrn());

									RefundTokenInfoTable refundTokenInfoTable = new RefundTokenInfoTable();
									refundTokenInfoTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
									refundTokenInfoTable.setLocalId(appRegId);
									refundTokenInfoTable.setMeterNo(meterNumber);
									refundTokenInfoTable.setToken(utrn.getRefund_utrn());
									refundTokenInfoTable.setIsRefundProcessed(false);
									refundTokenInfoTable.setLastUpdatedOn(DateUtil.getCurrentDate());
									refundTokenInfoTable.setSupplyType(ApiEnums.SupplyType.Electricity.getValue());
									AppController.InsertUpdateRefundTokenInfo(refundTokenInfoTable);
								}
								
								installerMeterReadingTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
								installerMeterReadingTable.setLocalId(appRegId);
								installerMeterReadingTable.setMeterSerialNumber(meterNumber);
								// The row is stamped as a delta reading for the current month in
								// MMM-yyyy form. Reason and sync status are both NotSync, so it
								// waits for upload.
								installerMeterReadingTable.setReadingType(Enums.MeterReadingType.Delta.toString());
								installerMeterReadingTable.setMonth(Utils.formatDateTime(new Date(), "MMM-yyyy"));
								installerMeterReadingTable.setReadingDate(Utils.getCurrentDate());
								installerMeterReadingTable.setReason(Enums.SyncStatus.NotSync.toString());
								installerMeterReadingTable.setSyncStatus(Enums.SyncStatus.NotSync.toString());
								AppController.InsertUpdateInstallerMeterReadInformation(installerMeterReadingTable);
							}
							break;
					}
				}
			}
		}
		catch (Exception ex)
		{
			Timber.e(ex, "BLE Executor SaveMeterReading");
		}
	}
	/**
	 * Turns all shared UI output on or off. Toasts always follow the same setting.
	 */
	public static void setGUI(boolean isGUI)
	{
		Shared.isGUI = isGUI;
		isShowToast = Shared.isGUI;
	}
	
	/**
	 * Shows a plain message with one OK button and no action.
	 */
	public static void showAlertDialog(Context context, String message)
	{
		showAlertDialog(context, message, null);
	}
	
	/**
	 * Shows a non-cancelable message with OK that runs the optional callback.
	 */
	public static void showAlertDialog(final Context context, String message, @Nullable final Runnable positiveCallback)
	{
		showAlertDialog(context, message, null, null, false, false, positiveCallback, null, false, null);
	}
	
	/**
	 * Shows a message with chosen button texts and actions, without a neutral button.
	 */
	public static void showAlertDialog(final Context context, String message, @Nullable String positiveButtonText, @Nullable String negativeButtonText, final boolean showNegativeButton, final boolean cancelable, @Nullable final Runnable positiveCallback, @Nullable final Runnable negativeCallback)
	{
		showAlertDialog(context, message, positiveButtonText, negativeButtonText, showNegativeButton, cancelable, positiveCallback, negativeCallback, false, null);
	}
	
	/**
	 * Shows the shared alert on the UI thread, replacing any open one. It does nothing while GUI
	 * output is off, for non-Activity contexts, or when the activity is finishing.
	 */
	public static void showAlertDialog(final Context context, String message, @Nullable String positiveButtonText, @Nullable String negativeButtonText, final boolean showNegativeButton, final boolean cancelable, @Nullable final Runnable positiveCallback, @Nullable final Runnable negativeCallback, final boolean showNeutralButton, String neutralButtonText)
	{
		try
		{
			// if not need to display GUI
			if (!isGUI)
				return;
			else if (context instanceof Activity)
			{
				final Activity activity = (Activity)context;
				if (!activity.isFinishing())
				{
					// When Utils.isPackageZalbeRel is true, the custom layout ignores the button
					// texts, showNegativeButton and cancelable. Close runs negativeCallback, and
					// OK runs positiveCallback.
					if (Utils.isPackageZalbeRel(context))
					{
						activity.runOnUiThread(() -> {
							try
							{
								// The neutral label defaults to Cancel when none is given.
								String neutralText = Utils.nullToReplaceString(neutralButtonText, context.getString(R.string.cancel));

								// check if dialog is visible
								if (Shared.alertDialog != null)
								{
									// Any alert still tracked is closed first, so at most one is
									// tracked at a time.
									alertDialog.dismiss();
									alertDialog = null;
								}

								if (alertDialogBuilder != null)
								{
									alertDialogBuilder = null;
								}

								alertDialogBuilder = new AlertDialog.Builder(context);
								View view = ((Activity)context).getLayoutInflater().inflate(R.layout.layout_dialog_box, null);
								alertDialogBuilder.setView(view);
								((TextView)view.findViewById(R.id.dialog_msg)).setText(message);

								view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Close and OK dismiss through the shared field, so they
										// act on whichever alert that field holds when clicked.
										Shared.alertDialog.dismiss();
										if (negativeCallback != null)
											negativeCallback.run();
									}
								});

								view.findViewById(R.id.telrarex_dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Shared.alertDialog.dismiss();

										if (positiveCallback != null)
											positiveCallback.run();
									}
								});
								
								if (showNeutralButton)
								{
									alertDialogBuilder.setNeutralButton(neutralText, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id)
										{
											dialog.cancel();
										}
									});
								}
								alertDialog = alertDialogBuilder.create();
								// A transparent window background lets the custom layout's own
								// shape show.
								alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

								alertDialog.show();
								
								// keep button text case
								try
								{
									alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
									if (showNegativeButton)
									{
										alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
									}
									if (showNeutralButton)
									{
										alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
									}
								}
								catch (Exception e)
								{
									// ignore
								}
								
								// dis-miss the progress bar
								Shared.dismissProgressMessage(context);

								Timber.tag("Progress/Alert").v(message);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						});
					}
					else
					{
						activity.runOnUiThread(() -> {
							try
							{
								// get the button text
								String positiveText = Utils.nullToReplaceString(positiveButtonText, context.getString(R.string.ok));
								// Missing texts default to OK, Cancel and Cancel.
								String negativeText = Utils.nullToReplaceString(negativeButtonText, context.getString(R.string.cancel));

								String neutralText = Utils.nullToReplaceString(neutralButtonText, context.getString(R.string.cancel));

								// check if dialog is visible
								if (alertDialog != null)
								{
									alertDialog.dismiss();
									alertDialog = null;
								}

								if (alertDialogBuilder != null)
								{
									alertDialogBuilder = null;
								}

								alertDialogBuilder = new AlertDialog.Builder(context);
								alertDialogBuilder.setMessage(message);
								alertDialogBuilder.setCancelable(cancelable);

								// Positive closes the dialog and then runs its callback. Negative
								// exists only when showNegativeButton is set, and neutral only
								// closes.
								alertDialogBuilder.setPositiveButton(positiveText, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										dialog.cancel();

										if (positiveCallback != null)
											positiveCallback.run();
									}
								});

								if (showNegativeButton)
								{
									alertDialogBuilder.setNegativeButton(negativeText, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id)
										{
											dialog.cancel();

											if (negativeCallback != null)
												negativeCallback.run();
										}
									});
								}

								if (showNeutralButton)
								{
									alertDialogBuilder.setNeutralButton(neutralText, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id)
										{
											dialog.cancel();
										}
									});
								}

								alertDialog = alertDialogBuilder.create();
								// After showing, the spinner is closed below so the alert is not
								// covered.
								alertDialog.show();

								// keep button text case
								try
								{
									alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
									if (showNegativeButton)
									{
										alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
									}
									if (showNeutralButton)
									{
										alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
									}
								}
								catch (Exception e)
								{
									// ignore
								}

								// dis-miss the progress bar
								Shared.dismissProgressMessage(context);

								Timber.tag("Progress/Alert").v(message);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						});
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the user to connect a device. The second button opens the connect-device screen of the
	 * current dashboard, and OK does nothing.
	 */
	public static void showAlertDialogWithConnectDevice(final Context context, final long appRegistrationId)
	{
		showAlertDialog(context, context.getString(R.string.connectFreedom), context.getString(R.string.ok), context.getString(R.string.title_connect_device), true, false, new Runnable()
		{
			@Override
			public void run()
			{
				//ok
			}
		}, new Runnable()
		{
			@Override
			public void run()
			{
				// The context must be the dashboard activity for the current user type, or the
				// cast throws when the button is pressed.
				switch (BaseSessionActivity.getAppUserType())
				{
					case OfflineConsumer:
						OfflineConsumerDashboardActivity.showConnectDeviceFragment(((OfflineConsumerDashboardActivity)context).getSupportFragmentManager());
						break;
					case SecondaryConsumer:
					case RegisteredConsumer:
						OnlineConsumerDashboardActivity.showConnectDeviceFragment(((OnlineConsumerDashboardActivity)context).getSupportFragmentManager());
						break;
					case Installer:
						InstallerDashboardActivity.showConnectDeviceFragment(((InstallerDashboardActivity)context).getSupportFragmentManager(), appRegistrationId);
						break;
				}
			}
		});
	}
	
	/**
	 * Shows a non-cancelable spinner with a message and no buttons.
	 */
	public static void showProgressMessage(final Context context, String message)
	{
		showProgressMessage(context, message, null);
	}
	
	private static void showProgressMessage(final Context context, final String message, @Nullable final Runnable cancelCallback)
	{
		showProgressMessage(context, message, cancelCallback, false);
	}
	
	private static void showProgressMessage(final Context context, final String message, @Nullable final Runnable cancelCallback, final boolean showOnLowerEnd)
	{
		showProgressMessage(context, message, null, null, false, cancelCallback, null, showOnLowerEnd);
	}
	
	/**
	 * Shows the shared spinner on the UI thread, replacing any open one, with optional buttons and
	 * placement.
	 */
	public static void showProgressMessage(final Context context, final String message, @Nullable String positiveButtonText, @Nullable String negativeButtonText, final boolean cancelable, @Nullable final Runnable positiveCallback, @Nullable final Runnable cancelCallback, final boolean showOnLowerEnd)
	{
		try
		{
			// if not need to display GUI
			if (!isGUI)
				return;
			else if (context instanceof Activity)
			{
				final Activity activity = (Activity)context;
				if (!activity.isFinishing())
				{
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// check exist dialog
								if (mProgressDlg != null)
								{
									// The previous spinner is closed and dropped, so only one
									// spinner exists at a time.
									mProgressDlg.dismiss();
									mProgressDlg = null;
								}
								
								// create new progress dialog
								mProgressDlg = new ProgressDialog(context);
								mProgressDlg.setCancelable(cancelable);
								
								mProgressDlg.setMessage(message);
								
								// set cancel button callback
								_cancelCallback = cancelCallback;
								
								// set add button to progress bar
								if (!Utils.nullToReplaceString(positiveButtonText).isEmpty())
								{
									// Buttons are added only for non-empty texts. Null texts count
									// as empty.
									mProgressDlg.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonText, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											if (positiveCallback != null)
												positiveCallback.run();
										}
									});
								}
								
								if (!Utils.nullToReplaceString(negativeButtonText).isEmpty())
								{
									// set cancel button for progress bar
									mProgressDlg.setButton(AlertDialog.BUTTON_NEGATIVE, negativeButtonText, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											// The negative button reads the static cancel action
											// at click time.
											if (_cancelCallback != null)
												_cancelCallback.run();
										}
									});
								}
								
								Timber.tag("Progress/Alert").v(message);
								
								// show the progress
								mProgressDlg.show();
								
								// keep button text case
								try
								{
									mProgressDlg.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
								}
								catch (Exception e)
								{
									// ignore
								}
								
								// Any open alert is closed after the spinner appears, so a new
								// spinner hides the current alert.
								if (alertDialog != null)
								{
									alertDialog.dismiss();
									alertDialog = null;
								}
								
								if (message.isEmpty())
								{
									// An empty message gives a bare spinner on a transparent
									// background. The message must not be null, because isEmpty is
									// called on it.
									Objects.requireNonNull(mProgressDlg.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								}
								
								// show the progress bar at the bottom of the screen
								if (showOnLowerEnd)
								{
									Objects.requireNonNull(mProgressDlg.getWindow()).setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
								}
								
								// commissioning progress is shown near the bottom, slightly raised
								if (message.contains("Commissioning is in process. Please wait"))
								{
									// show
									Window window = mProgressDlg.getWindow();
									// The commissioning message is matched by its text, so
									// changing that text elsewhere stops this placement. It sits
									// at the bottom, raised by 140 pixels.
									WindowManager.LayoutParams wlp = window.getAttributes();
									
									wlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
									wlp.y = 140;
									window.setAttributes(wlp);
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows a spinner with no buttons and chosen cancelability.
	 */
	public static void showProgressMessage(final Context context, String message, boolean cancelable)
	{
		showProgressMessage(context, message, null, null, cancelable, null, null, false);
	}

	/**
	 * Shows a short toast on the UI thread. It needs GUI output and toasts on, and an Activity
	 * that is not finishing.
	 */
	public static void showToastMsg(final Context context, final String message)
	{
		try
		{
			// if not need to display Toast
			if (!isGUI || !isShowToast)
				return;
			else if (context instanceof Activity)
			{
				final Activity activity = (Activity)context;
				if (!activity.isFinishing())
				{
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								Timber.tag("Toast").v(message);
								Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts MeterAlertService with the decrypted meter numbers of registered consumers whose
	 * alert flag is set.
	 */
	private static void startBeaconService(Context context)
	{
		List<ConsumerInfoTable> consumerList = AppController.GetRegisteredConsumerList();
		if(consumerList != null && consumerList.size() > 0)
		{
			Encryption encryption = new Encryption();
			List<String> meterNumberList = new ArrayList<>();
			for(ConsumerInfoTable item : consumerList)
			{
				if(item.getRunAlertService())
				{
					meterNumberList.add(encryption.decrypt(item.getMeterNo()));
				}
			}
			
			// With no consumers or no meter flagged, no service starts. A running service is left
			// alone, and its list is not refreshed.
			if (meterNumberList.size() > 0)
			{
				try
				{
					if (!isBeaconServiceRunning(MeterAlertService.class, context))
					{
						// The service object is built with the meter list, and only its class is
						// used for the intent. The intent is kept for
						// removeMeterFromBeaconService.
						MeterAlertService meterAlertService = new MeterAlertService(context, meterNumberList);
						beaconServiceIntent = new Intent(context, meterAlertService.getClass());

						// From API 26 it starts as a foreground service, which must then call
						// startForeground promptly.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
						{
							Timber.v("Beacon service - shared - foreground service");
							context.startForegroundService(beaconServiceIntent);
						}
						else
						{
							Timber.v("Beacon service - shared - background service");
							context.startService(beaconServiceIntent);
						}
					}
					else
					{
						Timber.v("Beacon service is running");
					}
				}
				catch (Exception ex)
				{
					Timber.e(ex);
					Shared.showToastMsg(context, "Unable to start alert service");
				}
			}
			else
			{
				Timber.v("No meter(s) set to receive alerts");
			}
		}
		
	}
	/**
	 * Uploads each unsynced billing reading for a consumer registration. It does nothing offline.
	 */
	public static void syncConsumerABCReadingToServer(long appRegId, Activity activity)
	{
		try
		{
			if (Utils.isNetworkAvailable(activity))
			{
				// A logged-in consumer session for appRegId is required. Its service point, supply
				// type and phone number are used in every request.
				ConsumerAppDTO appDTO = BaseSessionActivity.getLoggedInUserInfo().getSpecificConsumerSession(appRegId);
				List<MeterReadingTable> tableList = AppController.GetUnSyncedMeterReadings(appRegId);
				if (tableList != null && tableList.size() > 0)
				{
					Timber.v("%s un-synced ABC transaction(s) found", tableList.size());
					
					// One SyncABC call per unsynced reading, each with a fixed remark.
					for (final MeterReadingTable item : tableList)
					{
						ABCCodeMobileAppRequest request = new ABCCodeMobileAppRequest();
						request.ServicePointNo = appDTO.servicePointNumber;
						request.SupplyType = ApiEnums.SupplyType.valueOf(appDTO.supplyType);
						request.UtrnCode = item.getABCToken();
						request.Remarks = "Auto-synced from consumer app";

						request.setAppRegistrationID(appRegId);
						request.setPhoneNo(appDTO.phoneNo);
						
						AppController.SyncABC(activity, appDTO.appUserType, item, null, request, null, null, true);
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	// Serializes byte arrays as Base64 strings instead of number arrays
	static class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]>
	{
		/**
		 * Decodes with NO_WRAP, so the JSON string must hold Base64 without line breaks.
		 */
		public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
		{
			return android.util.Base64.decode(json.getAsString(), android.util.Base64.NO_WRAP);
		}
		
		public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context)
		{
			// Encodes with NO_WRAP, so the string has no line breaks.
			return new JsonPrimitive(android.util.Base64.encodeToString(src, android.util.Base64.NO_WRAP));
		}
	}
}
