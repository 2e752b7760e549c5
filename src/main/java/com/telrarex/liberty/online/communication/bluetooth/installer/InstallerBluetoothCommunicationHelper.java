package com.telrarex.liberty.online.communication.bluetooth.installer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.telrarex.liberty.online.R;
import com.telrarex.liberty.online.SumoProgram;
import com.telrarex.liberty.online.activity.BaseSessionActivity;
import com.telrarex.liberty.online.appDTO.FreedomTokenResponseCallback;
import com.telrarex.liberty.online.appDTO.InstallerAppDTO;
import com.telrarex.liberty.online.callbacks.IAnonymousCallback;
import com.telrarex.liberty.online.common.Constants;
import com.telrarex.liberty.online.common.DBHelper;
import com.telrarex.liberty.online.common.Enums;
import com.telrarex.liberty.online.common.FileOperation;
import com.telrarex.liberty.online.common.Shared;
import com.telrarex.liberty.online.communication.bluetooth.CommunicationInfo;
import com.telrarex.liberty.online.communication.bluetooth.JSFProtocol;
import com.telrarex.liberty.online.communication.bluetooth.PacketInfo;
import com.telrarex.liberty.online.communication.bluetooth.ProcessMeterData;
import com.telrarex.liberty.online.communication.bluetooth.consumer.LegacyMeterCommunication;
import com.telrarex.liberty.online.controller.AppController;
import com.telrarex.liberty.online.fragments.installer.InstallerEnterTokenFragment;
import com.telrarex.liberty.online.utils.Utils;
import com.telrarex.liberty.online.webAPI.enums.ApiEnums;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.telrarex.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;
import com.telrarex.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTable;
import com.telrarex.sahajdatabase.DBModel.RechargeInfoTableDao;
import com.telrarex.sahajdatabase.DBModel.ReissueTokenInfoTable;
import com.telrarex.sahajdatabase.DBModel.TokenRejectionReasonTable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import timber.log.Timber;

/**
 * Most connection state is kept in instance fields, but the adapter, socket, device, reason code
 * and part index are static, so all instances share them.
 */
public class InstallerBluetoothCommunicationHelper {

	/**
	 * Static, so the static helpers disableChannel and doCommonOnBluetooth use the same adapter;
	 * makeConnection reassigns it from BluetoothAdapter.getDefaultAdapter on every call.
	 */
	private static BluetoothAdapter bluetoothAdapter;
	/**
	 * The one RFCOMM socket every read and write goes through. connectDevice replaces it, and it
	 * is closed on failure paths and by disconnectFreedom.
	 */
	private static BluetoothSocket bluetoothSocket;
	/**
	 * Created fresh in makeConnection and reused by every later step. Many paths call dismiss on
	 * it without a null check, so makeConnection must run before anything else.
	 */
	public ProgressDialog mProgressDlg;

	private final static String TAG = "Common : ";
	/**
	 * Matches a payload made only of '0' characters, such as "0000000000". ABC codes and serial
	 * numbers that match it are treated as absent.
	 */
	private final static String allZerosRegex = "[0]+";
	/**
	 * E5ReasonString holds the text of the last meter rejection and is cleared after each
	 * rejection is reported. meterAccountBalance collects the hex balance payload from the meter.
	 */
	private String		E5ReasonString = "", meterAccountBalance = "";
	private String    bluetoothDeviceAddr = "";
	/**
	 * Rejection code parsed from one hex byte of the reject frame. 255 means the reason arrives as
	 * text in the display packet.
	 */
	private static int          E5ReasonCode;
	/**
	 * True when makeConnection found the adapter off. disconnectFreedom and the failure paths then
	 * turn Bluetooth off again, so the device ends as the user left it.
	 */
	private static boolean appSwitchedOnBluetooth;
	/**
	 * Reader started before each exchange. Its static fields mResponseString, mQueue and
	 * mBrokenPipe are read here to learn what the meter replied.
	 */
	private              LegacyMeterCommunication	meterCommunication;
	private              InstallerMeterReadingTable meterReadingCodeTable;
	private List<InstallerMeterReadingTable> meterReadingCodeDataList;
	/**
	 * Consumer row for localId. It is reloaded at most steps, so DG support and balance changes
	 * are written onto a fresh copy.
	 */
	private              InstallerConsumerInfoTable customerInfoTable;
	private              ReissueTokenInfoTable reissueTable;
	/**
	 * Outcome of the last token exchange. The worker thread sets it, and the result Runnable
	 * posted afterwards reads it.
	 */
	private              Enums.ResultState final_status      = Enums.ResultState.NO_RESULT;
	/**
	 * Transaction of the last accepted single token. When it is above zero, accountBalanceResults
	 * stores the balance it reads against this transaction.
	 */
	private              long        mTransactionId	        = 0;
	private static       BluetoothDevice bluetoothDevice;
	private              FileOperation   readWriteOperation;
	/**
	 * finalCode and DG_FinalCode hold the main and aux ABC results: either a byte-swapped code or
	 * the text "No ABC generated for this month.". abcMonthYear is the current month in MMM-yyyy
	 * form, used to look up the month lists.
	 */
	private              String  DG_FinalCode = "", lineReached = "", ABCCode = "", finalCode = "", abcMonthYear = "", tokenBeingSentAmount = "";
	/**
	 * Counts duplicate-type rejections in a row during a multi-part send. An accepted part resets
	 * it, and reaching 2 ends the transaction.
	 */
	private              int     duplicateRejectedFlag = 0;
	/**
	 * Months, as MMM-yyyy, that already have a stored Main ABC reading; filled in
	 * connectDeviceResult.
	 */
	private       final  ArrayList<String> monthList          = new ArrayList<>();
	/**
	 * Months that already have a stored Aux ABC reading; only filled when the consumer is not
	 * marked NOT_SUPPORTED for DG.
	 */
	private       final  ArrayList<String> DG_monthList       = new ArrayList<>();
	/**
	 * Set when a main or aux ABC read is started or finds a code. In a GetABC task they decide
	 * whether noABCGenerated is reported.
	 */
	private              boolean isMainABCCodeFound, isAuxABCCodeFound;
	private              Enums.ResultState   tokenState = Enums.ResultState.NO_RESULT;
	private              Context globalContext;
	private              int     modeOfSendingToken = -1;
	/**
	 * auxABCSupported becomes true once an aux ABC packet passes its checksum, and it decides DG
	 * support when the consumer's value is still undetermined. isForMain records which ABC read
	 * was started last.
	 */
	private              boolean auxABCSupported = false, isForMain = false;
	/**
	 * Serial read from the meter, or the consumer's stored meter number when initBle is false.
	 * Empty means it could not be read.
	 */
	private              String  meterSerialNo = "";
	/**
	 * Last-connected meter record. getMeterSerialNo writes the serial into it, and the reset path
	 * reads the MAC address from it to reconnect.
	 */
	private MeterConnectionInfoTable          pairConnectInfoTable;
	/**
	 * Installer session loaded in connectDeviceResult. accountBalanceResults takes the currency
	 * multiplier and symbol from it.
	 */
	private InstallerAppDTO installerAppDTO;
	/**
	 * Token most recently handed to a send. After a single token is accepted it is used to find
	 * the recharge row and its amount.
	 */
	private String                            commfailToken;
	/**
	 * Recharge row for a multi-part send: the caller's row for a recharge, or a new row built from
	 * the reissue data. finalStatusUpdate and the completion path persist it.
	 */
	private RechargeInfoTable rechargeInfoTable3;
	/**
	 * Current task. It is compared with Enums.CurrentTask ordinals and also with raw values; 10
	 * marks a balance read that follows an accepted token.
	 */
	private int toDoFlag = 100;

	/**
	 * Local id of the consumer this session serves; used to load the consumer and meter-reading
	 * rows.
	 */
	private long localId;

	/**
	 * Receives the outcome of each step. When it is null, executeFreedomCallback shows prompts
	 * instead.
	 */
	private           IAnonymousCallback<Void, FreedomTokenResponseCallback> freedomCallback;
	/**
	 * When false, disconnectFreedom does nothing, so the link stays open after a step.
	 */
	private           boolean                      isDisconnectFreedom;
	/**
	 * When false, connectDevice opens no new socket, and the serial is taken from the stored
	 * consumer instead of being read from the meter.
	 */
	private           boolean                      initBle;
	private           RechargeInfoTable            rechargeInfoTableItem;

	/**
	 * Parts of a multi-part token after splitAndSendMultipleTokens has split it.
	 */
	private          String[]				multipleToken1;
	/**
	 * Index of the part being sent. It starts at the stored counter so an interrupted send
	 * resumes, and it equals multipleToken1.length once all parts are done.
	 */
	private static   int						tokenArrayIndex1;

	/**
	 * Rejection mapped for the API. When it is null, finalStatusUpdate reports the raw reason text
	 * instead of a localized description.
	 */
	private ApiEnums.UtrnRejectionReason utrnRejectionReason;

	/**
	 * Bitwise CRC-16 with polynomial 0x1021, most significant bit first, over the bytes of a hex
	 * string. It starts from wCRC, so a run of packets can be checked with one running value. Bits
	 * above 15 are not masked inside the loop, but only bit 15 is tested, so the final 0xFFFF mask
	 * gives the same result. Example: data "80" with wCRC 0 gives 0x9188; data "00" with wCRC 0
	 * gives 0.
	 */
	private static int GenerateChecksumCRC16(String data, int wCRC) {
		byte chkBuffer[] = hexStringToByteArray(data);

		for (int i = 0; i < chkBuffer.length; i++) {
			for (int j = 0; j < 8; j++) {
				int bit16 = wCRC >> 15 & 1;
				// The shift by 7 - j takes the bits of each byte from bit 7 down to bit 0.
				int next  = (chkBuffer[i] >> 7 - j & 1) == 1 ? 1 : 0;
				wCRC <<= 1;
				if ((next ^ bit16) != 0)
					wCRC ^= 0x1021;
			}
		}
		return (wCRC = 0xFFFF & wCRC);
	}

	/**
	 * Package-level access to retriveMonthYearFromABCMonth, used when building the month lists.
	 */
	static String toMonthYearFromABCMonth(String month) {
		return retriveMonthYearFromABCMonth(month);
	}

	/**
	 * Runs off the main thread. When initBle is set it opens an RFCOMM socket to bluetoothDevice
	 * with Constants.CONNECTION_UUID and closes it again if connect throws. connectDeviceResult is
	 * posted in every case and detects failure by checking whether the socket is connected. With
	 * initBle false the existing static socket is used as it stands.
	 */
	private void connectDevice(Context context) {
		globalContext = context;
		if (initBle) {
			try {
				bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(Constants.CONNECTION_UUID);
				Timber.v("Connecting device");
				bluetoothSocket.connect();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if (bluetoothSocket != null)
						bluetoothSocket.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		mHandler.post(connectDeviceResult);
	}

	/**
	 * Turns the adapter off if it is on, sleeps one second, then polls isEnabled up to 10001 times
	 * without sleeping before returning. Exceptions are logged and swallowed.
	 */
	private static void disableChannel() {
		/**
		 * Disable the device bluetooth and wait briefly for it to turn off
		 */
		if (bluetoothAdapter != null) {
			try {
				if (bluetoothAdapter.isEnabled()) {
					bluetoothAdapter.disable();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					for (int i = 0; bluetoothAdapter.isEnabled() && i <= 10000; i++) ;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Acts only when isDisconnectFreedom is set. It waits two seconds, sends 55BB0243 (the same
	 * command sendFreedomInTransparentMode sends first), closes the socket's streams and the
	 * socket, and turns Bluetooth off if this session turned it on. Failures are logged and
	 * swallowed, so any path can call it.
	 */
	private void disconnectFreedom() {
		if (isDisconnectFreedom) {
			try {
				Thread.sleep(2000);
				Timber.v("BRING_FREEDOM_OUT_OF_TRANS_MODE");
				LegacyMeterCommunication.sendMessage(bluetoothSocket, "55BB0243");
				InputStream inputStream = bluetoothSocket.getInputStream();
				OutputStream outputStream = bluetoothSocket.getOutputStream();

				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				if (bluetoothSocket != null) {
					bluetoothSocket.close();
				}
				if (appSwitchedOnBluetooth) {
					disableChannel();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns the default adapter on when it is off and sets SumoProgram.AppSwitchedOnBluetooth. It
	 * polls isEnabled up to 10001 times with no sleep, so the adapter may still be starting when
	 * it returns. On a device without an adapter it does nothing.
	 */
	public static void doCommonOnBluetooth() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			if (!bluetoothAdapter.isEnabled()) {

				SumoProgram.AppSwitchedOnBluetooth = true;
				bluetoothAdapter.enable();
				try {
					for (int i = 0; !bluetoothAdapter.isEnabled() && i <= 10000; i++)
						;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reports one step's outcome. result tells the caller whether to continue, message marks the
	 * text as an error, and text is the message itself. With a callback, a false result first sets
	 * isDisconnectFreedom and disconnects, and the flag stays set for the rest of this instance's
	 * steps. Without a callback, non-empty text is shown as an error or success prompt on
	 * globalContext.
	 */
	private void executeFreedomCallback(boolean result, boolean message, String text) {
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
		// send response back
		if (freedomCallback != null) {

			// a failed result always disconnects the freedom device
			if (!result) {
				isDisconnectFreedom = true;
				disconnectFreedom();
			}

			FreedomTokenResponseCallback callback = new FreedomTokenResponseCallback();
			callback.isContinue = result;
			callback.isErrorMessage = message;
			callback.message = text;
			freedomCallback.execute(callback);
		} else {
			Timber.v("freedomCallback is null");
			Shared.dismissProgressMessage(globalContext);
			if (!Shared.isNullOrEmpty(text)) {
				if (message)
					Shared.displayErrorPrompt(globalContext, text);
				else
					Shared.displaySuccessPrompt(globalContext, text);
			}
		}
	}

	/**
	 * Ends a multi-part send the meter rejected. The message is chosen in order: no reason text
	 * reports noComms with result false; no mapped rejection shows the raw reason with result
	 * true; otherwise the localized description of the enum is shown, falling back to the raw
	 * reason with result false if the lookup throws. rechargeInfoTable3 is then stamped and
	 * inserted, and the reason fields are cleared.
	 */
	private void finalStatusUpdate(Enums.TokenTransactionStatus rejected) {
		tokenState = Enums.ResultState.NO_RESULT;
		if (E5ReasonString.equals("")) {
			executeFreedomCallback(false, true, globalContext.getString(R.string.noComms));
		} else if(utrnRejectionReason == null) {
			executeFreedomCallback(true, true, E5ReasonString);
		} else {
			try {
				String mesg = Shared.getDescriptionByEnum(globalContext, ApiEnums.UtrnRejectionReason.class.getSimpleName(), utrnRejectionReason.name());
				executeFreedomCallback(true, true, mesg);
			} catch (Exception e) {
				executeFreedomCallback(false, true, E5ReasonString);
			}
		}

		rechargeInfoTable3.setTransactionStatus(rejected.getValue());
		rechargeInfoTable3.setMeterSerialNumber(meterSerialNo);

		rechargeInfoTable3.setTokenSentDateTime(Utils.getDate());
		rechargeInfoTable3.setStatus(E5ReasonString);
		// The mode text follows the task: Online, Reissue, and Offline for every other task,
		// RetryToken included.
		if (toDoFlag == Enums.CurrentTask.Online.ordinal())
			rechargeInfoTable3.setModeOfSendingToken("Online");
		else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal())
			rechargeInfoTable3.setModeOfSendingToken("Reissue");
		else
			rechargeInfoTable3.setModeOfSendingToken("Offline");

		if (utrnRejectionReason != null)
			rechargeInfoTable3.setApiRejectCode(utrnRejectionReason.getValue());

		// For a reissue, the stored counter records the part the send stopped at.
		if (reissueTable != null)
			rechargeInfoTable3.setTokenCounter(reissueTable.getTokenCounterReIssue());

		DBHelper.InsertRechargeInfo(rechargeInfoTable3);

		// Cleared after persisting, because the next rejection check reads these fields.
		E5ReasonCode = 0;
		E5ReasonString = "";
		utrnRejectionReason = null;
		mProgressDlg.dismiss();
		disconnectFreedom();
	}

	/**
	 * Current month as MMM-yyyy in English, the key format of monthList and DG_monthList.
	 */
	private static String getABCDBDateString() {
		return getABCDBDateString(new Date());
	}

	private static String getABCDBDateString(Date dt) {
		SimpleDateFormat format = new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH);
		return format.format(dt);
	}

	/**
	 * Reads the main code (mainOrAuxABC true) or the aux code on a worker thread, then posts
	 * getABCResult or getDGABCResult. Each try sends the query and collects packets until
	 * numberOfPacketRemaining reaches 0. Every packet whose first seven bytes pass the running CRC
	 * is acknowledged, and its five payload bytes are appended. The first good packet sets the
	 * expected total (remaining + 1), and up to three tries are made while the received count
	 * falls short.
	 */
	private void getABC(Context context, int toDoTask, boolean mainOrAuxABC) {
		toDoFlag = toDoTask;
		globalContext = context;
		Timber.v("Reading ABC");
		if (toDoFlag == Enums.CurrentTask.ConnectDevice.ordinal()) {
			// The dialog message is set and shown here only for the ConnectDevice task.
			mProgressDlg.setMessage(context.getString(R.string.readingABC));
			mProgressDlg.show();
		}

		// Reads the main or aux ABC code from the meter
		LegacyMeterCommunication.mBrokenPipe = false;
		// Records which code this read is for; getMainABC looks at it after an aux read to decide
		// whether to read the main code.
		isForMain = mainOrAuxABC;
		new Thread() {
			public void run() {
				try {
					LegacyMeterCommunication.clearBuffer();
					String messageToSend ;
					String messageToCompare;
					if (mainOrAuxABC) {
						messageToSend	 = "E5FF40CD0D";
						messageToCompare = "C84";
					} else {
						messageToSend	 = "E5FF80CD0D";
						messageToCompare = "C88";
					}

					CommunicationInfo commInfo = new CommunicationInfo();
					int numberOfRepeatedPacket = -1;
					int receivedPacketCount = 0;
					for (int tryCount = 0; tryCount < 3 && !commInfo.isValidResponseReceived && numberOfRepeatedPacket != receivedPacketCount; tryCount++) {
						// Cleared on every try, so a retry does not append to a partial code from
						// the previous one.
						ABCCode = "";
						LegacyMeterCommunication.sendMessage(bluetoothSocket, messageToSend, 200);
						ProcessMeterData processMeterData = new ProcessMeterData();

						PacketInfo valuePacketInfo = new PacketInfo();
						valuePacketInfo.dataFrame  = messageToCompare;
						receivedPacketCount        = 0;
						boolean getTotalNumberOfPacketRemaining = true;
						int checksum2              = 0;
						do {
							commInfo = processMeterData.getValidResponse(new PacketInfo[]{valuePacketInfo}, false);
							if (commInfo.isValidResponseReceived) {
								// checksum2 carries over between packets, so each packet's CRC
								// continues from the one before. A packet is valid when the low
								// byte of the CRC (e.g. "88" from "9188") equals chars 14-16 of
								// the frame.
								checksum2       = GenerateChecksumCRC16(commInfo.dataFrame.substring(0, 14), checksum2);
								String checksum = String.format("%04X", checksum2 & 0xffff);
								if (checksum.substring(2, 4).equals(commInfo.dataFrame.substring(14, 16))) {
									String ACKPacket = JSFProtocol.generateE5Packet(checksum);
									// Chars 4-14 of the frame are this packet's five payload
									// bytes.
									ABCCode = String.format("%s%s", ABCCode, commInfo.dataFrame.substring(4, 14));
									LegacyMeterCommunication.clearBuffer();
									LegacyMeterCommunication.sendMessage(bluetoothSocket, ACKPacket, 200);
									receivedPacketCount++;
									if(getTotalNumberOfPacketRemaining){
										if(!mainOrAuxABC)
											auxABCSupported = true;
										// The first good packet fixes the expected total: with 2
										// packets remaining, 3 are expected.
										numberOfRepeatedPacket = commInfo.numberOfPacketRemaining + 1;
										getTotalNumberOfPacketRemaining = false;
									}
								}//if
							}//if
						} while (commInfo.numberOfPacketRemaining > 0);//do-while
					}//for
					// A short packet count or an all-zero code both give the sentinel text.
					// Otherwise each byte's two hex digits are swapped, so "1A2B" becomes "A1B2".
					if (numberOfRepeatedPacket != receivedPacketCount)
						finalCode = "No ABC generated for this month.";
					else if (ABCCode.trim().matches(allZerosRegex))
						finalCode = "No ABC generated for this month.";
					else
						finalCode = ReverseByteWise(ABCCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Main reads go straight to getABCResult. Aux reads first record DG support on the
				// consumer if it is still NO_RESULT: SUPPORTED if any aux packet checked out,
				// NOT_SUPPORTED otherwise.
				if (mainOrAuxABC) {
					mHandler.post(getABCResult);
				} else {
					// Loaded on the worker thread; getDGABCResult reads this same field once it
					// runs.
					customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);
					if (customerInfoTable.getIsDGSupport() == Enums.DgSupport.NO_RESULT.getValue()) {
						int dgPosValue = auxABCSupported ? Enums.DgSupport.SUPPORTED.getValue() : Enums.DgSupport.NOT_SUPPORTED.getValue();
						customerInfoTable.setIsDGSupport(dgPosValue);
						AppController.UpdateInstallerConsumerInfo(customerInfoTable);
					}
					DG_FinalCode = finalCode;
					mHandler.post(getDGABCResult);
				}
			}
		}.start();
	}

	/**
	 * Parses a stored month in yyyy-MM-dd HH:mm:ss form, leniently, and reformats it as MMM-yyyy.
	 * If parsing fails the input is returned unchanged and only matches a month key if it already
	 * has that form.
	 */
	private static String retriveMonthYearFromABCMonth(String month) {
		try {
			SimpleDateFormat abcDateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			abcDateTimeFormatter.setLenient(true);
			month = getABCDBDateString(abcDateTimeFormatter.parse(month));
		} catch (Exception ex) {
		}
		return month;
	}

	private void getAccountBalance(Context context, int toDoTask) {
		toDoFlag = toDoTask;
		globalContext = context;
		readWriteOperation = new FileOperation(globalContext);
		LegacyMeterCommunication.mBrokenPipe = false;

		if (toDoFlag == Enums.CurrentTask.ConnectDevice.ordinal()) {
			mProgressDlg.setMessage(context.getString(R.string.readingBalance));
			mProgressDlg.show();
		}

		// Cleared so that an empty value afterwards means nothing was read, and
		// accountBalanceResults falls back to the stored balance.
		meterAccountBalance = "";

		// Reads the account balance from the meter
		new Thread() {
			@Override
			public void run() {
				try {
                    LegacyMeterCommunication.clearBuffer();
					try {
						meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
						meterCommunication.execute();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					CommunicationInfo commInfo = new CommunicationInfo();
					int checksum2 = 0;
					for (int tryCount = 0; tryCount < 3 && commInfo.isValidResponseReceived == false; tryCount++) {
						String accountBalanceQuery = "E5FF70CD0D";
						LegacyMeterCommunication.sendMessage(bluetoothSocket, accountBalanceQuery, 200);
						ProcessMeterData processMeterData  = new ProcessMeterData();
						PacketInfo       valuePacketInfo = new PacketInfo();
						valuePacketInfo.dataFrame = "C87";
						commInfo = processMeterData.getValidResponse(new PacketInfo[]{valuePacketInfo}, false);
						if (commInfo.isValidResponseReceived) {
							checksum2 = GenerateChecksumCRC16(commInfo.dataFrame.substring(0, 14), 0);
							String checksum = String.format("%04X", checksum2 & 0xffff);
							if (checksum.substring(2, 4).equals(commInfo.dataFrame.substring(14, 16))) {
								String ACKPacket = JSFProtocol.generateE5Packet(checksum);
								// Chars 6-14 are the four payload bytes, e.g. "000003E8".
								meterAccountBalance = String.format("%s%s", meterAccountBalance,commInfo.dataFrame.substring(6,14));
								LegacyMeterCommunication.clearBuffer();
								LegacyMeterCommunication.sendMessage(bluetoothSocket, ACKPacket, 200);
							}
						}
					}//for
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.post(accountBalanceResults);
			}//run
		}.start();
	}

	/**
	 * Searches only bonded devices for one whose address equals bluetoothDeviceAddr, ignoring
	 * case, so the meter must already be paired.
	 */
	private void getBluetoothDeviceFromAddress() {
		Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
		if (bondedDevices != null && bondedDevices.size() > 0) {
			for (BluetoothDevice itemBluetoothDevice : bondedDevices) {
				if (itemBluetoothDevice.getAddress().equalsIgnoreCase(bluetoothDeviceAddr)) {
					bluetoothDevice = itemBluetoothDevice;
				}
			}
		}
	}

	/**
	 * Builds the acknowledgement the meter should send for a token packet. It is E5D0, then the
	 * CRC of the packet continued from checksum2 with the low byte first, then the low byte of a
	 * fresh CRC over those four bytes.
	 */
	private String getExpectedResponseOfMeter(String tempDataFrame, int checksum2) {
		String expectecReplyPacket 	 = String.format("%04X", GenerateChecksumCRC16(tempDataFrame, checksum2));
		// Low byte first: for a CRC of 0x9188, "9188" becomes "8891", giving "E5D08891".
		expectecReplyPacket 		 = String.format("%s%s%s", "E5D0", expectecReplyPacket.substring(2, 4), expectecReplyPacket.substring(0, 2));// put both bytes together
		// The trailing byte is the low byte of a CRC seeded with 0 over the four bytes built so
		// far.
		String checksum 		 	 = String.format("%02X", GenerateChecksumCRC16(expectecReplyPacket, 0) & 0xff);
		return String.format("%s%s", expectecReplyPacket, checksum);
	}

	/**
	 * Continues after the aux ABC result and does nothing when isForMain is true. If the current
	 * month still has no main reading it starts the main read; otherwise it runs the task
	 * directly, using the same branches as getABCResult plus RetryToken. If an exception occurs
	 * during a GetABC task, it still disconnects and dismisses the dialog.
	 */
	private void getMainABC() {
		try {
			if (!isForMain) {
				if (!monthList.contains(abcMonthYear)) {
					getABC(globalContext, toDoFlag, true);
				} else {
					if (toDoFlag == Enums.CurrentTask.ConnectDevice.ordinal()) {
						getAccountBalance(globalContext, Enums.CurrentTask.ConnectDevice.ordinal());
					} else if (toDoFlag == Enums.CurrentTask.GetAccountBalance.ordinal()) {
						getAccountBalance(globalContext, Enums.CurrentTask.GetAccountBalance.ordinal());
					} else if (toDoFlag == Enums.CurrentTask.Offline.ordinal()) {
						// An Offline token is sent only when the serial read from the meter equals
						// the serial stored with the token; an empty serial fails first.
						if (meterSerialNo.isEmpty()) {
							executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
							mProgressDlg.dismiss();
							disableChannel();
						} else if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
							// A token containing thirty dashes or a semicolon has several parts
							// and goes through splitAndSendMultipleTokens.
							if (!rechargeInfoTableItem.getToken().contains("------------------------------") && !rechargeInfoTableItem.getToken().contains(";")) {
								sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
							} else {
								splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
							}
						} else {
							executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotMatchedForToken));
							mProgressDlg.dismiss();
							disableChannel();
						}
					} else if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {

						if (!rechargeInfoTableItem.getToken().contains("------------------------------") && !rechargeInfoTableItem.getToken().contains(";")) {
							sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
						} else {
							splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
						}

					} else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {

						if (!reissueTable.getReissuedToken().contains("------------------------------") && !reissueTable.getReissuedToken().contains(";")) {
							sendSingleToken(reissueTable.getReissuedToken(), globalContext);
						} else {
							splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
						}

					} else if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
						disconnectFreedom();
						mProgressDlg.dismiss();
					} else if (toDoFlag == Enums.CurrentTask.RetryToken.ordinal()) {
						String tokenString;

						// A retry resends the recharge token when the original task was Offline or
						// Online, and the reissued token otherwise.
						if (modeOfSendingToken == Enums.CurrentTask.Offline.ordinal() || modeOfSendingToken == Enums.CurrentTask.Online.ordinal()) {
							tokenString = rechargeInfoTableItem.getToken();
						} else {
							tokenString = reissueTable.getReissuedToken();
						}

						if (!tokenString.contains("------------------------------") && !tokenString.contains(";")) {
							sendSingleToken(tokenString, globalContext);
						} else {
							splitAndSendMultipleTokens(tokenString, globalContext);
						}
					}
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
			if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()){
				disconnectFreedom();
				mProgressDlg.dismiss();
			}
		}
	}

	/**
	 * Reads the serial number (C81 frames) with the same scheme as getABC: a running CRC, an
	 * acknowledgement for each packet, four payload bytes (chars 6-14) per packet, and up to three
	 * tries. true skips entering transparent mode because connectDeviceResult has just done it.
	 * When every packet arrives and the payload is not all zeros, the hex is decoded and stored on
	 * the last-connected meter record. In any other case the string built by the loop is returned
	 * unchanged.
	 */
	private String getMeterSerialNo(boolean isSentFromConnectDevice) {
		String serialNo = "";
		Timber.v("getMeterSerialNo");
		LegacyMeterCommunication.mBrokenPipe = false;

		try {
			LegacyMeterCommunication.clearBuffer();
			if (!isSentFromConnectDevice)
				sendFreedomInTransparentMode();
			CommunicationInfo commData = new CommunicationInfo();
			int receivedPacketCount = 0;
			int totalPacketCount = -1;
			for (int tryCount = 0; tryCount < 3 && !commData.isValidResponseReceived && totalPacketCount != receivedPacketCount; tryCount++) {
				String strCommand = "E5FF10CD0D";
				LegacyMeterCommunication.sendMessage(bluetoothSocket, strCommand, 200);
				ProcessMeterData processMeterData = new ProcessMeterData();
				PacketInfo       meterPacketInfo  = new PacketInfo();
				meterPacketInfo.dataFrame = "C81";
				receivedPacketCount = 0;
				// Reset on every try, so a retry does not append to a partial value.
				serialNo = "";
				int checksum = 0;
				boolean getTotalNumberOfPacketRemaining = true;
				do {
					commData = processMeterData.getValidResponse(new PacketInfo[]{meterPacketInfo}, false);
					if (commData.isValidResponseReceived) {
						checksum = GenerateChecksumCRC16(commData.dataFrame.substring(0, 14), checksum);
						String chksum = String.format("%04X", checksum & 0xffff);
						if (chksum.substring(2, 4).equals(commData.dataFrame.substring(14, 16))) {
							String ACKPacket = JSFProtocol.generateE5Packet(chksum);
							serialNo = String.format("%s%s", serialNo, commData.dataFrame.substring(6, 14));
							LegacyMeterCommunication.clearBuffer();
							LegacyMeterCommunication.sendMessage(bluetoothSocket, ACKPacket, 200);
							receivedPacketCount++;
							if (getTotalNumberOfPacketRemaining) {
								totalPacketCount = commData.numberOfPacketRemaining + 1;
								getTotalNumberOfPacketRemaining = false;
							}
						}
					}
				} while (commData.numberOfPacketRemaining > 0);
			}
			if (totalPacketCount == receivedPacketCount) {
				if (!serialNo.trim().matches(allZerosRegex)) {
					// After decoding only letters and digits remain, so padding bytes disappear
					// from the serial.
					serialNo = hexToAscii(serialNo);
					pairConnectInfoTable = AppController.GetLastConnectedMeterInformation();
					if (pairConnectInfoTable == null) {
						// With no stored record, a new one is filled from the connected device's
						// name and address.
						pairConnectInfoTable = new MeterConnectionInfoTable();
						pairConnectInfoTable.setDeviceName(bluetoothDevice.getName());
						pairConnectInfoTable.setDeviceMacID(bluetoothDevice.getAddress());
					}
					pairConnectInfoTable.setMeterSerialNumber(serialNo);
					Timber.v("Update Last Connected Meter Information");
					DBHelper.UpdateLastConnectedMeterInformation(pairConnectInfoTable);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serialNo;
	}

	/**
	 * Swaps the two characters of each pair: "1A2B3C" becomes "A1B2C3". A trailing odd character
	 * is dropped.
	 */
	private static String ReverseByteWise(String s1) {
		StringBuilder s3 = new StringBuilder();
		for (int i = 0; i <= s1.length() - 2; i = i + 2) {
			StringBuilder s2 = new StringBuilder(s1.substring(i, i + 2)).reverse();
			s3.append(s2);
		}
		return s3.toString();
	}

	/**
	 * Returns false at once if the socket is not connected. Each of up to three attempts starts a
	 * LegacyMeterCommunication reader, sends 55BB0243 and then 55BB0144, and polls mResponseString
	 * every 500 ms for 55CC0133, giving up after 40 polls (about 20 seconds). It returns true as
	 * soon as that reply is seen, so the worst case is roughly a minute of waiting.
	 */
	private boolean sendFreedomInTransparentMode() {
		boolean result = false;
		try {
			if (!bluetoothSocket.isConnected())
				return false;
			for (int i = 0; i < 3 && !result; i++) {
				try {
					meterCommunication = new LegacyMeterCommunication(
							bluetoothSocket);
					meterCommunication.execute();
					LegacyMeterCommunication.sendMessage(bluetoothSocket, "55BB0243", 200);
					LegacyMeterCommunication.sendMessage(bluetoothSocket, "55BB0144", 200);
					Timber.v("Bringing freedom in transparent mode");
					int flag = 0;
					while (!LegacyMeterCommunication.mResponseString.equals("55CC0133")) {
						Thread.sleep(500);
						if (++flag >= 40) {
							break;
						}
					}
					Timber.v("LegacyMeterCommunication.mResponseString : %s", LegacyMeterCommunication.mResponseString);
					result = LegacyMeterCommunication.mResponseString.equals("55CC0133");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends one part of a multi-part token on a worker thread, then posts
	 * sendMultipleResultCallback, which decides whether to send the next part. The exchange
	 * matches sendSingleToken: status query C23A, then the part in 10-character chunks with a
	 * running CRC, then the accept or reject frame. Unlike sendSingleToken it writes nothing to
	 * the database; only final_status, tokenState and the reason fields carry the outcome.
	 */
	private void sendPartOfMultipleToken(String token, Context context) {
		Timber.v("sendPartOfMultipleToken");
		globalContext = context;
		try {
			tokenState = Enums.ResultState.NO_RESULT;
			commfailToken = token;
			int currentToken = tokenArrayIndex1 + 1;
			// Example: with tokenArrayIndex1 at 1 and three parts, the dialog shows the
			// sendMultipleToken text followed by "2 / 3".
			mProgressDlg.setMessage(String.format(Locale.ENGLISH, "%s %d / %d", context.getString(R.string.sendMultipleToken), currentToken, multipleToken1.length));
			mProgressDlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		new Thread() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				try {
					meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
					meterCommunication.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Clearing the reader queue means the result callback only finds 55CC0232 if
					// this exchange produced it.
					LegacyMeterCommunication.mQueue = "";
					String tokenString = token.replace(" ", "").replace("\n", "");

					// Each chunk is 10 characters, so a 20-character part gives two chunks;
					// characters beyond the last full chunk are not sent.
					int tokenChunks = tokenString.length() / 10;
					final_status = Enums.ResultState.NO_RESULT;
					LegacyMeterCommunication.mBrokenPipe = false;

					CommunicationInfo statusOfMeter = new CommunicationInfo();
					int checksum = 0;

					// Up to three status queries. The loop ends as soon as any valid reply
					// arrives, whatever its type.
					for (int j = 0; j < 3 && !statusOfMeter.isValidResponseReceived; j++) {
						String readMeterStatus = "C23A";
						LegacyMeterCommunication.sendMessage(bluetoothSocket, readMeterStatus, 200);
						ProcessMeterData processMeterData = new ProcessMeterData();
						PacketInfo reasonPacketInfo = new PacketInfo();
						reasonPacketInfo.bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF14AA0D"), String.class);
						// checkByte marks which of the five bytes must match; unmarked positions
						// accept any value.
						reasonPacketInfo.checkByte = new Boolean[]{true, true, false, true, true};
						PacketInfo tokenPacketInfo = new PacketInfo();
						tokenPacketInfo.bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
						tokenPacketInfo.checkByte = new Boolean[]{true, false, true, true, true};
						statusOfMeter = processMeterData.getValidResponse(new PacketInfo[]{reasonPacketInfo, tokenPacketInfo}, true);
						// If the reply has the shape of the token frame, the meter is not ready
						// for a token, and this is reported as WAIT.
						if ((statusOfMeter.isValidResponseReceived && matchSpecificBytes(tokenPacketInfo, statusOfMeter.dataFrame))) {
							final_status = Enums.ResultState.WAIT;
						} else if (statusOfMeter.state == Enums.ResultState.COMMS_FAIL) {
							final_status = Enums.ResultState.COMMS_FAIL;
						} else if (statusOfMeter.isValidResponseReceived) {
							LegacyMeterCommunication.clearBuffer();
							processMeterData = new ProcessMeterData();
							// counter runs down from chunks-1 to 0, so each header says how many
							// chunks follow: two chunks get headers C831 and then C830.
							for (int i = 0, counter = tokenChunks - 1; i < tokenChunks; i++) {
								final_status = Enums.ResultState.NO_RESULT;
								String tempToken = tokenString.substring(i * 10, 10 + (i * 10));
								StringBuilder replyPacket = new StringBuilder("C8" + (30 + counter));
								for (int k = 0, t = 0; k < 5; k++) {
									// Digits are swapped in pairs, so the chunk "1234567890" is
									// sent as "2143658709".
									replyPacket.append(tempToken.substring(t + 1, t + 2)).append(tempToken.substring(t, t + 1));
									t = t + 2;
								}

								// The expected reply is computed from the same seed as the new
								// checksum, so both reflect this chunk; the CRC then carries on
								// into the next chunk.
								String expectecReplyPacket = getExpectedResponseOfMeter(replyPacket.toString(), checksum);
								checksum = GenerateChecksumCRC16(replyPacket.toString(), checksum);
								// Only the low byte of the running CRC is sent with each chunk.
								replyPacket.append(String.format("%02X", checksum & 0xff));
								LegacyMeterCommunication.sendMessage(bluetoothSocket, replyPacket.toString());
								PacketInfo packetInfo = new PacketInfo();
								packetInfo.dataFrame = expectecReplyPacket;
								CommunicationInfo commData = processMeterData.getValidResponse(new PacketInfo[]{packetInfo}, false);
								// A missing or wrong acknowledgement stops the send and fails this
								// part.
								if (!commData.isValidResponseReceived) {
									final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
									break;
								}
								counter--;
							}//for

							if (final_status != Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
								try {
									PacketInfo acceptedPacketInfo = new PacketInfo();
									acceptedPacketInfo.bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF02010D"), String.class);
									acceptedPacketInfo.checkByte = new Boolean[]{true, true, false, true, true};
									PacketInfo rejectPacketInfo = new PacketInfo();
									rejectPacketInfo.bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
									rejectPacketInfo.checkByte = new Boolean[]{true, false, false, true, true};
									rejectPacketInfo.displayPacket = new ArrayList<>(Arrays.asList(new String[]{"45544143494C505544", "54434552524F434E49", "544944455243204948", "52415420474E4F5257"}));
									CommunicationInfo statusResult = processMeterData.getValidResponse(new PacketInfo[]{acceptedPacketInfo, rejectPacketInfo}, true);
									if (statusResult.isValidResponseReceived) {
										// Both patterns are tested. A reject match sets the reason
										// fields and marks the part as not successful.
										if (matchSpecificBytes(acceptedPacketInfo, statusResult.dataFrame))
											tokenState = Enums.ResultState.ACCEPTED;
										if (matchSpecificBytes(rejectPacketInfo, statusResult.dataFrame)) {
											tokenState = Enums.ResultState.REJECTED;
											// get rejection reason from received data from meter
											E5ReasonCode = hexToDecimal(statusResult.dataFrame.substring(2, 4));
											// 255 means the reason is text in displayPacket. Codes
											// 101-114 and 121 are looked up in the rejection
											// table. Any other code leaves the reason fields
											// unchanged.
											if (E5ReasonCode == 255) {
												E5ReasonString = returnReasonString(statusResult.displayPacket, globalContext);
												utrnRejectionReason = returnRejectionReason(statusResult.displayPacket);
											}else if ((E5ReasonCode>=101 && E5ReasonCode<=114)||E5ReasonCode==121) {
												E5ReasonString = returnReasonString(E5ReasonCode);
												utrnRejectionReason = Shared.getRejectionReasonByFreedomReasonCode(E5ReasonCode);
											}
											final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								if (tokenState == Enums.ResultState.REJECTED) {
									final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
								} else if (tokenState == Enums.ResultState.ACCEPTED) {
									final_status = Enums.ResultState.TOKEN_SUCCESSFUL;
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.post(sendMultipleResultCallback);
			}
		}.start();
	}

	/**
	 * Compares the marked bytes ignoring case.
	 */
	private boolean matchSpecificBytes(PacketInfo packetInfo, String datapacket) {
		return matchSpecificBytes(packetInfo, datapacket, false);
	}

	/**
	 * Splits the frame into two-character bytes and compares each position whose checkByte is
	 * true: exactly when lineReached is set, ignoring case otherwise. It stops at the first
	 * mismatch and returns the result of the last comparison, so a pattern with no marked bytes
	 * returns false.
	 */
	private boolean matchSpecificBytes(PacketInfo packetInfo, String datapacket, boolean lineReached) {
		boolean flag = false;
		String[] testByte = Iterables.toArray(Splitter.fixedLength(2).split(datapacket), String.class);
		for (int i = 0; i < packetInfo.bytes.length; i++) {
			if (packetInfo.checkByte[i]) {
				if (lineReached)
					flag = packetInfo.bytes[i].equals(testByte[i]);
				else
					flag = packetInfo.bytes[i].equalsIgnoreCase(testByte[i]);
				if (!flag)
					break;
			}
		}
		return flag;
	}

	/**
	 * Converts hex digit pairs to a number. It is called here with one byte: "FF" gives 15*16+15 =
	 * 255, and "65" gives 101.
	 */
	private static int hexToDecimal(String hex) {
		int value = 0;
		char[] array = hex.toCharArray();
		for (int i = 0; i < array.length - 1; i = i + 2) {
			value = Character.digit(array[i], 16) * 16 + Character.digit(array[i + 1], 16);
		}
		return value;
	}

	/**
	 * Turns each pair of hex digits into a character, so "4142" gives "AB". It then drops
	 * non-ASCII characters and every run of characters that are not letters or digits, which
	 * removes spaces and padding.
	 */
	private static String hexToAscii(String hexStr) {
		StringBuilder output = new StringBuilder();
		for (int i = 0; i < hexStr.length(); i += 2) {
			String str = hexStr.substring(i, i + 2);
			output.append((char) Integer.parseInt(str, 16));
		}
		return output.toString().replaceAll("[^\\x00-\\x7F]", "").replaceAll("[^\\p{L}\\p{Nd}]+", "");
	}

	/**
	 * Decodes the display frame to text, reverses and trims it, then maps it. "duplicate" and
	 * "CREDIT HI" (case ignored) give fixed strings. Any other non-empty text gives the generic
	 * sentence with that text in lower case, and empty text gives rejectedReasonGeneric.
	 */
	private String returnReasonString(String tokenVendingMachineturnedTokenStatus, Context c) {
		String reason = Utils.reverseString(Utils.HexToString(tokenVendingMachineturnedTokenStatus)).trim();
		int stringKey = R.string.rejectedReasonGeneric;
		Timber.v("Reject reason : %s", reason);
		if (reason.equalsIgnoreCase("duplicate")) {
			stringKey = R.string.reason102;
		} else if (reason.equalsIgnoreCase("CREDIT HI")) {
			stringKey = R.string.reason107;
		} else if (!reason.isEmpty()) {
			return c.getString(R.string.reasonGeneric) + " " + reason.toLowerCase() + " token.";
		}
		return c.getString(stringKey);
	}

	/**
	 * Same decoding as returnReasonString, mapped to the API enum. Anything other than the two
	 * known texts gives Unknown, never null.
	 */
	private ApiEnums.UtrnRejectionReason returnRejectionReason(String tokenVendingMachineturnedTokenStatus) {
		String reason = Utils.reverseString(Utils.HexToString(tokenVendingMachineturnedTokenStatus)).trim();
		Timber.v("Reject reason : %s", reason);
		if (reason.equalsIgnoreCase("duplicate")) {
			return ApiEnums.UtrnRejectionReason.Duplicate_Enggineering_Transaction;
		} else if (reason.equalsIgnoreCase("CREDIT HI")) {
			return ApiEnums.UtrnRejectionReason.Max_Credit_Limit_Exceeded;
		}
		return ApiEnums.UtrnRejectionReason.Unknown;
	}

	/**
	 * Two hex digits per byte; a trailing odd digit is ignored, and a non-hex pair throws
	 * NumberFormatException.
	 */
	private static byte[] hexStringToByteArray(String s) {
		byte data[] = new byte[s.length() / 2];
		for (int i = 0; i < data.length; i++) {
			int index = i * 2;
			data[i] = (byte) Integer.parseInt(s.substring(index, index + 2), 16);
		}
		return data;
	}

	/**
	 * Looks up the text for a numeric code in the rejection table. With no row it returns "",
	 * which the result callbacks then report as no communication.
	 */
	private String returnReasonString(int i) {
		String reason = "";
		TokenRejectionReasonTable table = DBHelper.GetRejectionReason(i);
		if (table != null)
			reason = table.getRejectionReason();
		return reason;
	}

	/**
	 * Sends one token on a worker thread, updates the matching recharge row, and posts
	 * sendSingleTokenResult. When the status query shows the meter is ready, the token goes out in
	 * 10-character chunks, each acknowledged by the meter, and then the accept or reject frame
	 * decides the result. For a reissue, the session's pending row for the reissued token is
	 * reused, or a new one is built; otherwise rechargeInfoTableItem is changed in place.
	 */
	private void sendSingleToken(String token, Context context) {
		Timber.v("sendSingleToken");
		globalContext 	   = context;
		readWriteOperation = new FileOperation(globalContext);
		try {
			mProgressDlg.show();
			commfailToken = token;
			final_status  = Enums.ResultState.NO_RESULT;
		} catch (Exception e) {
			e.printStackTrace();
		}

		new Thread() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				try {
					meterCommunication = new LegacyMeterCommunication(bluetoothSocket);
					meterCommunication.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					LegacyMeterCommunication.mQueue = "";
					String tokenString 		   = token.replace(" ", "").replace("\n", "");
					// tokenLength is the number of chunks: a 20-digit token gives 2.
					int tokenLength 		   = tokenString.length() / 10;
					PacketInfo reasonPacketInfo;
					final_status 			   = Enums.ResultState.NO_RESULT;
					LegacyMeterCommunication.mBrokenPipe = false;

					CommunicationInfo statusOfMeter = new CommunicationInfo();
					int checksum 					= 0;

					for (int j = 0; j < 3 && !statusOfMeter.isValidResponseReceived; j++) {

						String readMeterStatus = "C23A";
						LegacyMeterCommunication.sendMessage(bluetoothSocket, readMeterStatus, 200);
						ProcessMeterData processMeterData = new ProcessMeterData();
						reasonPacketInfo 		 = new PacketInfo();
						reasonPacketInfo.bytes 	 = Iterables.toArray(Splitter.fixedLength(2).split("E5FF14AA0D"), String.class);
						reasonPacketInfo.checkByte    = new Boolean[]{true, true, false, true, true};
						PacketInfo tokenPacketInfo = new PacketInfo();
						tokenPacketInfo.bytes 		 = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
						tokenPacketInfo.checkByte    = new Boolean[]{true, false, true, true, true};
						statusOfMeter 				 = processMeterData.getValidResponse(new PacketInfo[]{reasonPacketInfo, tokenPacketInfo}, true);

						if ((statusOfMeter.isValidResponseReceived && matchSpecificBytes(tokenPacketInfo, statusOfMeter.dataFrame))) {
							final_status = Enums.ResultState.WAIT;
						} else if (statusOfMeter.state == Enums.ResultState.COMMS_FAIL) {
							final_status = Enums.ResultState.COMMS_FAIL;
						} else if (statusOfMeter.isValidResponseReceived) {
							LegacyMeterCommunication.clearBuffer();
							processMeterData = new ProcessMeterData();
							for (int i = 0, z = tokenLength - 1; i < tokenLength; i++) {
								final_status = Enums.ResultState.NO_RESULT;
								String tempToken = tokenString.substring(i * 10, 10 + (i * 10));
								StringBuilder replyPacket = new StringBuilder();
								// The header is C8 followed by 30 plus the number of chunks still
								// to come: C831 and then C830 for two chunks.
								replyPacket.append("C8").append(30 + z);

								for (int k = 0, t = 0; k < 5; k++) {
									replyPacket.append(tempToken.substring(t + 1, t + 2)).append(tempToken.substring(t, t + 1));
									t = t + 2;
								}
								String datapacket = replyPacket.toString();
								String expectecReplyPacket = getExpectedResponseOfMeter(datapacket, checksum);
								checksum = GenerateChecksumCRC16(datapacket, checksum);
								String checkSum = String.format("%02X", checksum & 0xff);
								replyPacket.append(checkSum);
								LegacyMeterCommunication.sendMessage(bluetoothSocket, replyPacket.toString());
								PacketInfo packetInfo = new PacketInfo();
								packetInfo.dataFrame = expectecReplyPacket;
								CommunicationInfo commData = processMeterData.getValidResponse(new PacketInfo[]{packetInfo}, false);
								if (!commData.isValidResponseReceived) {
									final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
									break;
								}
								z--;
							}//for
							if (final_status != Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
								try {
									PacketInfo tokenAcceptedPacketInfo = new PacketInfo();
									tokenAcceptedPacketInfo.bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF02010D"), String.class);
									tokenAcceptedPacketInfo.checkByte = new Boolean[]{true, true, false, true, true};
									PacketInfo tokenRejectedPacketInfo = new PacketInfo();
									tokenRejectedPacketInfo.bytes = Iterables.toArray(Splitter.fixedLength(2).split("E5FF04020D"), String.class);
									tokenRejectedPacketInfo.checkByte = new Boolean[]{true, false, false, true, true};
									tokenRejectedPacketInfo.displayPacket = new ArrayList<>(Arrays.asList(new String[]{"45544143494C505544", "54434552524F434E49", "544944455243204948", "52415420474E4F5257"}));
									CommunicationInfo statusResult = processMeterData.getValidResponse(new PacketInfo[]{tokenAcceptedPacketInfo, tokenRejectedPacketInfo}, true);
									if (statusResult.isValidResponseReceived) {

										if (matchSpecificBytes(tokenAcceptedPacketInfo, statusResult.dataFrame))
											tokenState = Enums.ResultState.ACCEPTED;
										if (matchSpecificBytes(tokenRejectedPacketInfo, statusResult.dataFrame)) {
											tokenState 	   = Enums.ResultState.REJECTED;
											E5ReasonCode   = hexToDecimal(statusResult.dataFrame.substring(2, 4));
											if (E5ReasonCode == 255) {
												E5ReasonString = returnReasonString(statusResult.displayPacket, globalContext);
												utrnRejectionReason = returnRejectionReason(statusResult.displayPacket);
											}else if ((E5ReasonCode>=101 && E5ReasonCode<=114)||E5ReasonCode==121){
												E5ReasonString = returnReasonString(E5ReasonCode);
												utrnRejectionReason = Shared.getRejectionReasonByFreedomReasonCode(E5ReasonCode);
											}
											final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								RechargeInfoTable rechargeInfoTable;
								if (tokenState == Enums.ResultState.REJECTED) {
									final_status = Enums.ResultState.TOKEN_NOT_SUCCESSFUL;
									// For a reissue the row is found by the reissued token within
									// this session. A new row gets the active registration id and
									// localId.
									if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
										// Reissue rejected
										rechargeInfoTable = DBHelper.GetPendingTokenFromTokenStringForCurrentSession(reissueTable.getReissuedToken());
										if (rechargeInfoTable == null) {
											rechargeInfoTable = new RechargeInfoTable();
											rechargeInfoTable.setAppRegistrationID(DBHelper.GetActiveAppRegistrationID());
											rechargeInfoTable.setLocalId(localId);
										}
										rechargeInfoTable.setToken(reissueTable.getReissuedToken());
										rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
										rechargeInfoTable.setTransactionID(reissueTable.getTransactionID());
										rechargeInfoTable.setAmount(reissueTable.getAmount());
										rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
										rechargeInfoTable.setStatus(E5ReasonString);
										rechargeInfoTable.setTokenReceiveDateTime(reissueTable.getDateTime());
										if (toDoFlag == Enums.CurrentTask.Online.ordinal())
											rechargeInfoTable.setModeOfSendingToken("Online");
										else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal())
											rechargeInfoTable.setModeOfSendingToken("Reissue");
										else
											rechargeInfoTable.setModeOfSendingToken("Offline");
										if (utrnRejectionReason != null)
											rechargeInfoTable.setApiRejectCode(utrnRejectionReason.getValue());
									} else {
										// Recharge token rejected
										rechargeInfoTableItem.setTokenSentDateTime(Utils.getDate());
										rechargeInfoTableItem.setStatus(E5ReasonString);
										rechargeInfoTableItem.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
										if (toDoFlag == Enums.CurrentTask.Online.ordinal())
											rechargeInfoTableItem.setModeOfSendingToken("Online");
										else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal())
											rechargeInfoTableItem.setModeOfSendingToken("Reissue");
										else
											rechargeInfoTableItem.setModeOfSendingToken("Offline");
										if (utrnRejectionReason != null)
											rechargeInfoTableItem.setApiRejectCode(utrnRejectionReason.getValue());
										rechargeInfoTable = rechargeInfoTableItem;
									}
									// Saves the rejected row, whichever of the two sources it came
									// from.
									AppController.UpdateRechargeInfo(rechargeInfoTable);
								} else if (tokenState == Enums.ResultState.ACCEPTED) {
									final_status = Enums.ResultState.TOKEN_SUCCESSFUL;
									if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
										rechargeInfoTable = DBHelper.GetPendingTokenFromTokenStringForCurrentSession(reissueTable.getReissuedToken());
										if (rechargeInfoTable == null) {
											rechargeInfoTable = new RechargeInfoTable();
											rechargeInfoTable.setLocalId(localId);
										}
										// mTransactionId is set only on acceptance, so the later
										// balance read is stored against this transaction.
										mTransactionId = reissueTable.getTransactionID();
										rechargeInfoTable.setToken(reissueTable.getReissuedToken());
										rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
										rechargeInfoTable.setTransactionID(reissueTable.getTransactionID());
										rechargeInfoTable.setAmount(reissueTable.getAmount());
										rechargeInfoTable.setTokenReceiveDateTime(reissueTable.getDateTime());
										rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
										rechargeInfoTable.setStatus(context.getString(R.string.tokenAcceptMsg));
										if (toDoFlag == Enums.CurrentTask.Online.ordinal())
											rechargeInfoTable.setModeOfSendingToken("Online");
										else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal())
											rechargeInfoTable.setModeOfSendingToken("Reissue");
										else
											rechargeInfoTable.setModeOfSendingToken("Offline");
									} else {
										//update Token DB
										mTransactionId = rechargeInfoTableItem.getTransactionID();
										rechargeInfoTableItem.setTokenSentDateTime(Utils.getDate());
										rechargeInfoTableItem.setStatus(context.getString(R.string.tokenAcceptMsg));
										rechargeInfoTableItem.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
										if (toDoFlag == Enums.CurrentTask.Online.ordinal())
											rechargeInfoTableItem.setModeOfSendingToken("Online");
										else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal())
											rechargeInfoTableItem.setModeOfSendingToken("Reissue");
										else
											rechargeInfoTableItem.setModeOfSendingToken("Offline");
										rechargeInfoTable = rechargeInfoTableItem;
									}
									//update Table
									AppController.UpdateRechargeInfo(rechargeInfoTable);
								}
							}//if
						}//if
					}//for
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.post(sendSingleTokenResult);
			}
		}.start();
	}

	/**
	 * Convenience overload with no callback, disconnecting after the task and opening a new
	 * socket.
	 */
	public void makeConnection(RechargeInfoTable rechargeInfoTableItem, ReissueTokenInfoTable reissueTable, String meterDeviceMacID, Context context, int flag, String message, long localId) {
		makeConnection(rechargeInfoTableItem, reissueTable, meterDeviceMacID, context, flag, message, null, true, true, localId);
	}

	/**
	 * Entry point for every task. It stores the task, callback and rows, then gets the device and
	 * connects. If Bluetooth is off, it turns it on, shows the dialog, and after 3.5 seconds runs
	 * the device lookup, the wait and the connect in a Runnable posted to a Handler on the calling
	 * thread. If Bluetooth is on, the lookup runs on the calling thread and the wait and connect
	 * run on a new thread. An empty MAC address shows the connect-device alert instead. Any
	 * exception reports unableToConnect and turns the adapter off.
	 */
	public void makeConnection(RechargeInfoTable rechargeInfoTableItem, ReissueTokenInfoTable reissueTable, String meterDeviceMacID, Context context, int flag, String message,
			IAnonymousCallback<Void, FreedomTokenResponseCallback> callback, boolean isDisconnectFreedom, boolean initBle, long localId) {
		try {
			Timber.v("TODO flag : %s", flag);
			Timber.v("isDisconnectFreedom : %s", isDisconnectFreedom);

			toDoFlag = flag;
			freedomCallback = callback;
			this.isDisconnectFreedom = isDisconnectFreedom;
			this.initBle = initBle;
			this.localId = localId;
			this.rechargeInfoTableItem = rechargeInfoTableItem;
			this.reissueTable = reissueTable;
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter != null ) {
				// Remembered so that this session turns Bluetooth back off only when it was the
				// one that turned it on.
				appSwitchedOnBluetooth = !bluetoothAdapter.isEnabled();
				if (!bluetoothAdapter.isEnabled()) {

					SumoProgram.AppSwitchedOnBluetooth = true;
					Timber.v("Switching ON bluetooth");
					/**
					 * In this, device bluetooth adapter is switched ON without
					 * user permission
					 */
					bluetoothAdapter.enable();

					mProgressDlg = new ProgressDialog(context);
					mProgressDlg.setMessage(message);
					mProgressDlg.setCancelable(false);
					mProgressDlg.show();
					// new Handler() binds to the calling thread's Looper, so this path needs a
					// caller with a Looper, such as the UI thread.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							bluetoothDeviceAddr = meterDeviceMacID;
							if (bluetoothDeviceAddr.equals(""))
								Shared.showAlertDialogWithConnectDevice(context, 0);
							else {

								/**
								 * Method to retrieve device from MAC address of remote device
								 */

								getBluetoothDeviceFromAddress();

								// Wait to turn on bluetooth
								waitForBluetoothAdapterToBeEnabled();

								// connect and test
								connectDevice(context);
							}
						}
					}, 3500);

				} else {
					mProgressDlg = new ProgressDialog(context);
					mProgressDlg.setMessage(message);
					mProgressDlg.setCancelable(false);
					mProgressDlg.show();

					bluetoothDeviceAddr = meterDeviceMacID;
					if (bluetoothDeviceAddr.equals("")) {
						Shared.showAlertDialogWithConnectDevice(context, 0);
					} else {
						/**
						 * Method to retrieve device from MAC address of remote device
						 */

						getBluetoothDeviceFromAddress();

						new Thread(new Runnable() {
							public void run() {
								// Wait to turn on bluetooth
								waitForBluetoothAdapterToBeEnabled();

								connectDevice(context);
							}
						}).start();
					}
				}
			}
		} catch (Exception e) {
			globalContext = context;
			executeFreedomCallback(false, true, globalContext.getString(R.string.unableToConnect));
			e.printStackTrace();
			if (mProgressDlg != null)
				mProgressDlg.dismiss();
			bluetoothAdapter.disable();
		}
	}

	/**
	 * Splits on thirty dashes when present, otherwise on semicolons, and starts at the stored part
	 * counter so an interrupted send resumes. Example: "AAAA;BBBB;CCCC" with counter 1 starts with
	 * "BBBB". For a reissue, a new recharge row is built from the reissue data; otherwise
	 * rechargeInfoTableItem itself becomes the row finalised at the end.
	 */
	private void splitAndSendMultipleTokens(String token, Context context) {
		Timber.v("splitAndSendMultipleTokens");
		if (token.contains("------------------------------")) {
			multipleToken1 = token.split("------------------------------");
		} else {
			multipleToken1 = token.split(";");
		}
		if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
			tokenArrayIndex1   = reissueTable.getTokenCounterReIssue();
			rechargeInfoTable3 = new RechargeInfoTable();
			rechargeInfoTable3.setLocalId(localId);
			rechargeInfoTable3.setToken(reissueTable.getReissuedToken());
			rechargeInfoTable3.setAmount(reissueTable.getAmount());
			rechargeInfoTable3.setTransactionID(reissueTable.getTransactionID());
			rechargeInfoTable3.setTokenReceiveDateTime(reissueTable.getDateTime());
		} else {
			tokenArrayIndex1   = rechargeInfoTableItem.getTokenCounter();
			rechargeInfoTable3 = rechargeInfoTableItem;
		}
		// Only newlines are removed here; sendPartOfMultipleToken also strips spaces.
		sendPartOfMultipleToken(multipleToken1[tokenArrayIndex1].replace("\n", ""), context);
	}

	private void toastMessage(String message, Context context) {
		Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Polls once a second and gives up after about eleven seconds even if the adapter is still
	 * off. connectDeviceResult then reports enableBluetooth.
	 */
	private void waitForBluetoothAdapterToBeEnabled() {
		int flag = 0;
		Timber.v("Waiting for bluetooth ON");
		while (!bluetoothAdapter.isEnabled()) {

			flag++;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// give up after about ten seconds
			if (flag > 10) {
				break;
			}
		}
	}

	/**
	 * Handles a single token's outcome on the handler thread. COMMS_FAIL closes the socket and
	 * reports socketDisconnected. A rejection reports the reason, disconnects, applies follow-up
	 * handling for Offline, RetryToken and Reissue, and clears the reason fields. An acceptance
	 * looks up the token's amount and reads the balance with task 10. WAIT reports meterNotReady.
	 * Any other state reconnects as RetryToken when the reader queue holds 55CC0232, and otherwise
	 * reports unableToSend.
	 */
	private final Runnable sendSingleTokenResult = new Runnable() {
		public void run() {

			try {
				if (final_status == Enums.ResultState.COMMS_FAIL) {
					try {

						/* Close Connection */
						InputStream tmpIn = bluetoothSocket.getInputStream();
						OutputStream tmpOut = bluetoothSocket.getOutputStream();
						if (tmpIn != null) {
							tmpIn.close();
						}
						if (tmpOut != null) {
							tmpOut.close();
						}
						if (bluetoothSocket != null) {
							bluetoothSocket.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
					mProgressDlg.dismiss();
				} else {
					if (final_status == Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
						// An empty reason means the meter did not say why; this is reported as
						// noComms with result false.
						if(E5ReasonString.equals(""))
							executeFreedomCallback(false, true, globalContext.getString(R.string.noComms));
						else
							executeFreedomCallback(true, true, E5ReasonString);
						try {

							disconnectFreedom();
							mProgressDlg.dismiss();

							if (toDoFlag == Enums.CurrentTask.Offline.ordinal()) {
								// For Offline, reasons equal to reason102, reason101 or
								// rejectedReasonGeneric are reported a second time with result
								// true, so the caller continues.
								if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) ||
										E5ReasonString.equals(globalContext.getString(R.string.reason101)) ||
										E5ReasonString.equals(globalContext.getString(R.string.rejectedReasonGeneric))) {
									executeFreedomCallback(true, true, E5ReasonString);
								}
							} else if (toDoFlag == Enums.CurrentTask.RetryToken.ordinal()) {
								if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) ||
										E5ReasonString.equals(globalContext.getString(R.string.reason101))) {
									// With no reissue row, a RetryToken rejected for reason102 or
									// reason101 removes the sent tokens from
									// InstallerEnterTokenFragment.
									if (reissueTable == null) {
										InstallerEnterTokenFragment.getInstance().removeSentTokens();
									}
								}
							} else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
								if (E5ReasonString.equals(globalContext.getString(R.string.reason102)) ||
										E5ReasonString.equals(globalContext.getString(R.string.reason101)) ||
										E5ReasonString.equals(globalContext.getString(R.string.rejectedReasonGeneric))) {
									executeFreedomCallback(true, true, E5ReasonString);
								} else {
									executeFreedomCallback(true, false, null);
								}
							}
						} catch (Exception e) {
							mProgressDlg.dismiss();
							e.printStackTrace();
						}
						try {
							mProgressDlg.dismiss();
						} catch (Exception ex) {
							mProgressDlg.dismiss();
							ex.printStackTrace();
						}

						// Cleared so the next token does not inherit this rejection.
						tokenState 			= Enums.ResultState.NO_RESULT;
						E5ReasonCode 		= 0;
						E5ReasonString 		= "";
						utrnRejectionReason = null;
					}
					// An accepted single token leads to a balance read, and that read's callback
					// reports the acceptance.
					if (final_status == Enums.ResultState.TOKEN_SUCCESSFUL) {

						customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);

						tokenState = Enums.ResultState.NO_RESULT;

						try {
							if (toDoFlag == Enums.CurrentTask.Offline.ordinal()) {
								InstallerEnterTokenFragment.getInstance().removeSentTokens();
							}
							// Finds the recharge row for the token just sent, through
							// commfailToken, to get the amount for the message. This local
							// variable hides the field of the same name.
							RechargeInfoTable rechargeInfoTableItem = SumoProgram.getInstance().getDaoSession().getRechargeInfoTableDao().queryBuilder().where(RechargeInfoTableDao.Properties.Token.eq(commfailToken))
									.limit(1).build().unique();
							tokenBeingSentAmount = rechargeInfoTableItem.getAmount();
							// Sleeps three seconds on the handler thread, then reads the balance
							// with task 10 so accountBalanceResults shows the acceptance message.
							Thread.sleep(3000);
							getAccountBalance(globalContext, 10);
						} catch (Exception ex) {
							mProgressDlg.dismiss();
							ex.printStackTrace();
						}
					}
					// WAIT comes from the status check when the meter answered with the token
					// frame.
					if (final_status == Enums.ResultState.WAIT) {
						mProgressDlg.dismiss();
						tokenState = Enums.ResultState.NO_RESULT;
						executeFreedomCallback(false, true, globalContext.getString(R.string.meterNotReady));
					} else if (final_status != Enums.ResultState.TOKEN_SUCCESSFUL && final_status != Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {
						// 55CC0232 in the reader queue leads to a full reconnect as RetryToken.
						// modeOfSendingToken keeps the original task, so the right token is
						// resent.
						if (LegacyMeterCommunication.mQueue.contains("55CC0232")) {
							// Bluetooth Reset
							try {
								disconnectFreedom();

								pairConnectInfoTable = AppController.GetLastConnectedMeterInformation();
								modeOfSendingToken = toDoFlag;
								mProgressDlg.dismiss();
								makeConnection(rechargeInfoTableItem, reissueTable, pairConnectInfoTable.getDeviceMacID(), globalContext,
										Enums.CurrentTask.RetryToken.ordinal(), globalContext.getString(R.string.tokenRetryText), freedomCallback, isDisconnectFreedom, initBle, localId);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							mProgressDlg.dismiss();
							tokenState = Enums.ResultState.NO_RESULT;
							executeFreedomCallback(false, true, globalContext.getString(R.string.unableToSend));
						}
					}
				}
			} catch (Exception ex) {
				mProgressDlg.dismiss();
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Handles the main ABC read on the handler thread. A broken pipe closes the socket and reports
	 * socketDisconnected. Otherwise a real code is saved as a NotSync Main reading unless an equal
	 * code is stored; for GetABC, an equal code that is already synced reports alreadySentABC. The
	 * task then continues: ConnectDevice and GetAccountBalance read the balance, Offline, Online
	 * and Reissue send their token, and GetABC disconnects.
	 */
	private final Runnable getABCResult = new Runnable() {
		@SuppressLint("SimpleDateFormat")
		public void run() {
			try {
				if(LegacyMeterCommunication.mBrokenPipe){
					try {
						InputStream tmpIn = bluetoothSocket.getInputStream();
						OutputStream tmpOut = bluetoothSocket.getOutputStream();

						if (tmpIn != null) {
							tmpIn.close();
						}
						if (tmpOut != null) {
							tmpOut.close();
						}
						/* Close Connection */
						if (bluetoothSocket != null) {
							bluetoothSocket.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
					mProgressDlg.dismiss();
				}else {
					customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);
				// Both the empty string and the sentinel text mean there is no code to store.
				if (!finalCode.equals("") && !finalCode.equals("No ABC generated for this month.")) {

					isMainABCCodeFound = true;

					// get month and year of ABC
					abcMonthYear = getABCDBDateString();

					meterReadingCodeDataList = AppController.GetInstallerMeterReadingsByLocalId(AppController.GetActiveAppRegistrationID(), customerInfoTable.getLocalId(), Enums.MeterReadingType.Main);
					meterReadingCodeTable = new InstallerMeterReadingTable();
					meterReadingCodeTable.setLocalId(customerInfoTable.getLocalId());
					if (meterReadingCodeDataList != null && !meterReadingCodeDataList.isEmpty()) {
						for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
							InstallerMeterReadingTable meterReadCodeTable = meterReadingCodeDataList.get(i);
							// The same new row object is written once for each stored reading
							// whose code differs from the new one.
							if (!meterReadCodeTable.getABCToken().equals(finalCode)) {
								meterReadingCodeTable.setABCToken(finalCode);
								meterReadingCodeTable.setMonth(Utils.abc_getDBDateString());
								meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
								meterReadingCodeTable.setSyncStatus(Enums.SyncStatus.NotSync.toString());
								meterReadingCodeTable.setReadingType(Enums.MeterReadingType.Main.toString());
								if (!meterSerialNo.isEmpty()) {
									meterReadingCodeTable.setMeterSerialNumber(meterSerialNo);
								}
								AppController.InsertUpdateInstallerMeterReadInformation(meterReadingCodeTable);
							} else {
								if (meterReadCodeTable.getSyncStatus().equals(Enums.SyncStatus.Sync.toString())) {
									if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
										executeFreedomCallback(false, true, globalContext.getString(R.string.alreadySentABC));
									}
								}
							}
						}
					} else {
						meterReadingCodeTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
						meterReadingCodeTable.setABCToken(finalCode);
						meterReadingCodeTable.setMonth(Utils.abc_getDBDateString());
						meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
						meterReadingCodeTable.setSyncStatus(Enums.SyncStatus.NotSync.toString());
						meterReadingCodeTable.setReadingType(Enums.MeterReadingType.Main.toString());
						if (!meterSerialNo.isEmpty()) {
							meterReadingCodeTable.setMeterSerialNumber(meterSerialNo);
						}
						AppController.InsertUpdateInstallerMeterReadInformation(meterReadingCodeTable);
					}
				} else if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {

					// With DG support, no-ABC is reported only when neither the main flag nor the
					// aux flag is set.
					if (customerInfoTable.getIsDGSupport() == Enums.DgSupport.SUPPORTED.getValue()) {
						if (!isMainABCCodeFound && !isAuxABCCodeFound) {
							executeFreedomCallback(false, true, globalContext.getString(R.string.noABCGenerated));
						}
					} else {
						executeFreedomCallback(false, true, globalContext.getString(R.string.noABCGenerated));
					}
				}

				// Every task except GetABC continues with its own step; GetABC ends here.
				if (toDoFlag != Enums.CurrentTask.GetABC.ordinal()) {
					if(toDoFlag==Enums.CurrentTask.ConnectDevice.ordinal())
					getAccountBalance(globalContext, Enums.CurrentTask.ConnectDevice.ordinal());
					else if(toDoFlag==Enums.CurrentTask.GetAccountBalance.ordinal())
						getAccountBalance(globalContext, Enums.CurrentTask.GetAccountBalance.ordinal());
					else if(toDoFlag==Enums.CurrentTask.Offline.ordinal()) {
					// An Offline token goes only to a meter whose serial matches the token's
					// stored serial; an empty serial fails first.
					if (meterSerialNo.isEmpty()) {
						executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
						mProgressDlg.dismiss();
						disableChannel();
					} else if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
						if (!rechargeInfoTableItem.getToken().contains("------------------------------") && !rechargeInfoTableItem.getToken().contains(";")) {
							sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
						} else {
							splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
						}
					} else {
						executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotMatchedForToken));
						mProgressDlg.dismiss();
						disableChannel();
					}
					} else if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
						if (!rechargeInfoTableItem.getToken().contains("------------------------------") && !rechargeInfoTableItem.getToken().contains(";")) {
							sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
						} else {
							splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
						}
					} else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {

						if (!reissueTable.getReissuedToken().contains("------------------------------") && !reissueTable.getReissuedToken().contains(";")) {
							sendSingleToken(reissueTable.getReissuedToken(), globalContext);
						} else {
							splitAndSendMultipleTokens(reissueTable.getReissuedToken(), globalContext);
						}
					}
				} else {
					disconnectFreedom();
					mProgressDlg.dismiss();
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Handles the aux ABC read like getABCResult, but with Aux readings and DG_FinalCode, and it
	 * sets localId on the new row. For GetABC, a missing aux code clears isAuxABCCodeFound. It
	 * always ends by calling getMainABC, which reads the main code next if this month lacks one,
	 * so the aux read always comes first.
	 */
	private final Runnable getDGABCResult = new Runnable() {
		@SuppressLint("SimpleDateFormat")
		public void run() {

			try {
				if (!DG_FinalCode.equals("") && !DG_FinalCode.equals("No ABC generated for this month.")) {

					// get month and year of ABC
					isAuxABCCodeFound = true;
					abcMonthYear = getABCDBDateString();

					// customerInfoTable is the row getABC reloaded on the worker thread just
					// before posting this Runnable.
					meterReadingCodeDataList = AppController.GetInstallerMeterReadingsByLocalId(AppController.GetActiveAppRegistrationID(), customerInfoTable.getLocalId(), Enums.MeterReadingType.Aux);
					meterReadingCodeTable = new InstallerMeterReadingTable();
					if (meterReadingCodeDataList != null && !meterReadingCodeDataList.isEmpty()) {
						for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
							InstallerMeterReadingTable meterReadCodeTable = meterReadingCodeDataList.get(i);
							if (!meterReadCodeTable.getABCToken().equals(DG_FinalCode)) {
								meterReadingCodeTable.setLocalId(localId);
								meterReadingCodeTable.setABCToken(DG_FinalCode);
								meterReadingCodeTable.setMonth(Utils.abc_getDBDateString());
								meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
								meterReadingCodeTable.setSyncStatus(Enums.SyncStatus.NotSync.toString());
								meterReadingCodeTable.setReadingType(Enums.MeterReadingType.Aux.toString());
								if (!meterSerialNo.isEmpty()) {
									meterReadingCodeTable.setMeterSerialNumber(meterSerialNo);
								}
								AppController.InsertUpdateInstallerMeterReadInformation(meterReadingCodeTable);
							} else {
								if (meterReadCodeTable.getSyncStatus().equals(Enums.SyncStatus.Sync.toString())) {
									if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
										executeFreedomCallback(false, true, globalContext.getString(R.string.alreadySentABC));
									}
								}
							}
						}
					} else {
						meterReadingCodeTable.setLocalId(localId);
						meterReadingCodeTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
						meterReadingCodeTable.setABCToken(DG_FinalCode);
						meterReadingCodeTable.setMonth(Utils.abc_getDBDateString());
						meterReadingCodeTable.setReason(globalContext.getString(R.string.abcNotSync));
						meterReadingCodeTable.setSyncStatus(Enums.SyncStatus.NotSync.toString());
						meterReadingCodeTable.setReadingType(Enums.MeterReadingType.Aux.toString());
						if (!meterSerialNo.isEmpty()) {
							meterReadingCodeTable.setMeterSerialNumber(meterSerialNo);
						}
						AppController.InsertUpdateInstallerMeterReadInformation(meterReadingCodeTable);
					}
				} else if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
					isAuxABCCodeFound = false;
				}
				// Refreshed for the steps that follow, unless the task was only to read ABC codes.
				if (toDoFlag != Enums.CurrentTask.GetABC.ordinal()) {
					customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			getMainABC();
		}
	};

	/**
	 * Turns the balance read into a stored value and a message. With no payload the stored balance
	 * is used. Task 10 reports the accepted amount and the balance through the callback; other
	 * tasks show the balance in a toast. A final thread then reports result true on the UI thread
	 * and disconnects.
	 */
	private final Runnable accountBalanceResults = new Runnable() {
		@SuppressLint("SimpleDateFormat")
		public void run() {
			try {
				if(LegacyMeterCommunication.mBrokenPipe){
					try {
						InputStream tmpIn = bluetoothSocket.getInputStream();
						OutputStream tmpOut = bluetoothSocket.getOutputStream();

						if (tmpIn != null) {
							tmpIn.close();
						}
						if (tmpOut != null) {
							tmpOut.close();
						}
						/* Close Connection */
						if (bluetoothSocket != null) {
							bluetoothSocket.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
					mProgressDlg.dismiss();
				}else {

					try {

						customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);

						String balance;
						if (!meterAccountBalance.trim().equals("")) {
							// installerAppDTO is set in connectDeviceResult, which must have run
							// before this point.
							float multiplier = Float.parseFloat(installerAppDTO.currencyMultiplier);
							// The hex payload is divided by the multiplier: "000003E8" is 1000,
							// and with a multiplier of "100" the balance is 10.0.
							balance = String.valueOf(Long.valueOf(meterAccountBalance, 16).intValue() / multiplier);
							customerInfoTable.setAccountBalance(balance);
							customerInfoTable.setAccountBalanceUpdatedOn(Utils.getCurrentDate());
							AppController.UpdateInstallerConsumerInfo(customerInfoTable);
						} else {
							// Falls back to the stored balance when the meter gave none.
							balance = Utils.nullToReplaceString(customerInfoTable.getAccountBalance());
							if (balance == null)
								balance = "";
						}
						// keep account balance for current session
						if (!Shared.isNullOrEmpty(balance) && mTransactionId > 0) {
							AppController.UpdateAccBalanceInRechargeInfoAndTokenInfoByTransId(mTransactionId, balance);
						}

						String currencySymbol = installerAppDTO.highCurrencySymbol;

						// 10 is the task value both result callbacks pass after an accepted token.
						if (toDoFlag == 10) {
							if (!balance.trim().equals("")) {
								// Formats the balance with two decimals, so 10.0 becomes 10.00.
								String timeFormat = String.format(Locale.ENGLISH, "%1.2f", Float.valueOf(balance));
								executeFreedomCallback(true, false, globalContext.getString(R.string.finalTokenAcceptMsg) +
										" " + currencySymbol + " " + tokenBeingSentAmount + " successfully." + globalContext.getString(R.string.balanceToast)
										+ " " + currencySymbol + " " + timeFormat
								);
							} else {
								executeFreedomCallback(true, false, globalContext.getString(R.string.finalTokenAcceptMsg) +
										" " + currencySymbol + " " + tokenBeingSentAmount + " successfully."
								);
							}
						} else {
							if (!balance.trim().equals("")) {
								toastMessage(globalContext.getString(R.string.balanceToast) + " " + currencySymbol + " " + Float.valueOf(balance), globalContext);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// Thread to disconnect freedom device from bluetooth
					new Thread() {
						public void run() {
							((Activity) globalContext).runOnUiThread(new Runnable() {
								public void run() {
									mProgressDlg.dismiss();
									executeFreedomCallback(true, false, null);
								}
							});

							// Runs on this background thread, so the two-second wait in
							// disconnectFreedom does not block the UI.
							disconnectFreedom();
						}
					}.start();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	/**
	 * Continues after connectDevice on the handler thread. If the adapter is off or the socket is
	 * not connected, it reports the problem and stops, turning Bluetooth off where needed.
	 * Otherwise a worker thread enters transparent mode and, when initBle is set and the user is
	 * an installer or the task is Offline, reads the serial. runnbaleActionResult then runs on the
	 * handler and decides the next step.
	 */
	private final Runnable connectDeviceResult = new Runnable() {
		public void run() {
			try {

				if (bluetoothAdapter.isEnabled()) {
					// Sets installerAppDTO, which accountBalanceResults needs for the currency
					// multiplier and symbol.
					installerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultInstallerSession();
					customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(installerAppDTO.appRegistrationId, localId);

					if (bluetoothSocket.isConnected()) {

						// A one-element array lets the worker thread pass its result to the
						// Runnable it posts.
						final boolean[] isTransMode = new boolean[1];

						Runnable runnbaleActionResult = new Runnable() {
							@Override
							public void run() {
								Timber.v("Final result : isTransMode : %s", isTransMode[0]);

								// Work continues only with a known serial, an installer session,
								// and a consumer meter number equal to that serial. Otherwise
								// serialNumberNotFound or serialNumberNotMatched is reported and
								// Bluetooth is turned off.
								if (!meterSerialNo.isEmpty()) {
									if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer
											&& customerInfoTable.getMeterNo() != null
											&& customerInfoTable.getMeterNo().equals(meterSerialNo)) {
										meterReadingCodeDataList = AppController.GetInstallerMeterReadingsByLocalId(AppController.GetActiveAppRegistrationID(), customerInfoTable.getLocalId(),
												Enums.MeterReadingType.Main);
										abcMonthYear = getABCDBDateString();
										if (meterReadingCodeDataList != null) {
											for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
												InstallerMeterReadingTable meterReadCodeTable = meterReadingCodeDataList.get(i);
												// Stored months are converted to MMM-yyyy so they
												// can be compared with abcMonthYear.
												monthList.add(toMonthYearFromABCMonth(meterReadCodeTable.getMonth()));
											}
										}

										// Aux months are loaded unless the consumer is known not
										// to support DG.
										if (customerInfoTable.getIsDGSupport() != Enums.DgSupport.NOT_SUPPORTED.getValue()) {
											List<InstallerMeterReadingTable> meterReadingCodeDataList = AppController.GetInstallerMeterReadingsByLocalId(AppController.GetActiveAppRegistrationID(),
													customerInfoTable.getLocalId(), Enums.MeterReadingType.Aux);

											if (meterReadingCodeDataList != null) {
												for (int i = 0; i < meterReadingCodeDataList.size(); i++) {
													InstallerMeterReadingTable meterReadCodeTable = meterReadingCodeDataList.get(i);
													DG_monthList.add(toMonthYearFromABCMonth(meterReadCodeTable.getMonth()));
												}
											}
										}
										// Without transparent mode nothing is sent:
										// freedomNotReady is reported, and the finally block
										// dismisses the dialog.
										if (!isTransMode[0])    // bring freedom into transparent mode
										{
											try {
												try {
													if (appSwitchedOnBluetooth)
														disableChannel();                    // disable bluetooth on device if app has switched it on
													executeFreedomCallback(false, true,
															globalContext.getString(R.string.freedomNotReady)
													);
													// On a RetryToken the socket is left open.
													if (toDoFlag != Enums.CurrentTask.RetryToken.ordinal()) {
														InputStream tmpIn = bluetoothSocket
																.getInputStream();
														OutputStream tmpOut = bluetoothSocket
																.getOutputStream();

														if (tmpIn != null) {
															tmpIn.close();
														}
														if (tmpOut != null) {
															tmpOut.close();
														}
														/* Close Connection */
														if (bluetoothSocket != null) {
															bluetoothSocket.close();
														}
													}
												} catch (IOException e) {
													e.printStackTrace();
												}
											} finally {
												mProgressDlg.dismiss();    // dismiss progress dialog
											}
										} else {
											// Reset before the reads below, so an earlier
											// broken-pipe flag does not make their result handlers
											// stop at once.
											LegacyMeterCommunication.mBrokenPipe = false;
											boolean shouldProcessingContinue = true;

											if (toDoFlag != 0) {
												if (customerInfoTable.getIsDGSupport() != Enums.DgSupport.NOT_SUPPORTED.getValue()) {
													if (!DG_monthList.contains(abcMonthYear)) {
														shouldProcessingContinue = false;
														isAuxABCCodeFound = true;
														getABC(globalContext, toDoFlag, false);
													} else if (!monthList.contains(abcMonthYear)) {
														shouldProcessingContinue = false;
														isMainABCCodeFound = true;
														getABC(globalContext, toDoFlag, true);
													}
												} else if (!monthList.contains(abcMonthYear)) {
													shouldProcessingContinue = false;
													isMainABCCodeFound     = true;
													getABC(globalContext, toDoFlag, true);
												}
											}

											if (!shouldProcessingContinue)
												return;

											Timber.v("shouldBeProcess : %s", shouldProcessingContinue);
											Timber.v("flag :  : %s", toDoFlag);

											if (toDoFlag == Enums.CurrentTask.GetABC.ordinal()) {
												if (customerInfoTable.getIsDGSupport() != Enums.DgSupport.NOT_SUPPORTED.getValue()) {
													if (!DG_monthList.contains(abcMonthYear)) {
														isAuxABCCodeFound = true;
														getABC(globalContext, toDoFlag, false);
													} else if (!monthList.contains(abcMonthYear)) {
														isMainABCCodeFound = true;
														getABC(globalContext, toDoFlag, true);
													}else {
														disconnectFreedom();
														mProgressDlg.dismiss();
													}
												} else if (!monthList.contains(abcMonthYear)) {
													isMainABCCodeFound = true;
													getABC(globalContext, toDoFlag, true);
												} else {
													disconnectFreedom();
													mProgressDlg.dismiss();
												}
											} else if (toDoFlag == Enums.CurrentTask.GetAccountBalance.ordinal())
												getAccountBalance(globalContext, Enums.CurrentTask.GetAccountBalance.ordinal());
											else if (toDoFlag == Enums.CurrentTask.Offline.ordinal()) {
												if (!meterSerialNo.isEmpty()) {
													if (rechargeInfoTableItem.getMeterSerialNumber().equals(meterSerialNo)) {
														if (!rechargeInfoTableItem.getToken().contains("------------------------------") && !rechargeInfoTableItem.getToken().contains(";")) {
															sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
														} else {
															splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
														}
													} else {
														executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotMatchedForToken));
														mProgressDlg.dismiss();
														disableChannel();
													}

												} else {
													executeFreedomCallback(false, true, globalContext.getString(R.string.serialNumberNotFound));
													mProgressDlg.dismiss();
													disableChannel();
												}
											} else if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {

												if (!rechargeInfoTableItem.getToken().contains("------------------------------") && !rechargeInfoTableItem.getToken().contains(";")) {

													sendSingleToken(rechargeInfoTableItem.getToken(), globalContext);
												} else {
													splitAndSendMultipleTokens(rechargeInfoTableItem.getToken(), globalContext);
												}
											} else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
												if (!reissueTable.getReissuedToken().contains("------------------------------") && !reissueTable.getReissuedToken().contains(";")) {
													sendSingleToken(reissueTable.getReissuedToken(),
															globalContext);
												} else {
													splitAndSendMultipleTokens(reissueTable.getReissuedToken(),
															globalContext);
												}
											} else if (toDoFlag == Enums.CurrentTask.RetryToken.ordinal()) {
												String tokenString;

												// A retry resends the recharge token for an Offline
												// or Online origin, and the reissued token
												// otherwise.
												if (modeOfSendingToken == Enums.CurrentTask.Offline.ordinal() || modeOfSendingToken == Enums.CurrentTask.Online.ordinal()) {
													tokenString = rechargeInfoTableItem.getToken();
												} else {
													tokenString = reissueTable.getReissuedToken();
												}

												if (!tokenString.contains("------------------------------") && !tokenString.contains(";")) {
													sendSingleToken(tokenString, globalContext);
												} else {
													splitAndSendMultipleTokens(tokenString, globalContext);
												}
											}
										}
									} else {
										executeFreedomCallback(false, true,
												globalContext.getString(R.string.serialNumberNotMatched)
										);
										mProgressDlg.dismiss();
										disableChannel();
									}
								} else {
									executeFreedomCallback(false, true,
											globalContext.getString(R.string.serialNumberNotFound)
									);
									mProgressDlg.dismiss();
									disableChannel();
								}
							}
						};

						// With initBle false, the stored meter number serves as the serial and
						// only transparent mode is entered.
						if (initBle) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									isTransMode[0] = sendFreedomInTransparentMode();
									if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.Installer || toDoFlag == Enums.CurrentTask.Offline.ordinal()) {
										meterSerialNo = getMeterSerialNo(true);
										Timber.v("Meter serial number : %s", meterSerialNo);
									}
									mHandler.post(runnbaleActionResult);
								}
							}).start();
						} else {
							meterSerialNo = customerInfoTable.getMeterNo();
							new Thread(new Runnable() {
								@Override
								public void run() {
									isTransMode[0] = sendFreedomInTransparentMode();
									mHandler.post(runnbaleActionResult);
								}
							}).start();
						}
					} else {
						// The socket did not connect, so the device is reported as out of range.
						disableChannel();
						executeFreedomCallback(false, true,
								globalContext.getString(R.string.freedomNotInRange)
						);
						mProgressDlg.dismiss();
					}
				}
				else {
					if (appSwitchedOnBluetooth) {
						disableChannel();
					}
					mProgressDlg.dismiss();
					executeFreedomCallback(false, true,
							globalContext.getString(R.string.enableBluetooth)
					);
				}

			} catch (Exception ex) {
				// Any exception reports somethingWrong and turns Bluetooth off if this session
				// turned it on.
				executeFreedomCallback(false, true, globalContext.getString(R.string.somethingWrong));
				// connection failed, get out of here
				if (appSwitchedOnBluetooth)
					bluetoothAdapter.disable();
				ex.printStackTrace();
				mProgressDlg.dismiss();
			}
		}
	};

	/**
	 * Decides the next step of a multi-part send on the handler thread, looping by calling
	 * sendPartOfMultipleToken again. COMMS_FAIL closes the socket. A reason101 or reason102
	 * rejection moves on to the next part; a second such rejection in a row, running out of parts,
	 * or any other reason ends the send through finalStatusUpdate. An accepted part advances the
	 * index. After the last part the row is marked accepted, the counters are reset, and the
	 * balance is read with task 10.
	 */
	private final Runnable sendMultipleResultCallback = new Runnable() {
		@SuppressLint("SimpleDateFormat")
		public void run() {
			try {
				if(final_status == Enums.ResultState.COMMS_FAIL){
					try {
						/* Close Connection */
						InputStream tmpIn = bluetoothSocket
								.getInputStream();
						OutputStream tmpOut = bluetoothSocket
								.getOutputStream();
						if (tmpIn != null) {
							tmpIn.close();
						}
						if (tmpOut != null) {
							tmpOut.close();
						}
						if (bluetoothSocket != null) {
							bluetoothSocket.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					executeFreedomCallback(false, true, globalContext.getString(R.string.socketDisconnected));
					mProgressDlg.dismiss();
					return;
				}
				else if (final_status == Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {

					try {

					// Flags 3, 4 or 5, and 7 share the duplicate handling and differ only in when
					// sent tokens are removed from InstallerEnterTokenFragment. Other flag values
					// get no handling in this branch.
					if (toDoFlag == 3) {
						if (E5ReasonString.equals(globalContext
								.getString(R.string.reason102)) || E5ReasonString.equals(globalContext.getString(R.string.reason101))) {
							// on a duplicate rejection the next part is tried, a second one ends the transaction
							duplicateRejectedFlag = duplicateRejectedFlag + 1;
							// Example: part 1 rejected this way sets the flag to 1 and sends part
							// 2. If part 2 is rejected the same way, the flag reaches 2 and the
							// send ends.
							if (duplicateRejectedFlag == 2) {
								InstallerEnterTokenFragment.getInstance().removeSentTokens();
								finalStatusUpdate(Enums.TokenTransactionStatus.Rejected); //rejected
							} else {
								tokenArrayIndex1 = tokenArrayIndex1 + 1;
								if (tokenArrayIndex1 == multipleToken1.length) {
									// Remove Multiple token
									InstallerEnterTokenFragment.getInstance().removeSentTokens();
									finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);//rejected
								} else {
									toastMessage(E5ReasonString, globalContext);
									if (reissueTable != null) {
										// The counter is saved before the next part is sent, so a
										// later resume starts after the skipped part.
										reissueTable.setTokenCounterReIssue(reissueTable.getTokenCounterReIssue() + 1);
										DBHelper.InsertReIssueTokenInfo(reissueTable);
									} else {
										rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
										AppController.UpdateRechargeInfo(rechargeInfoTableItem);
									}
									Thread.sleep(300);
									sendPartOfMultipleToken(
											multipleToken1[tokenArrayIndex1]
													.replace("\n", ""), globalContext);
								}
							}
						} else {
							finalStatusUpdate(Enums.TokenTransactionStatus.Rejected); //rejected
						}
					} else if (toDoFlag == 4 || toDoFlag == 5) {
						if (E5ReasonString.equals(globalContext
								.getString(R.string.reason102)) || E5ReasonString.equals(globalContext.getString(R.string.reason101))) {
							// on a duplicate rejection the next part is tried, a second one ends the transaction
							duplicateRejectedFlag = duplicateRejectedFlag + 1;
							if (duplicateRejectedFlag == 2) {
								finalStatusUpdate(Enums.TokenTransactionStatus.Rejected); //rejected
							} else {
								tokenArrayIndex1 = tokenArrayIndex1 + 1;
								if (tokenArrayIndex1 == multipleToken1.length) {
									// Remove Multiple token
									InstallerEnterTokenFragment.getInstance().removeSentTokens();
									finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);//rejected
								} else {

									toastMessage(E5ReasonString, globalContext);
									if (reissueTable != null) {
										reissueTable.setTokenCounterReIssue(reissueTable.getTokenCounterReIssue() + 1);
										DBHelper.InsertReIssueTokenInfo(reissueTable);
									} else {
										rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
										AppController.UpdateRechargeInfo(rechargeInfoTableItem);
									}
									Thread.sleep(300);
									sendPartOfMultipleToken(
											multipleToken1[tokenArrayIndex1]
													.replace("\n", ""), globalContext);
								}
							}
						} else {
							finalStatusUpdate(Enums.TokenTransactionStatus.Rejected); //rejected
						}
					} else if (toDoFlag == 7) {
						if (E5ReasonString.equals(globalContext
								.getString(R.string.reason102)) || E5ReasonString.equals(globalContext.getString(R.string.reason101))) {
							// on a duplicate rejection the next part is tried, a second one ends the transaction
							duplicateRejectedFlag = duplicateRejectedFlag + 1;
							if (duplicateRejectedFlag == 2) {
								if (reissueTable == null) {
									try {
										InstallerEnterTokenFragment.getInstance().removeSentTokens();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								finalStatusUpdate(Enums.TokenTransactionStatus.Rejected); //rejected

							} else {
								tokenArrayIndex1 = tokenArrayIndex1 + 1;
								if (tokenArrayIndex1 == multipleToken1.length) {
									// Remove Multiple token
									InstallerEnterTokenFragment.getInstance().removeSentTokens();
									finalStatusUpdate(Enums.TokenTransactionStatus.Rejected);//rejected
								} else {
									toastMessage(E5ReasonString, globalContext);

									if (reissueTable != null) {
										reissueTable.setTokenCounterReIssue(reissueTable.getTokenCounterReIssue() + 1);
										DBHelper.InsertReIssueTokenInfo(reissueTable);
									} else {
										rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
										AppController.UpdateRechargeInfo(rechargeInfoTableItem);
									}
									Thread.sleep(300);
									sendPartOfMultipleToken(
											multipleToken1[tokenArrayIndex1]
													.replace("\n", ""), globalContext);
								}
							}
						} else {
							finalStatusUpdate(Enums.TokenTransactionStatus.Rejected); //rejected
						}
					}

				}catch(Exception e){
						mProgressDlg.dismiss();                    // dismiss progress dialog
					e.printStackTrace();
				}
			}

				try {
				// Reached after the rejection branch too, but it only acts on success.
				if (final_status == Enums.ResultState.TOKEN_SUCCESSFUL) {
					tokenState = Enums.ResultState.NO_RESULT;
					// Example: with three parts, accepting index 2 makes it 3, which equals the
					// length, so the send finishes; accepting index 0 makes it 1 and sends the
					// next part.
					tokenArrayIndex1 = tokenArrayIndex1 + 1;
					duplicateRejectedFlag = 0;
					if (tokenArrayIndex1 == multipleToken1.length) {

						try {
							customerInfoTable = AppController.GetInstallerSpecificConsumerByLocalId(AppController.GetActiveAppRegistrationID(), localId);
							rechargeInfoTable3.setTokenSentDateTime(Utils.getDate());
							rechargeInfoTable3.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue()); //accepted
							rechargeInfoTable3.setStatus(globalContext.getString(R.string.tokenAcceptMsg));
							if (toDoFlag == Enums.CurrentTask.Online.ordinal()) {
								rechargeInfoTable3.setModeOfSendingToken("Online");
							} else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
								rechargeInfoTable3.setModeOfSendingToken("Reissue");
							} else {
								rechargeInfoTable3.setModeOfSendingToken("Offline");
							}
							// Counters go back to 0, so the token would start from its first part
							// if sent again.
							rechargeInfoTable3.setTokenCounter(0);
							AppController.UpdateRechargeInfo(rechargeInfoTable3);

							if (toDoFlag == Enums.CurrentTask.Offline.ordinal() || toDoFlag == Enums.CurrentTask.RetryToken.ordinal()) {
								InstallerEnterTokenFragment.getInstance().removeSentTokens();
							} else if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {
								reissueTable.setTokenCounterReIssue(0);
								DBHelper.InsertReIssueTokenInfo(reissueTable);
							} else {
								rechargeInfoTableItem.setTokenCounter(0);
								DBHelper.InsertRechargeInfo(rechargeInfoTableItem);
							}
							tokenBeingSentAmount = rechargeInfoTable3.getAmount();
							Thread.sleep(3000);
							getAccountBalance(globalContext, 10);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {

						toastMessage(globalContext
								.getString(R.string.tokenAcceptMsg), globalContext);

						if (toDoFlag == Enums.CurrentTask.Reissue.ordinal()) {

							reissueTable.setTokenCounterReIssue(reissueTable.getTokenCounterReIssue() + 1);
							DBHelper.InsertReIssueTokenInfo(reissueTable);
						} else {
							rechargeInfoTableItem.setTokenCounter(rechargeInfoTableItem.getTokenCounter() + 1);
							AppController.UpdateRechargeInfo(rechargeInfoTableItem);
						}

						Thread.sleep(300);
						sendPartOfMultipleToken(
								multipleToken1[tokenArrayIndex1]
										.replace("\n", ""), globalContext);
						// Returns so the WAIT and reset handling below is skipped while the loop
						// continues.
						return;
					}
				}
			}catch (Exception e){
				mProgressDlg.dismiss();
				e.printStackTrace();
				}
				// Runs after the blocks above unless the next part was just sent. WAIT and the no-valid-status case
				// also disconnect here.
				if (final_status == Enums.ResultState.WAIT) {
					mProgressDlg.dismiss();                    // dismiss progress dialog
					tokenState = Enums.ResultState.NO_RESULT;
					executeFreedomCallback(false, true, globalContext.getString(R.string.meterNotReady));
					disconnectFreedom();
				} else if (final_status != Enums.ResultState.TOKEN_SUCCESSFUL && final_status != Enums.ResultState.TOKEN_NOT_SUCCESSFUL) {// Bluetooth Reset
					// As in sendSingleTokenResult, 55CC0232 in the queue triggers a reconnect as
					// RetryToken, with modeOfSendingToken keeping the original task.
					if (LegacyMeterCommunication.mQueue.contains(
							"55CC0232")) {
						try {
							disconnectFreedom();

							pairConnectInfoTable = AppController.GetLastConnectedMeterInformation();
							modeOfSendingToken = toDoFlag;
							mProgressDlg.dismiss();                // dismiss progress dialog
							makeConnection(rechargeInfoTableItem, reissueTable, pairConnectInfoTable.getDeviceMacID(), globalContext,
									Enums.CurrentTask.RetryToken.ordinal(), globalContext.getString(R.string.tokenRetryText), freedomCallback, isDisconnectFreedom, initBle, localId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						mProgressDlg.dismiss();                    // dismiss progress dialog
						tokenState = Enums.ResultState.NO_RESULT;
						executeFreedomCallback(false, true, globalContext.getString(R.string.unableToSend));
						disconnectFreedom();
					}
				}
			} catch (Exception ex) {
				mProgressDlg.dismiss();
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Static and created when the class loads, so it binds to that thread's Looper. Every result
	 * Runnable, and the dialog updates inside them, runs there.
	 */
	private final static Handler mHandler = new Handler();
}
