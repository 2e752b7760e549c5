/*
 * Shows a consumer's issued tokens and unfinished payment transactions. From this screen the user
 * can refresh the token history from the server, check or retry an incomplete vend, and resend a
 * stored token to the meter. Server vend history is written into local token storage by
 * Shared.InsertTokenInfo, and refreshRecyclerView always redraws the token list from that local
 * storage rather than from the response. Resending over BLE is asynchronous: sendToken fills the
 * static tokenInfoTable and rechargeInfoTable and starts a scan, bleScanCallback turns the found
 * device into a CommunicationHelper, and submitToken sends the token and writes the meter's answer
 * back into rechargeInfoTable. The BLE callbacks therefore depend on sendToken having run first in
 * the same flow. The host activity must implement OnFragmentInteractionListener.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerPaymentHistoryRecyclerViewAdapter;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerReissueVendRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.BLEScanResponse;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Common;
import com.ixrinia.liberty.online.common.Constants;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.commsLibrary.CommunicationHelper;
import com.ixrinia.liberty.online.commsLibrary.interfaces.ICommunicationCallback;
import com.ixrinia.liberty.online.commsLibrary.interfaces.IResponseCallback;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MultipleTokenSendStatusDTO;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.TokenTransferBitMask;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto.FavSessionResponse;
import com.ixrinia.liberty.online.communication.ble.BLEInitializer;
import com.ixrinia.liberty.online.communication.ble.advertiser.AdvertisingType;
import com.ixrinia.liberty.online.communication.bluetooth.consumer.BluetoothCommunicationHelper;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.services.ConsumerBackgroundTask;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppVendHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.CheckAppIncompleteVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.MobileAppVendResponse;
import com.ixrinia.liberty.online.webAPI.dto.VendingHistoryLog;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppVendingHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.MobileAppVendRequest;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * consumerSession is set in onCreate only for registered and secondary consumers. Every
 * list-drawing path checks it or relies on it being set, so for other user types the token list is
 * never drawn.
 */
public class ConsumerReissueVendFragment extends Fragment {

	//region Private Members
	private RecyclerView vendHistoryRecyclerView;
	/**
	 * Shown in place of the token list when the local store has no tokens for the session.
	 */
	private LinearLayout emptyLayout;
	/**
	 * Overwritten in onCreate from the default session's supply type. It only chooses the Gas or
	 * Electricity colour scheme in setColor.
	 */
	private ApiEnums.SupplyType mSupplyType = ApiEnums.SupplyType.Electricity;

	//payment history
	private RecyclerView paymentHistoryRecyclerView;
	/**
	 * Header of the payment history section. It is hidden whenever the section has nothing to show
	 * or the user lacks the mobile vending menu.
	 */
	private RelativeLayout rlPaymentHistoryHeader;
	/**
	 * Replaced with the logged-in user's default session in getVendHistoryFromServer and after a
	 * fully successful token send, so it follows changes to that session.
	 */
	private ConsumerAppDTO consumerSession;
	/**
	 * Created in onCreate for Bluetooth users, then replaced by a fresh instance with its own
	 * progress dialog on every Bluetooth send.
	 */
	private BluetoothCommunicationHelper bluetoothCommunicationHelper;
	private ImageView ivRefreshIssuedTokenList;
	private TextView tvRefreshIssuedTokenList;
	/**
	 * Shown instead of the payment list while the server still reports an incomplete transaction;
	 * buttonCheck lives in this view.
	 */
	private RelativeLayout relativeIncompleteView;
	/**
	 * Static, so it is shared by every instance of this fragment. It is built in sendToken and
	 * completed with status, timestamps and balance in submitToken before being saved.
	 */
	private static RechargeInfoTable rechargeInfoTable;
	private Button buttonCheck;
	/**
	 * Static holder for the token picked on the BLE path. bleScanCallback reads its transaction
	 * number and submitToken sends its token string after the asynchronous scan finishes.
	 */
	private static TokenInfoTable tokenInfoTable;
	/**
	 * Copied from the BLE scan response and passed to SendToken, so the send uses the device type
	 * that was actually found.
	 */
	private boolean isIHD = false;
	/**
	 * Kept as a field so the cancel action in bleScanCallback can stop an ongoing scan.
	 */
	private BLEInitializer bleInitializer = null;
	//endregion

    //region Private Event Handlers

	private void getVendHistory(boolean isManualRefresh) {

		// Uses the newest synced token as the anchor for the history query start date. The lookup
		// is scoped to the session's meter when a meter number is known, otherwise it falls back
		// to all consumer tokens.
		TokenInfoTable tokenInfo;

		if (consumerSession != null && !Shared.isNullOrEmpty(consumerSession.meterNo)) {

			tokenInfo = AppController.GetConsumerLatestSyncedTokenByMeterNumber(consumerSession.meterNo);
		}
		else {
			tokenInfo = AppController.GetConsumerLatestSyncedToken();
		}

		// Online, the server is queried. Offline, a manual refresh only redraws the local list,
		// while a non-manual call shows the no-internet alert. Both refresh controls pass false,
		// so an offline tap always shows the alert.
		if (Utils.isNetworkAvailable(getActivity())) {
			getVendHistoryFromServer(tokenInfo, isManualRefresh);
		}
		else if (isManualRefresh) {
			refreshRecyclerView(false, null);
		}
		else {
			Shared.showAlertDialog(getContext(), getString(R.string.noInternet));
		}
	}

	/**
	 * Nothing is requested when there is no logged-in user or default session, so neither callback
	 * runs in that case.
	 */
	private void getVendHistoryFromServer(TokenInfoTable tokenInfo, final boolean isManualRefresh) {

		AppUserDTO appUserDTO = BaseSessionActivity.getLoggedInUserInfo();

		if (appUserDTO != null) {

			consumerSession = appUserDTO.getDefaultConsumerSession();

			if (consumerSession != null) {

				AppVendingHistoryRequest appVendingHistoryRequest = new AppVendingHistoryRequest();

				// Enum valueOf throws when supplyType is not an exact constant name.
				appVendingHistoryRequest.SupplyType = ApiEnums.SupplyType.valueOf(consumerSession.supplyType);
				appVendingHistoryRequest.ServicePointNo = consumerSession.servicePointNumber;

				if (tokenInfo != null) {

					// FromDate is set only when a previous token exists and the helper derives a
					// date from its issue date; otherwise the request keeps its default and the
					// server decides the range.
					Date fromDate = Shared.GetFromDateForVendingHistory(tokenInfo.getTokenIssueDate());

					if (fromDate != null) {
						appVendingHistoryRequest.FromDate = fromDate;
					}
				}

				// A successful reply lands in successCallback, which stores the logs; a failure
				// runs failureCallback, which only redraws local data.
				AppController.GetConsumerVendingHistory(getActivity(), appVendingHistoryRequest, successCallback,
						failureCallback, isManualRefresh);
			}
		}
	}

	/**
	 * Rebuilds a vend request from a stored incomplete payment so the server can report that
	 * payment's outcome. Nothing is sent when no user is logged in.
	 */
	private void getVendRequestStatus(PaymentTransactionTable paymentTransactionTable) {

		MobileAppVendRequest mobileAppVendRequest = new MobileAppVendRequest();
		if(BaseSessionActivity.getLoggedInUserInfo()!=null) {
			ConsumerAppDTO consumerAppDTO = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
			mobileAppVendRequest.setMerchantTransId(paymentTransactionTable.getMerchantTransId());
			mobileAppVendRequest.setPaymentGatewayId(paymentTransactionTable.getPaymentGatewayId());
			mobileAppVendRequest.setPaymentMode(ApiEnums.TransactionPaymentMode.valueOf(paymentTransactionTable.getPaymentMode()));
			mobileAppVendRequest.setServicePointNo(consumerAppDTO.servicePointNumber);
			mobileAppVendRequest.setSupplyType(ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType));
			mobileAppVendRequest.setVendAmount(paymentTransactionTable.getVendAmount());

			// The stored request date is a 17-digit UTC string: year, month, day, hour, minute,
			// second and milliseconds, with no separators.
			mobileAppVendRequest.setPaymentRegistrationDate(DateUtil.utcStringToDate(paymentTransactionTable.getRequestDate(), "yyyyMMddHHmmssSSS"));

			Timber.v("GetNewVend from ConsumerPaymentHistoryFragment");
			// The reply goes to getNewVendSuccessCallback, or to getNewVendFailureCallback on
			// failure.
			AppController.GetNewVend(getActivity(),
					mobileAppVendRequest,
					getNewVendSuccessCallback,
					getNewVendFailureCallback,
					getContext().getString(R.string.progress_vend_status),
					false);
		}
	}

	/**
	 * Stores a freshly generated vend as an Online token under the active registration and its
	 * vend currency. The token list is redrawn only when the insert reports success.
	 */
	private void insertTokenInfo(final VendingHistoryLog vendHistoryLog) {

		if (vendHistoryLog != null) {

			long appRegistrationId = AppController.GetActiveAppRegistrationID();
			String currency = Shared.getDisplayVendCurrencySymbol(appRegistrationId);

			if (Shared.InsertTokenInfo(vendHistoryLog, appRegistrationId, currency, Enums.TokenSource.Online,
					null)) {
				refreshRecyclerView(false, null);
			}
		}
	}

	/**
	 * Takes no arguments; all state comes from the logged-in session in onCreate.
	 */
	public static ConsumerReissueVendFragment newInstance() {
		return new ConsumerReissueVendFragment();
	}

	/**
	 * Lists payment transactions that are still incomplete, or hides the whole section when there
	 * are none. consumerSession must be set when rows exist, because it supplies the currency and
	 * date format.
	 */
	private void refreshPaymentHistoryRecyclerView() {
		List<PaymentTransactionTable> paymentHistoryTokens;
		paymentHistoryTokens = AppController.GetIncompletePaymentTransactionHistory();
		if (paymentHistoryTokens != null && paymentHistoryTokens.size() > 0) {
			relativeIncompleteView.setVisibility(View.GONE);
			paymentHistoryRecyclerView.setVisibility(View.VISIBLE);
			// The currency used here is the VendUtrn currency.
			final String currency = consumerSession.getCurrencyFor(Enums.AmountType.VendUtrn);
			ApiEnums.SupplyType supplyType;
			// A blank supply type is treated as Electricity, the same default used in onCreate.
			if (Shared.isNullOrEmpty(consumerSession.supplyType)) {
				supplyType = ApiEnums.SupplyType.Electricity;
			}
			else {
				supplyType = ApiEnums.SupplyType.valueOf(consumerSession.supplyType);
			}
			final ConsumerPaymentHistoryRecyclerViewAdapter adapter =
					new ConsumerPaymentHistoryRecyclerViewAdapter(getContext(), paymentHistoryTokens, currency,
							consumerSession.supplierDateTimeFormat, supplyType);
			// Stable ids let the RecyclerView keep row identity when the adapter deletes rows.
			adapter.setHasStableIds(true);
			adapter.setListener(new ConsumerPaymentHistoryRecyclerViewAdapter.OnRefreshButtonClickListener() {
				@Override
				public void onRefreshButtonClick(PaymentTransactionTable paymentTransactionTable) {
					// A row's refresh button asks the server for the vend status of that one
					// payment.
					getVendRequestStatus(paymentTransactionTable);
				}

				@Override
				public void onItemDelete(long rowCount) {
					// When the adapter reports that no rows remain after a delete, the header,
					// incomplete view and list are all hidden.
					if (rowCount <= 0) {
						rlPaymentHistoryHeader.setVisibility(View.GONE);
						relativeIncompleteView.setVisibility(View.GONE);
						paymentHistoryRecyclerView.setVisibility(View.GONE);
					}
				}
			});
			paymentHistoryRecyclerView.setAdapter(adapter);
		}
		else {
			rlPaymentHistoryHeader.setVisibility(View.GONE);
			relativeIncompleteView.setVisibility(View.GONE);
			paymentHistoryRecyclerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the token adapter from local storage, scoped to the meter when known. After a token
	 * transfer it also syncs acceptance status with the server and shows the transfer result. It
	 * does nothing when consumerSession is null.
	 */
	private void refreshRecyclerView(boolean isRefreshAfterTokenTransfer,
	                                 final String tokenTransferMessage) {

		if (consumerSession != null) {

			List<TokenInfoTable> tokenList;

			if (!Shared.isNullOrEmpty(consumerSession.meterNo)) {
				tokenList = AppController.GetConsumerTokenListByMeterNumber(consumerSession.meterNo);
			}
			else {
				tokenList = AppController.GetConsumerTokenList();
			}

			if (tokenList != null && tokenList.size() > 0) {
				emptyLayout.setVisibility(View.GONE);
				vendHistoryRecyclerView.setVisibility(View.VISIBLE);

				// Fallback format is 12-hour time with an AM/PM marker, used when the supplier
				// gives no format.
				String tokenListItemDatetimeFormat = "dd MMM yyyy hh:mm:ss a";

				if (!Shared.isNullOrEmpty(consumerSession.supplierDateTimeFormat)) {
					tokenListItemDatetimeFormat = consumerSession.supplierDateTimeFormat;
				}

				// Amounts and meter balance use separate currency symbols, Default and
				// MeterBalance, taken from the session.
				ConsumerReissueVendRecyclerViewAdapter adapter = new
						ConsumerReissueVendRecyclerViewAdapter(getContext(), tokenList, tokenListItemDatetimeFormat,
						consumerSession.getCurrencyFor(Enums.AmountType.Default),
						consumerSession.getCurrencyFor(Enums.AmountType.MeterBalance));
				adapter.setListener(new ConsumerReissueVendRecyclerViewAdapter.OnSendButtonClickListener() {
					@Override
					public void onSendButtonClick(TokenInfoTable tokenInfoTable) {
						try {
							// Gas meters are throttled by their last reading time. When
							// Common.getNextReadingTime returns null the send goes ahead;
							// otherwise the user sees the pair's message resource followed by the
							// time as HH:mm:ss. Other supply types, and gas with no stored
							// reading, send immediately. Any exception, including from valueOf, is
							// printed and nothing is sent.
							if (ApiEnums.SupplyType.valueOf(consumerSession.supplyType) == ApiEnums.SupplyType.Gas) {
								FavSessionResponse lastMeterReadingLog = AppController.
										GetLastMeterReading(consumerSession.appRegistrationId);
								if (lastMeterReadingLog != null) {
									Pair<Date, Integer> timePair = Common.getNextReadingTime
											(lastMeterReadingLog.LastUpdatedOn, consumerSession.appRegistrationId);
									if (timePair == null) {
										sendToken(tokenInfoTable);
									} else {
										Shared.showAlertDialog(getContext(), (getString(timePair.second))
												+ new SimpleDateFormat("HH:mm:ss").format(timePair.first) + getString(R.string.text_hours));
									}
								} else {
									sendToken(tokenInfoTable);
								}
							} else {
								sendToken(tokenInfoTable);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				vendHistoryRecyclerView.setAdapter(adapter);
			}
			else {
				emptyLayout.setVisibility(View.VISIBLE);
				vendHistoryRecyclerView.setVisibility(View.GONE);
			}

			// The prompt appears only after a transfer with a non-empty message. It is a success
			// prompt when the message contains the Transaction_Successful mask name, which
			// submitToken appends for an accepted token, and an error prompt otherwise.
			if (isRefreshAfterTokenTransfer && tokenTransferMessage != null && !tokenTransferMessage.isEmpty()) {

                Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerSession.appRegistrationId, consumerSession.phoneNo, true);

                if (tokenTransferMessage.contains(TokenTransferBitMask.Transaction_Successful.toString())) {
					Shared.displaySuccessPrompt(getContext(), tokenTransferMessage);
				}
				else {
					Shared.displayErrorPrompt(getContext(), tokenTransferMessage);
				}
			}
		}
	}

	/**
	 * Two delivery paths. Classic Bluetooth connects straight to the last known meter MAC. BLE is
	 * limited to registered or secondary consumers and first scans for an IHD advertisement. Any
	 * other combination of user type and communication type does nothing. Exceptions are logged
	 * only.
	 */
	private void sendToken(final TokenInfoTable tokenInfoTable) {
		try {

			if (consumerSession != null) {
				if (AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth) {

					MeterConnectionInfoTable meterConnectionInfoTable = AppController.GetLastConnectedMeterInformation();

					// Without a remembered meter MAC there is nothing to connect to, so any
					// progress dialog is closed and the user is asked to connect a device.
					if (meterConnectionInfoTable != null && !meterConnectionInfoTable.getDeviceMacID().isEmpty()) {
						// The recharge record copies amount, meter serial, currency, transaction
						// number, receive time and token string from the selected token so the
						// send can be recorded against it.
						rechargeInfoTable = new RechargeInfoTable();
						rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
						rechargeInfoTable.setAmount(tokenInfoTable.getAmount());
						rechargeInfoTable.setMeterSerialNumber(tokenInfoTable.getMeterSerialNo());
						rechargeInfoTable.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
						rechargeInfoTable.setTransactionID(tokenInfoTable.getTransactionNumber());
						rechargeInfoTable.setTokenReceiveDateTime(tokenInfoTable.getTokenReceiveDateTime());
						rechargeInfoTable.setToken(tokenInfoTable.getTokenString());

						bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
						bluetoothCommunicationHelper.mProgressDlg = new ProgressDialog(getActivity());
						bluetoothCommunicationHelper.mProgressDlg.setCancelable(false);

						// The task type passed is the Offline ordinal, with the sendToken string
						// as the progress text.
						bluetoothCommunicationHelper.makeConnection(rechargeInfoTable, null,
								meterConnectionInfoTable.getDeviceMacID(), getContext(),
								Enums.FreedomTaskType.Offline.ordinal(), getString(R.string.sendToken));
					}
					else {
						Shared.dismissProgressMessage(getContext());
						Shared.showAlertDialogWithConnectDevice(getContext(), 0L);
					}
				}
				else if ((BaseSessionActivity.getAppUserType() == Enums.AppUserType.RegisteredConsumer
						|| BaseSessionActivity.getAppUserType() == Enums.AppUserType.SecondaryConsumer)
						&& AppController.GetCommunicationType() == Enums.CommunicationType.BLE) {

					// Stored statically before scanning because the scan and connection callbacks
					// run later and read the token from here, not from a parameter.
					ConsumerReissueVendFragment.tokenInfoTable = tokenInfoTable;

					rechargeInfoTable = new RechargeInfoTable();
					rechargeInfoTable.setAppRegistrationID(AppController.GetActiveAppRegistrationID());
					rechargeInfoTable.setAmount(tokenInfoTable.getAmount());
					rechargeInfoTable.setMeterSerialNumber(tokenInfoTable.getMeterSerialNo());
					rechargeInfoTable.setCurrencyDescription(tokenInfoTable.getCurrencyDescription());
					rechargeInfoTable.setTransactionID(tokenInfoTable.getTransactionNumber());
					rechargeInfoTable.setTokenReceiveDateTime(tokenInfoTable.getTokenReceiveDateTime());
					rechargeInfoTable.setToken(tokenInfoTable.getTokenString());

					// This progress message stays up until a bleScanCallback notification replaces
					// it.
					Shared.showProgressMessage(getActivity(), getString(R.string.progress_initialize_channel));
					// The scan targets IHD advertisements for the session's meter number, and its
					// results arrive in bleScanCallback.
					bleInitializer = new BLEInitializer(AdvertisingType.IHD, consumerSession.meterNo, getContext(), this,
							bleScanCallback, ApiEnums.SupplyType.valueOf(consumerSession.supplyType));
					bleInitializer.init();
				}
			}
		}
		catch (Exception e) {
			Timber.e(e);
		}
	}

	/**
	 * Applies the Gas or Electricity theme to the check button and refresh controls; any other
	 * supply type keeps the layout defaults. It must run after onCreateView has bound these views.
	 */
	private void setColor() {
		switch (mSupplyType) {
			case Gas:
				buttonCheck.setBackground(getActivity().
						getDrawable(R.drawable.style_rounded_button_g));
				ivRefreshIssuedTokenList.setImageDrawable(getActivity().getDrawable(R.drawable.ic_ux_refresh_g));
				tvRefreshIssuedTokenList.setTextColor(Color.parseColor("#DEAE2A"));
				break;
			case Electricity:
				buttonCheck.setBackground(getActivity().
						getDrawable(R.drawable.style_rounded_button_e));
				ivRefreshIssuedTokenList.setImageDrawable(getActivity().getDrawable(R.drawable.ic_ux_refresh_e));
				tvRefreshIssuedTokenList.setTextColor(Color.parseColor("#4B8EAB"));
				break;
			default:
				break;
		}
	}

	/**
	 * The payment section appears only for users whose menu includes VendingOnMobileApp. While an
	 * incomplete transaction is flagged, the check view replaces the list so the user must resolve
	 * it first.
	 */
	private void setupPaymentHistoryUI() {
		List<Enums.AppMenu> menus = BaseSessionActivity.getLoggedInUserInfo().getAppMenu();
		if (menus != null && menus.contains(Enums.AppMenu.VendingOnMobileApp)) {
			if (AppController.IsIncompleteTransactionAvailable()) {
				paymentHistoryRecyclerView.setVisibility(View.GONE);
				relativeIncompleteView.setVisibility(View.VISIBLE);
			}
			else {
				refreshPaymentHistoryRecyclerView();
			}
		}
		else {
			rlPaymentHistoryHeader.setVisibility(View.GONE);
			relativeIncompleteView.setVisibility(View.GONE);
			paymentHistoryRecyclerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the stored token through the connected helper, passing the IHD flag from the scan. The
	 * callback turns the meter's reply into a saved status and a user prompt.
	 */
	private void submitToken(CommunicationHelper comm) {

		ICommunicationCallback callback = new ICommunicationCallback() {

			// Each progress line from the link is logged and also shown to the user as the current
			// progress text.
			public void log(String message) {

				Timber.v(message);

				Shared.showProgressMessage(getContext(), message);
			}

			// An alert appears only when the error code and text map to a non-empty message.
			public void onError(Enums.CommunicationErrorCodes commErrorCodes, String errorMessage) {
				String displayMessage = Shared.getCommunicationErrorMessage(getContext(),
						commErrorCodes, errorMessage);
				if (!Shared.isNullOrEmpty(displayMessage)) {
					Shared.showAlertDialog(getContext(), displayMessage);
				}
			}

			// A null reply records nothing and does not redraw the list.
			public void onSuccess(Object obj) {
				MultipleTokenSendStatusDTO multipleTokenSendStatusDTO;
				StringBuilder tokenSendStatusString = new StringBuilder();
				String accountBalance = "";
				// The sent time is stamped here and again below, so the saved value is the later
				// of the two.
				rechargeInfoTable.setTokenSentDateTime(Utils.getDate());

				if (obj != null) {
					// Gas replies are raw and must be converted, which also yields an early
					// balance. Other supply types already arrive as MultipleTokenSendStatusDTO.
					if (ApiEnums.SupplyType.valueOf(consumerSession.supplyType) == ApiEnums.SupplyType.Gas) {
						multipleTokenSendStatusDTO = Common.createMultiSendTokenStatusDTO(obj, consumerSession.appRegistrationId, consumerSession.meterNo);
						if(multipleTokenSendStatusDTO!=null) {
							if(multipleTokenSendStatusDTO.SendTokenStatus!=null) {
								accountBalance = multipleTokenSendStatusDTO.SendTokenStatus.NewAccountBalance;
							}
						}
					} else {
						multipleTokenSendStatusDTO = (MultipleTokenSendStatusDTO) obj;
					}

					// Without a status object only a comms error can be recorded; it is saved and
					// shown, and the rest of the handling is skipped.
					if (multipleTokenSendStatusDTO == null) {
						tokenSendStatusString.append(getString(R.string.comms_error));
						rechargeInfoTable.setStatus(tokenSendStatusString.toString());
						AppController.UpdateRechargeInfo(rechargeInfoTable);
						refreshRecyclerView(true, tokenSendStatusString.toString());
						return;
					}

					// IHD data takes priority: saveIHDData stores it and returns the balance.
					// Otherwise the balance comes from SendTokenStatus, replacing any gas value
					// taken earlier.
					if(multipleTokenSendStatusDTO.IHDData!=null) {
						accountBalance = Shared.saveIHDData(multipleTokenSendStatusDTO.IHDData,
								consumerSession.appRegistrationId, consumerSession.appUserType,
								0L, consumerSession.meterNo);
					}
					else if(multipleTokenSendStatusDTO.SendTokenStatus!=null) {
						accountBalance = multipleTokenSendStatusDTO.SendTokenStatus.NewAccountBalance;
					}

					rechargeInfoTable.setTokenSentDateTime(Utils.getDate());
					if(multipleTokenSendStatusDTO.SendTokenStatus!=null) {
						if(multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode!=null) {
							rechargeInfoTable.setBLETokenTransStatusCode(multipleTokenSendStatusDTO.SendTokenStatus.TokenTransactionStatusCode.getValue());
						}
						// Every status mask's name is appended to the text. Each mask that maps to
						// an API rejection reason overwrites the reject code, so the last mapped
						// mask wins.
						if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList != null && multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.size() > 0) {
							for (TokenTransferBitMask bitMask : multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList) {
								tokenSendStatusString.append(bitMask.toString());
								ApiEnums.UtrnRejectionReason rejectionReason = Shared.getApiTokenRejectionReason(bitMask);
								if (rejectionReason != null)
									rechargeInfoTable.setApiRejectCode(rejectionReason.getValue());
							}
							// All tokens attempted and success reported marks the record Accepted,
							// syncs with the server, and appends the updated balance line. The
							// result looks like the mask names, a line separator, the balance
							// label, the meter-balance currency and the display value.
							if (multipleTokenSendStatusDTO.AreAllTokensAttempted) {
								if (multipleTokenSendStatusDTO.SendTokenStatus.StatusDescriptionList.contains(TokenTransferBitMask.Transaction_Successful)) {
									Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerSession.appRegistrationId, consumerSession.phoneNo, true);
									rechargeInfoTable.setStatus(tokenSendStatusString.toString());
									rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
									try {
										// The session is re-read so the balance currency reflects
										// the current default session; a failure here only skips
										// the balance line.
										consumerSession = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
										if (!Shared.isNullOrEmpty(accountBalance)) {
											rechargeInfoTable.setUpdatedAccountBalance(accountBalance);
											tokenSendStatusString.append(Constants.LINE_SEPARATOR).append(String.format("%s ",
													getString(R.string.label_updated_acc_balance))).append(consumerSession.getCurrencyFor(Enums.AmountType.MeterBalance)).append(Utils.getValueForDisplay(accountBalance));
										}
									}
									catch (Exception ex) {
										Timber.e(ex);
									}
								}
								else {
									// Failure on the first token in sequence means outright
									// rejection. For later tokens, AllowNextToken decides between
									// Accepted and Partially_Accepted, and the latter appends the
									// pending sequence, for example " [2]" when the sequence is 2.
									if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1)
										rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
									else {
										if (Shared.AllowNextToken(multipleTokenSendStatusDTO.SendTokenStatus))
											rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Accepted.getValue());
										else {
											rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
											tokenSendStatusString.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
										}
									}
									rechargeInfoTable.setStatus(tokenSendStatusString.toString());
								}
							}
							else {
								// When not every token was attempted, the first token counts as
								// Rejected and later ones as Partially_Accepted with the sequence
								// appended.
								if (multipleTokenSendStatusDTO.CurrentPendingTokenSequence == 1)
									rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Rejected.getValue());
								else {
									rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Partially_Accepted.getValue());
									tokenSendStatusString.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
								}
								rechargeInfoTable.setStatus(tokenSendStatusString.toString());
							}
						}
						else {
							// An empty mask list means the meter gave no verdict, so the record
							// stays Pending with the error text, or a comms error, plus the
							// sequence.
							if (!Shared.isNullOrEmpty(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage)) {
								tokenSendStatusString.append(multipleTokenSendStatusDTO.SendTokenStatus.ErrorMessage);
							}
							else {
								tokenSendStatusString.append(getString(R.string.comms_error));
							}
							tokenSendStatusString.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
							rechargeInfoTable.setStatus(tokenSendStatusString.toString());
							rechargeInfoTable.setTransactionStatus(Enums.TokenTransactionStatus.Pending.getValue());
						}
					}
					else {
						// SendTokenStatus is null here, so only the status text is set and the
						// transaction status keeps its previous value.
						tokenSendStatusString.append(getString(R.string.comms_error));
						tokenSendStatusString.append(MessageFormat.format(" [{0}]", multipleTokenSendStatusDTO.CurrentPendingTokenSequence));
						rechargeInfoTable.setStatus(tokenSendStatusString.toString());
					}

					Timber.v("Token transfer status : %s", tokenSendStatusString.toString());
					// The record is saved before the redraw so the prompt and list reflect the
					// stored result. The background task then starts afterwards.
					AppController.UpdateRechargeInfo(rechargeInfoTable);
					refreshRecyclerView(true, tokenSendStatusString.toString());

					ConsumerBackgroundTask backgroundTask = new ConsumerBackgroundTask();
					backgroundTask.execute();
				}
			}
		};

		// tokenInfoTable is the static token stored by sendToken.
		comm.SendToken(tokenInfoTable.getTokenString(), callback, isIHD);
	}

	//endregion

	//region Private Callback Members

	private final IAnonymousCallback<Void, AppVendHistoryResponse> successCallback = new IAnonymousCallback<Void, AppVendHistoryResponse>() {

		// Every returned log is stored as a Reissue token under the session's registration and
		// VendUtrn currency. The server sync and local redraw run afterwards even when the
		// response is empty or storing threw.
		public Void execute(AppVendHistoryResponse appVendHistoryResponse) {

			try {

                // Logs are stored only when the server reports records and actually sends a
                // non-empty array.
                if (appVendHistoryResponse != null && appVendHistoryResponse.TotalRecords > 0) {

                    if (appVendHistoryResponse.VendHistoryLogs != null && appVendHistoryResponse.VendHistoryLogs.length > 0) {
						String currency;
						long appRegistrationId;

						// Without a session, registration id and currency come from the active
						// registration instead.
						if (consumerSession == null) {
							appRegistrationId = AppController.GetActiveAppRegistrationID();
							currency = Shared.getDisplayVendCurrencySymbol(appRegistrationId);
						}
						else {
							appRegistrationId = consumerSession.appRegistrationId;
							currency = consumerSession.getCurrencyFor(Enums.AmountType.VendUtrn);
						}

                        for (int i = 0; i < appVendHistoryResponse.VendHistoryLogs.length; i++) {
							Shared.InsertTokenInfo(appVendHistoryResponse.VendHistoryLogs[i],
									appRegistrationId, currency, Enums.TokenSource.Reissue, null);
                        }
					}
				}
			}
			catch (Exception e) {
                e.printStackTrace();
            }

			Shared.checkAndSyncTokenAcceptanceStatusWithServer(getActivity(), consumerSession.appRegistrationId, consumerSession.phoneNo, true);

			refreshRecyclerView(false, null);

			return null;
		}
	};

	/**
	 * On a failed history request the list is still redrawn from local data, so the screen never
	 * stays blank.
	 */
	private final Runnable failureCallback = new Runnable() {
		@Override
		public void run() {
			try {
				refreshRecyclerView(false, null);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Relays BLE scan progress. The authenticating step gets a cancel that marks GATT as
	 * disconnected and shows the retry text. Other progress steps get an optional cancel that
	 * stops the scan. Messages without progress become alerts.
	 */
	private final IResponseCallback bleScanCallback = new IResponseCallback() {
		@Override
		public void OnNotify(String message, boolean showProgress, boolean showDismiss) {

			if (!Shared.isNullOrEmpty(message)) {

				if (showProgress) {
					if (message.equals(getString(R.string.progress_authenticating_ble_meter))) {
						Shared.showProgressMessage(getContext(), message, getString(R.string.cancel), null, false, new Runnable() {
							@Override
							public void run() {
								Shared.dismissProgressMessage(getContext());
								Common.is_Gatt_connected = false;
								Shared.showProgressMessage(getContext(),
										getString(R.string.progress_authenticating_ble_meter_retry), false);
							}
						}, null, false);
					}
					else {
						// The cancel button appears only when the notifier asks for it through
						// showDismiss.
						String cancelText = showDismiss ? getString(R.string.cancel) : null;
						Shared.showProgressMessage(getContext(), message, null, cancelText,
								false, null, new Runnable() {
									@Override
									public void run() {
										Shared.dismissProgressMessage(getContext());

										if (bleInitializer != null) {
											bleInitializer.forceStopScan();
										}
									}
								}, false);
					}
				}
				else {
					Shared.showAlertDialog(getContext(), message);
				}
			}
		}

		// Casts the result to a scan response and records whether it is an IHD. It then builds a
		// CommunicationHelper with the session's request id, BLE key, protocol and the token's
		// transaction number, and submits the token once a non-null helper arrives. Any failure
		// shows a try-again alert.
		@Override
		public void OnResponseReceived(Object response) {

			try {
				BLEScanResponse scanResponse = (BLEScanResponse) response;
				isIHD = scanResponse.isIHD;
				Common.GetCommunicationHelper(scanResponse.device, getContext(),
						consumerSession.appRequestId, consumerSession.encryptedBleKey, consumerSession.bluetoothProtocol,
						tokenInfoTable.getTransactionNumber(), getActivity(), new IResponseCallback() {
							@Override
							public void OnNotify(String alertMessage, boolean isProgress, boolean showDisableBLE) {
								if (!Shared.isNullOrEmpty(alertMessage)) {
									if (isProgress) {
										Shared.showProgressMessage(getContext(), alertMessage, showDisableBLE);
									}
									else {
										Shared.showAlertDialog(getContext(), alertMessage);
									}
								}
							}

							@Override
							public void OnResponseReceived(Object response) {
								if (response != null) {
									CommunicationHelper comm = (CommunicationHelper) response;
									submitToken(comm);
								}
							}
						}, scanResponse.isIHD);
			}
			catch (Exception e) {
				e.printStackTrace();
				Shared.showAlertDialog(getContext(), getContext().getString(R.string.error_try_again));
			}
		}
	};
	/**
	 * Maps the incomplete-vend check result to a message. successRunnable redraws the payment list
	 * and failureRunnable re-evaluates the whole section, each running when its dialog is
	 * dismissed. A missing response or return code re-evaluates the section directly.
	 */
	private final IAnonymousCallback<Void, CheckAppIncompleteVendResponse> checkIncompleteTransactionSuccessCallback = new IAnonymousCallback<Void, CheckAppIncompleteVendResponse>() {
		@Override
		public Void execute(CheckAppIncompleteVendResponse response) {
			try {

				if (response != null && response.getReturnCode() != null) {

					final Runnable successRunnable = new Runnable() {
						@Override
						public void run() {
							refreshPaymentHistoryRecyclerView();
						}
					};

					final Runnable failureRunnable = new Runnable() {
						@Override
						public void run() {
							setupPaymentHistoryUI();
						}
					};

					switch (response.getReturnCode()) {
						case Success:
							// For app-originated vends each known status gets its own message, and
							// unlisted statuses show nothing. Vends completed on the web or by
							// batch are reported at once and the list is refreshed without waiting
							// for the dialog.
							if (response.getLastIncompleteVendInfo() != null) {
								switch (response.getLastIncompleteVendInfo().VendSource) {
									case ConsumerMobileApp:
										switch (response.getLastIncompleteVendInfo().Status) {
											case PaymentConfirmationPending:
												Shared.showAlertDialog(getContext(), getString(R.string.payment_confirmation_pending), successRunnable);
												break;
											case Success_PaymentConfirmed:
												Shared.showAlertDialog(getContext(), getString(R.string.payment_confirmed), successRunnable);
												break;
											case Cancelled:
												Shared.showAlertDialog(getContext(), getString(R.string.trans_cancelled), successRunnable);
												break;
											case Success_AutoRetry:
											case Success:
												Shared.showAlertDialog(getContext(), getString(R.string.vend_generated), successRunnable);
												break;
											default:
												break;
										}
										break;
									case Web:
									case RnspVend:
									case BatchVend:
										// show message.
										Shared.showAlertDialog(getContext(), getString(R.string.incomplete_trans_completed));
										refreshPaymentHistoryRecyclerView();
										break;
									default:
										break;
								}
							}
							break;
						case TXN_Vend_Request_Completed_No_UtrnCode:
							Shared.showAlertDialog(getContext(), getString(R.string.transaction_completed_no_utrn), successRunnable);
							break;
						// An unknown status in the merchant system means the incomplete flag may
						// still hold, so the section is re-evaluated instead of simply redrawn.
						case ERR_MSE_CheckTxnStatus_Not_Supported_By_MSE:
						case TXN_Status_Unknown_In_MSE:
							Shared.showAlertDialog(getContext(), getString(R.string.vend_status_unknown),
									failureRunnable);
							break;
						case TXN_Vend_No_Incomplete_Transaction_Found:
							Shared.showAlertDialog(getContext(), getString(R.string.no_incomplete_trans), successRunnable);
							break;
						// Other codes are described from the response's XStatusCode.
						default:
							Shared.showAlertDialog(getContext(),
									Shared.getDescriptionByXStatusCode(getContext(), response.XStatusCode), failureRunnable);
							break;
					}
				}
				else {
					setupPaymentHistoryUI();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	};
	/**
	 * On a failed check the section is re-evaluated from the locally stored incomplete flag.
	 */
	private final Runnable checkIncompleteTransactionFailureCallback = new Runnable() {
		@Override
		public void run() {
			setupPaymentHistoryUI();
		}
	};
	/**
	 * If the server reports another incomplete transaction, an incomplete check runs with the
	 * after-vend callbacks. Otherwise the code's description is shown; on Success the new vend is
	 * stored and the generated message shown instead. Dismissing the dialog redraws the payment
	 * list, and also the token list on Success. A null response does nothing.
	 */
	private final IAnonymousCallback<Void, MobileAppVendResponse> getNewVendSuccessCallback = new IAnonymousCallback<Void, MobileAppVendResponse>() {
		@Override
		public Void execute(final MobileAppVendResponse response) {
			try {

				if (response != null) {
					if (response.getReturnCode() == ApiEnums.ReturnCodes.TXN_Vend_Incomplete_Transaction_Found) {
						AppController.CheckIncompleteVendTransaction(getActivity(),
								checkIncompleteTransactionSuccessCallbackAfterGetNewVend, checkIncompleteTransactionFailureCallbackAfterGetNewVend,
								false);
					}
					else {
						// The description is computed for every code, then replaced on Success.
						String message = Shared.getDescriptionByXStatusCode(getContext(), response.getReturnCode().getValue());
						if (response.getReturnCode() == ApiEnums.ReturnCodes.Success) {
							message = getString(R.string.vend_generated);
							insertTokenInfo(response.VendResponse);
						}
						Shared.showAlertDialog(getContext(), message, new Runnable() {
							@Override
							public void run() {
								refreshPaymentHistoryRecyclerView();
								if (response.getReturnCode() == ApiEnums.ReturnCodes.Success) {
									refreshRecyclerView(false, null);
								}
							}
						});
					}
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	};
	/**
	 * A failed status request only logs; the screen is left as it was.
	 */
	private final Runnable getNewVendFailureCallback = new Runnable() {
		@Override
		public void run() {
			try {
				Timber.v("getNewVendFailureCallback");
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	/**
	 * Whatever the check returns, both sections are redrawn so they match local state after the
	 * new vend attempt.
	 */
	private final IAnonymousCallback<Void, CheckAppIncompleteVendResponse> checkIncompleteTransactionSuccessCallbackAfterGetNewVend = new IAnonymousCallback<Void, CheckAppIncompleteVendResponse>() {
		@Override
		public Void execute(CheckAppIncompleteVendResponse response) {
			try {
				setupPaymentHistoryUI();
				refreshRecyclerView(false, null);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	};
	/**
	 * Failure takes the same path as success: both sections are redrawn.
	 */
	private final Runnable checkIncompleteTransactionFailureCallbackAfterGetNewVend = new Runnable() {
		@Override
		public void run() {
			setupPaymentHistoryUI();
			refreshRecyclerView(false, null);
		}
	};
	//endregion

    //region Context Contract Methods

    @Override
	public void onAttach(Context context) {
		// The host must implement OnFragmentInteractionListener; any other context throws at
		// attach time.
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		}
		else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	/**
	 * Forwards a title to the host; it does nothing once the fragment is detached.
	 */
	public void onButtonPressed(String title) {
		if (mListener != null) {
			mListener.onFragmentInteraction(title);
		}
	}

    //endregion

	//region Fragment Contract Methods

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Loads the session and creates the Bluetooth helper according to user type. Offline
		// consumers get a helper but no consumerSession, so refreshRecyclerView draws nothing for
		// them.
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		Enums.AppUserType appUserType = BaseSessionActivity.getAppUserType();

		switch (appUserType) {
			case SecondaryConsumer:
			case RegisteredConsumer:
				consumerSession = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession();
				if (AppController.GetCommunicationType() == Enums.CommunicationType.Bluetooth) {
					bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
				}
				break;
			case OfflineConsumer:
				bluetoothCommunicationHelper = new BluetoothCommunicationHelper();
				break;
			default:
				break;
		}

		// A blank supply type defaults to Electricity for the colour scheme.
		String supplyType = BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType;
		mSupplyType = ApiEnums.SupplyType.valueOf(Shared.isNullOrEmpty(supplyType) ? ApiEnums.SupplyType.Electricity.toString() : supplyType);
	}

	/**
	 * Sets the issued-token title only for Electricity sessions, binds views, and wires the
	 * refresh controls and the incomplete-transaction check button.
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_consumer_reissue_vend, container, false);

		if (mListener != null && BaseSessionActivity.getLoggedInUserInfo() != null
				&& BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession() != null
				&& BaseSessionActivity.getLoggedInUserInfo().getDefaultConsumerSession().supplyType
                .equalsIgnoreCase(ApiEnums.SupplyType.Electricity.toString())) {
            mListener.onFragmentInteraction(getString(R.string.title_issued_token));
        }

		emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
		ivRefreshIssuedTokenList = view.findViewById(R.id.iv_refresh_issued_token);
		tvRefreshIssuedTokenList = view.findViewById(R.id.tv_refresh_history);

		vendHistoryRecyclerView = (RecyclerView) view.findViewById(R.id.vend_history_recycler_view);
		vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		ivRefreshIssuedTokenList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing false means an offline tap shows the no-internet alert rather than
				// redrawing local data.
				getVendHistory(false);
			}
		});

		tvRefreshIssuedTokenList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVendHistory(false);
			}
		});

		rlPaymentHistoryHeader = view.findViewById(R.id.header_payment_history);
		relativeIncompleteView = view.findViewById(R.id.relative_incomplete);
		buttonCheck = view.findViewById(R.id.btn_check);
		paymentHistoryRecyclerView = view.findViewById(R.id.payment_history_recycler_view);
		paymentHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		buttonCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the server for the last incomplete vend, handled by the check callbacks
				// above.
				AppController.CheckIncompleteVendTransaction(getActivity(), checkIncompleteTransactionSuccessCallback,
						checkIncompleteTransactionFailureCallback, false);
			}
		});

		// Colours are applied only after every themed view has been looked up.
		setColor();
		return view;
	}

	/**
	 * Both sections are filled only after the view exists, the payment section first and then the
	 * token list from local storage.
	 */
	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupPaymentHistoryUI();
		refreshRecyclerView(false, null);
	}

	/**
	 * Clearing the listener makes onButtonPressed a no-op once the host is gone.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

    //endregion

    //region IComm Contract Methods

    private OnFragmentInteractionListener mListener;

    /**
     * Lets the fragment set the host's title text.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String strTitle);
    }

    //endregion
}
