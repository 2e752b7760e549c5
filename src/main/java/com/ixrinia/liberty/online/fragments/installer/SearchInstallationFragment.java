/*
 * Lets an installer look up installation jobs by service point number, or by meter serial number
 * plus supply type, and then open a job's processing screen or the commissioning screen. A search
 * runs validateInput, which builds an AppInstallationHistoryRequest and hands it to
 * AppController.GetInstallationJob along with a success callback and a failure runnable. When the
 * server answers no data found and a meter number is typed, getMeterInfo asks for basic meter
 * info. It then stores an InstallerConsumerInfoTable row with encrypted fields and opens
 * InstallerCommissioningFragment. Results are kept in Shared.appInstallationHistoryResponse, and
 * the static flags of BaseSessionActivity change the flow when another app started this screen.
 */
package com.ixrinia.liberty.online.fragments.installer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.installer.InstallationJobRecyclerViewAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.InstallerAppDTO;
import com.ixrinia.liberty.online.callbacks.IAnonymousCallback;
import com.ixrinia.liberty.online.common.Constants;
import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.common.ExternalAppEnums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.common.SumoEditText;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.liberty.online.webAPI.dto.AppInstallationHistoryResponse;
import com.ixrinia.liberty.online.webAPI.dto.AppMeterInfoResponse;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.liberty.online.webAPI.vo.AppInstallationHistoryRequest;
import com.ixrinia.liberty.online.webAPI.vo.AppMeterInfoRequest;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * The hosting activity must implement OnFragmentInteractionListener, which onAttach enforces by
 * casting the context.
 */
public class SearchInstallationFragment extends Fragment {

	/**
	 * Set in onAttach and cleared in onDetach; used only to send the screen title to the activity.
	 */
	private OnFragmentInteractionListener mListener;
	private SumoEditText mMeterNumberText;
	private SumoEditText mServicePointNumberText;
	private Button mSearchButton;
	private RecyclerView installationJobRecyclerView;
	private TextView recordListHeader;
	/**
	 * When true, onCreateView fills the list from Shared.appInstallationHistoryResponse; it is set
	 * from the retain_results argument.
	 */
	private boolean isRetainRecords = false;
	/**
	 * Meter number from the meter_no argument, passed on to ProcessInstallationFragment; it is
	 * separate from the meter field's typed text.
	 */
	private String mMeterNumber;
	/**
	 * Installer session taken from the logged-in user by fillSupplyTypeDropDown; requests are sent
	 * only while it is non-null.
	 */
	private InstallerAppDTO mInstallerAppDto = null;
	private Spinner mSupplyTypeSpinner;
	/**
	 * Supply type from the supply_type argument, used only to preselect the spinner when another
	 * app started this screen.
	 */
	private ApiEnums.SupplyType mSupplyType;

	public SearchInstallationFragment() {
		// Required empty public constructor
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The cast fails if the hosting activity does not implement the listener, and the
			// rethrown exception names the context.
			mListener = (OnFragmentInteractionListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public static SearchInstallationFragment newInstance() {
		return new SearchInstallationFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_search_installation, container, false);

		// onAttach runs before onCreateView, so the listener is normally set by now and the title
		// reaches the activity.
		if (mListener != null) {
			mListener.onFragmentInteraction(getString(R.string.title_installation));
		}

		mServicePointNumberText = rootView.findViewById(R.id.input_service_point_no);
		mSupplyTypeSpinner = rootView.findViewById(R.id.fuel_type_spinner);
		mMeterNumberText = rootView.findViewById(R.id.input_meter_serial_no);
		ImageButton scanQRImageButton = rootView.findViewById(R.id.button_meter_barcode_scan);
		mSearchButton = rootView.findViewById(R.id.btnSearchRecord);
		installationJobRecyclerView = rootView.findViewById(R.id.installation_job_recycler_view);
		recordListHeader = rootView.findViewById(R.id.header_installation_list);
		// The list needs a layout manager before refreshRecyclerView sets an adapter on it.
		installationJobRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		// search on return input
		mServicePointNumberText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				try {
					// Either the IME done action or an Enter key event counts as a submit, and
					// returning true marks the event as handled.
					if (actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						// A hardware Enter sends both a down and an up event; only the down event
						// clicks, so one press runs one search.
						if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
							mSearchButton.performClick();
						}
						return true;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				return false;
			}
		});

		mSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network request is sent only when validation passes.
				validateInput();
			}
		});
		scanQRImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View scanButton) {
				startScanActivity();
			}
		});

		/*
		 * fill supply type drop down
		 */
		fillSupplyTypeDropDown();
		// Manual search is turned off when another app started this screen; the search then comes
		// from the passed arguments below.
		if (BaseSessionActivity.isCalledFromAnotherApp) {
			mSearchButton.setEnabled(false);
			mSearchButton.setBackgroundColor(Color.GRAY);
		}

		// This check runs before the arguments below are read, so it uses the value this fragment
		// instance kept from an earlier view creation, such as when the view is rebuilt from the
		// back stack.
		if (isRetainRecords) {
			refreshRecyclerView(Shared.appInstallationHistoryResponse);
		}

		// Mock API mode prefills a test service point number.
		if (Constants.IS_MOCK_API)
			mServicePointNumberText.setText("TEST00001");

		if (getArguments() != null) {
			isRetainRecords = getArguments().getBoolean("retain_results");
			String servicePointNAumber = getArguments().getString("service_point_no");
			mMeterNumber = getArguments().getString("meter_no");

			/*
			The arguments may not contain the supply type key.
			 */
			if (getArguments().containsKey("supply_type")) {
				try {
					// The default is only a fallback since containsKey was checked; valueOf can
					// throw for an unknown number, which shows the invalid supply type alert and
					// also stores that text in BaseSessionActivity.gMessage.
					int supplyType = getArguments().getInt("supply_type", ApiEnums.SupplyType.Electricity.getValue());
					if (supplyType >= 0) {
						mSupplyType = ApiEnums.SupplyType.valueOf(supplyType);
						// The first fill ran before mSupplyType was set, so refilling lets the
						// spinner preselect it.
						fillSupplyTypeDropDown();
					}
				} catch (Exception ex) {
					BaseSessionActivity.gMessage = getString(R.string.invalid_supply_type);
					Shared.showAlertDialog(getContext(), getString(R.string.invalid_supply_type));
				}
			}

			// A passed service point number starts the search at once, with no tap from the user.
			if (!Shared.isNullOrEmpty(servicePointNAumber)) {
				mServicePointNumberText.setText(servicePointNAumber);
				mSearchButton.performClick();
			}
		}

		return rootView;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Only the scanned text is used; a scan with no contents, such as a cancelled one, leaves
		// the meter field as it was.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, result);
		if (scanResult.getContents() != null) {
			try {
				final String scannedResult = scanResult.getContents();
				mMeterNumberText.setText(scannedResult);
			} catch (Exception ex) {
				Shared.showToastMsg(getContext(), getString(R.string.invalidBarCode));
			}
		}
	}

	/**
	 * Starts the ZXing scanner with a prompt, a 1000 by 600 scan area and locked orientation. It
	 * is started from the fragment, so the result comes back to this fragment's onActivityResult
	 * under IntentIntegrator.REQUEST_CODE.
	 */
	private void scanMeterSerialNumber() {
		try {
			Intent intent = new IntentIntegrator(getActivity()).createScanIntent();
			intent.putExtra("PROMPT_MESSAGE", getString(R.string.placeBarCode));
			intent.putExtra("SCAN_WIDTH", 1000);
			intent.putExtra("SCAN_HEIGHT", 600);
			intent.putExtra("ORIENTATION_LOCKED", true);
			startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
		} catch (Exception ex) {
			ex.printStackTrace();
			Utils.LogException(ex);
			Shared.showAlertDialog(getContext(), getString(R.string.somethingWrong));
		}
	}

	/**
	 * Fills the spinner with the supply types the installer session supports, and preselects
	 * mSupplyType when another app started this screen. It is called once during view creation and
	 * again after mSupplyType is read from the arguments.
	 */
	private void fillSupplyTypeDropDown() {
		/*
		Logic to get supported supply type by installer.
		 */
		final AppUserDTO loginUserInfo = BaseSessionActivity.getLoggedInUserInfo();
		// With no logged-in user, mInstallerAppDto keeps its earlier value.
		if (loginUserInfo != null) {
			mInstallerAppDto = loginUserInfo.getDefaultInstallerSession();
		}

		// With no session or no supported supply data, the spinner keeps whatever adapter it had,
		// which is none on the first call.
		if (mInstallerAppDto != null && mInstallerAppDto.supportedSupply != null) {
			List<String> supportedSupplyTypeList = Shared.getSupportedSupplyTypeList(mInstallerAppDto.supportedSupply);
			if (supportedSupplyTypeList.size() > 0) {
				ArrayAdapter adapLocations = new ArrayAdapter(Objects.requireNonNull(getActivity()), R.layout.supply_type_item_layout, supportedSupplyTypeList);
				adapLocations.setDropDownViewResource(R.layout.supply_type_item_layout);
				mSupplyTypeSpinner.setAdapter(adapLocations);
				if (BaseSessionActivity.isCalledFromAnotherApp) {
					// Matching compares mSupplyType.toString() with the list's strings, so the
					// preselect happens only when the list uses those same names.
					if (mSupplyType != null && supportedSupplyTypeList.contains(mSupplyType.toString()))
						mSupplyTypeSpinner.setSelection(adapLocations.getPosition(mSupplyType.toString()));
				}
			} else {
				// When the list is empty the spinner has no adapter and no selected item, so
				// validateInput allows only a service point search.
				mSupplyTypeSpinner.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks the fields in priority order: a service point number wins over a meter number, and a
	 * meter number also needs a supply type. For example, with both fields filled, only the
	 * service point number is validated and sent.
	 */
	private void validateInput() {
		try {
			// Old errors are cleared first, so only this run's error shows.
			mServicePointNumberText.setError(null);
			mMeterNumberText.setError(null);

			String servicePointNo = mServicePointNumberText.getText().toString();
			String meterNo = mMeterNumberText.getText().toString();
			// The supply type is null if the spinner has no selection.
			Object selectedSupplyType = mSupplyTypeSpinner.getSelectedItem();
			// Spinner items are supply type names, so valueOf turns the shown text back into the
			// enum; a name with no match throws and lands in the catch below.
			ApiEnums.SupplyType supplyType = selectedSupplyType != null ? ApiEnums.SupplyType.valueOf(selectedSupplyType.toString()) : null;
			boolean error = false;

			if (!Shared.isNullOrEmpty(servicePointNo)) {
				// This check returns true for a bad number, the opposite sense of the meter check
				// below.
				if (Utils.isServicePointNumberInValid(servicePointNo)) {
					mServicePointNumberText.setError(getString(R.string.error_invalid_service_point_no));
					mServicePointNumberText.requestFocus();
					error = true;
				}
			} else if (!Shared.isNullOrEmpty(meterNo)) {
				if (!Utils.isMeterSerialNumberValid(meterNo)) {
					mMeterNumberText.setError(getString(R.string.error_invalid_meter_no));
					mMeterNumberText.requestFocus();
					error = true;
				} else if (supplyType == null) {
					error = true;
					Shared.showAlertDialog(getContext(), getString(R.string.invalid_supply_type));
				}
			} else if (Shared.isNullOrEmpty(meterNo)
					&& Shared.isNullOrEmpty(servicePointNo)) {
				// Reached when both fields are empty.
				error = true;
				mServicePointNumberText.requestFocus();
				Shared.showAlertDialog(getContext(), getString(R.string.installer_search_consumer_error));
			}

			if (!error) {
				// The request carries the session's registration ID and phone number.
				if (mInstallerAppDto != null) {
					Shared.hideKeyBoard(getContext());
					final AppInstallationHistoryRequest appInstallationHistoryRequest = new AppInstallationHistoryRequest();
					appInstallationHistoryRequest.setAppRegistrationID(mInstallerAppDto.appRegistrationId);
					appInstallationHistoryRequest.setPhoneNo(mInstallerAppDto.phoneNo);
					// A service point number takes precedence; otherwise the request carries the
					// meter number and the supply type.
					if (!Shared.isNullOrEmpty(servicePointNo)) {
						appInstallationHistoryRequest.setServicePointNo(servicePointNo);
					} else {
						appInstallationHistoryRequest.setMeterNo(meterNo);
						appInstallationHistoryRequest.setSupplyType(supplyType);
					}
					// The reply arrives in getInstallationJobSuccessCallback, or in
					// getInstallationJobFailureCallback on failure.
					AppController.GetInstallationJob(getActivity(),
							appInstallationHistoryRequest, getInstallationJobSuccessCallback, getInstallationJobFailureCallback);
				} else {
					Shared.showAlertDialog(getContext(), getString(R.string.unableToProcessRequest));
				}
			}
		} catch (Exception ex) {
			// Any failure here, including a bad spinner value, is only logged.
			Timber.e(ex);
		}
	}

	/**
	 * Success Callback for get installation job api call.
	 * It shows the retrieved jobs, or fetches basic meter info when none were found.
	 */
	@SuppressLint({"CheckResult"})
	private final IAnonymousCallback<Void, AppInstallationHistoryResponse> getInstallationJobSuccessCallback = new IAnonymousCallback<Void, AppInstallationHistoryResponse>() {
		@Override
		public Void execute(final AppInstallationHistoryResponse appInstallationHistoryResponse) {
			try {
				// A no data found return code falls back to basic meter info when a meter number
				// is typed; any other response, including null, goes to the list branch.
				if (appInstallationHistoryResponse != null
						&& appInstallationHistoryResponse.getReturnCode() == ApiEnums.ReturnCodes.Database_NO_Data_Found) {
					//Call basic meter info
					if (!Shared.isNullOrEmpty(Objects.requireNonNull(mMeterNumberText.getText()).toString())) {
						getMeterInfo();
					} else {
						Shared.showAlertDialog(getContext(),
								getString(R.string.noRecordFound));
					}
				} else {
					// Saved in shared state so that a rebuilt view can show it again while
					// isRetainRecords is set.
					Shared.appInstallationHistoryResponse = appInstallationHistoryResponse;

					if (appInstallationHistoryResponse == null
							|| appInstallationHistoryResponse.getInstallationList() == null
							|| appInstallationHistoryResponse.getInstallationList().size() == 0) {
						// For an external caller whose job is still NotSubmitted, the status
						// becomes JobNotFound and gMessage holds the alert text.
						if (BaseSessionActivity.isCalledFromAnotherApp
								&& BaseSessionActivity.gInstallationJobSubmitStatus == ExternalAppEnums.InstallationJobSubmitStatus.NotSubmitted.getValue()) {
							BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.JobNotFound.getValue();
							BaseSessionActivity.gMessage = getString(R.string.no_installation_record);
						}
						Shared.showAlertDialog(getContext(), getString(R.string.no_installation_record));
					} else {
						if (BaseSessionActivity.isCalledFromAnotherApp) {
							if (BaseSessionActivity.gInstallationJobSubmitStatus == ExternalAppEnums.InstallationJobSubmitStatus.NotSubmitted.getValue()) {
								BaseSessionActivity.gInstallationJobSubmitStatus = ExternalAppEnums.InstallationJobSubmitStatus.NotSubmitted.getValue();
							}
						}
					}
					// Also called for empty results: a null response leaves the list as it was,
					// while an empty list shows an empty adapter.
					refreshRecyclerView(appInstallationHistoryResponse);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

	};

	/**
	 * On failure this only logs when another app started the screen; the user sees no message from
	 * here.
	 */
	private final Runnable getInstallationJobFailureCallback = new Runnable() {
		@Override
		public void run() {
			try {
				if (BaseSessionActivity.isCalledFromAnotherApp) {
					Timber.v("Called from another app");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Sends the typed meter number and the spinner's supply type to
	 * AppController.GetBasicMeterInfo; the reply goes to meterInfoSuccessCallback or
	 * meterInfoFailureCallback.
	 */
	private void getMeterInfo() {
		if ((Objects.requireNonNull(mMeterNumberText.getText()).toString()).isEmpty()) {
			Shared.showAlertDialog(getActivity(), getString(R.string.error_enter_meter_number));
		} else {
			try {
				if (mInstallerAppDto != null) {
					AppMeterInfoRequest appMeterInfoRequest = new AppMeterInfoRequest();
					appMeterInfoRequest.MeterNo = Objects.requireNonNull(mMeterNumberText.getText()).toString();
					// getSelectedItem is null when the spinner has no items, and calling toString
					// on it throws into the catch below, which logs it.
					appMeterInfoRequest.SupplyType = ApiEnums.SupplyType.valueOf(mSupplyTypeSpinner.getSelectedItem().toString());
					appMeterInfoRequest.setAppRegistrationID(mInstallerAppDto.appRegistrationId);
					appMeterInfoRequest.setPhoneNo(mInstallerAppDto.phoneNo);
					AppController.GetBasicMeterInfo(getActivity(),
							appMeterInfoRequest, meterInfoSuccessCallback, meterInfoFailureCallback);
				} else {
					Shared.showAlertDialog(getContext(), getString(R.string.unableToProcessRequest));
				}
			} catch (Exception e) {
				Timber.e(e);
				// Only an exception whose message is exactly Invalid request reaches the user; any
				// other is only logged.
				if (Objects.equals(e.getMessage(), "Invalid request")) {
					Shared.showToastMsg(getActivity(), "Invalid request");
				}
			}
		}
	}

	@SuppressLint("CheckResult")
	private final IAnonymousCallback<Void, AppMeterInfoResponse> meterInfoSuccessCallback = new IAnonymousCallback<Void, AppMeterInfoResponse>() {
		// One Encryption instance serves every response that this callback handles.
		Encryption encryption = new Encryption();

		@Override
		public Void execute(AppMeterInfoResponse appMeterInfoResponse) {
			try {
				if (appMeterInfoResponse != null) {
					if (appMeterInfoResponse.getReturnCode() != null) {
						Timber.v("get meter info Success callback : %s", appMeterInfoResponse.getReturnCode().toString());
						if (appMeterInfoResponse.getReturnCode() == ApiEnums.ReturnCodes.Success) {
							// A meter with WAN available is stored and opened for commissioning;
							// otherwise the no pending job alert shows.
							if (appMeterInfoResponse.WanStatus == ApiEnums.WanStatus.WanAvailable) {
								InstallerConsumerInfoTable installerConsumerInfoTable = new InstallerConsumerInfoTable();
								installerConsumerInfoTable.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
								installerConsumerInfoTable.setMeterNo(appMeterInfoResponse.MeterNo);
								installerConsumerInfoTable.setMeterProtocol(appMeterInfoResponse.MeterProtocol.getValue());
								installerConsumerInfoTable.setSupplyType(appMeterInfoResponse.SupplyType.getValue());
								// The service point number and BLE keys are stored encrypted;
								// empty BLE keys are stored as null rather than encrypted.
								installerConsumerInfoTable.setServicePointNumber(encryption.encrypt(appMeterInfoResponse.ServicePointNo));
								installerConsumerInfoTable.setBleKey(Shared.isNullOrEmpty(appMeterInfoResponse.BLEKeys) ? null : encryption.encrypt(appMeterInfoResponse.BLEKeys));
								installerConsumerInfoTable.setMeterStatus(appMeterInfoResponse.MeterStatus.getValue());
								// A missing Bluetooth protocol is stored as None.
								if (appMeterInfoResponse.BluetoothProtocol != null)
									installerConsumerInfoTable.setBluetoothProtocol(appMeterInfoResponse.BluetoothProtocol.getValue());
								else
									installerConsumerInfoTable.setBluetoothProtocol(ApiEnums.BluetoothProtocol.None.getValue());
								if (appMeterInfoResponse.WanStatus != null)
									installerConsumerInfoTable.setWanStatus(appMeterInfoResponse.WanStatus.getValue());
								installerConsumerInfoTable.setIsMeterInfoCalled(true);
								// The returned row ID goes to the commissioning screen along with
								// the plain service point number.
								Long installerConsumerInfoId = AppController.InsertInstallerConsumerInfo(installerConsumerInfoTable, true); //inserted and updated

								navigateToCommissioningFragment(installerConsumerInfoId, appMeterInfoResponse.ServicePointNo);
							} else {
								Shared.showAlertDialog(getContext(),
										getString(R.string.no_pending_job_found));
							}
						} else {
							Shared.showAlertDialog(getContext(),
									getString(R.string.no_record_found));
						}
					} else {
						// With no return code, the alert text is looked up from the XStatusCode.
						Shared.showAlertDialog(getContext(), Shared.getDescriptionByXStatusCode(getContext(), appMeterInfoResponse.XStatusCode));
					}
				} else {
					Shared.showAlertDialog(getContext(), getString(R.string.fetch_metre_info_error));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The keyboard and the progress message are cleared after every outcome, including a
			// caught exception.
			Shared.hideKeyBoard(getContext());
			Shared.dismissProgressMessage(getContext());
			return null;
		}
	};

	/**
	 * Replaces this fragment in installer_container and adds the change to the back stack under
	 * installer_b, so Back returns to the search.
	 */
	private void navigateToCommissioningFragment(Long installerConsumerInfoId, String servicePointNo) {
		Objects.requireNonNull(getActivity()).getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.installer_container, InstallerCommissioningFragment.newInstance(installerConsumerInfoId, servicePointNo, -1), "dialog")
				.addToBackStack("installer_b")
				.commit();
	}

	/**
	 * Clears the progress message; no alert is shown on failure.
	 */
	private final Runnable meterInfoFailureCallback = new Runnable() {
		@Override
		public void run() {
			try {
				Shared.dismissProgressMessage(getContext());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				Shared.dismissProgressMessage(getContext());
			}
		}
	};

	/**
	 * Builds a new adapter from the response's installation list each time; a null response
	 * changes nothing. A tapped row's index opens ProcessInstallationFragment.
	 */
	private void refreshRecyclerView(AppInstallationHistoryResponse appInstallationHistoryResponse) {
		if (appInstallationHistoryResponse != null) {
			recordListHeader.setVisibility(View.VISIBLE);
			installationJobRecyclerView.setVisibility(View.VISIBLE);
			InstallationJobRecyclerViewAdapter installationJobRecyclerViewAdapter = new InstallationJobRecyclerViewAdapter(appInstallationHistoryResponse.getInstallationList());
			installationJobRecyclerViewAdapter.setListener(new InstallationJobRecyclerViewAdapter.OnDetailsButtonClickListener() {
				@Override
				public void onDetailButtonClick(int index) {
					showProcessInstallationFragment(index);
				}
			});
			installationJobRecyclerView.setAdapter(installationJobRecyclerViewAdapter);
		}
	}

	/**
	 * Only the tapped index, as position, and the optional meter_no argument are passed, not the
	 * job itself.
	 */
	private void showProcessInstallationFragment(int index) {

		final Bundle arguments = new Bundle();
		arguments.putInt("position", index);
		if (!Shared.isNullOrEmpty(mMeterNumber)) {
			arguments.putString("meter_no", mMeterNumber);
		}
		FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
		FragmentTransaction fragTransaction = fm.beginTransaction();

		Fragment processInstallationFragment = ProcessInstallationFragment.newInstance();
		processInstallationFragment.setArguments(arguments);
		fragTransaction.addToBackStack("installer_b");
		fragTransaction.replace(R.id.installer_container, processInstallationFragment);
		fragTransaction.commit();
	}

	/**
	 * Without camera permission, it asks with request code 1 and does not scan. This fragment does
	 * not override onRequestPermissionsResult, so once permission is granted another tap is needed
	 * to scan.
	 */
	private void startScanActivity() {
		try {
			/*
			check camera permission and request it if it is not granted yet.
			*/
			if (Objects.requireNonNull(getActivity()).checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
			} else {
				scanMeterSerialNumber();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnFragmentInteractionListener {
		/**
		 * Receives the screen title when the view is created.
		 */
		void onFragmentInteraction(String title);
	}

}
