/*
 * Builds the electricity home screen from a details tab plus optional usage and history tabs
 * chosen from the logged-in user's app menu, shown in a pager bound to a tab strip. onCreate
 * caches the user's default consumer session, which feeds the title sent to the host and decides
 * which details page is used. onCreateView finds the tab layout, calls addTabs, binds the pager
 * and rewrites the tab titles from the adapter. The arguments can then either replace this screen
 * in the activity's container for the offline task or jump to the issued-token tab for the reissue
 * task, using the index addTabs stored in tokenHistoryIndex.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerHomeElectricityTabAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.appDTO.ihd.AccountingMeterState;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.fragments.ihd.UsageHistoryIHDFragment;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class ConsumerHomeElectricityFragment extends Fragment {
	private ConsumerHomeElectricityTabAdapter adapter;

	private OnFragmentInteractionListener mListener;
	private TabLayout tabLayout;
	private ConsumerAppDTO mConsumerAppDTO;
	/**
	 * Pager index of the issued-token tab, or -1 while no such tab has been added.
	 */
	private int tokenHistoryIndex = -1;

	/**
	 * Builds a new adapter on every call, and reads tabLayout, so the tab layout must be assigned
	 * first.
	 */
	private void addTabs() {
		adapter = new ConsumerHomeElectricityTabAdapter(getChildFragmentManager());

		AppUserDTO user = BaseSessionActivity.getLoggedInUserInfo();
		List<Enums.AppMenu> aMenu = user.getAppMenu();
		// index of the last tab added so far
		int tabCount = 1;
		if (mConsumerAppDTO != null) {
			if (mConsumerAppDTO.meterData != null) {
				if (mConsumerAppDTO.meterData.GeneralInformation != null) {
					if (mConsumerAppDTO.meterData.GeneralInformation.getPaymentmode() != null) {
						Timber.v("Accounting meter state : %d", mConsumerAppDTO.meterData.GeneralInformation.getPaymentmode());
						// Any known payment mode other than prepayment gets the credit details
						// page; a null at any link from session down to payment mode falls back to
						// the prepayment details page.
						if (mConsumerAppDTO.meterData.GeneralInformation.getPaymentmode().equals(AccountingMeterState.PrepaymentMode.getValue())) {
							adapter.addFragment(ConsumerDefaultTabElectricityFragment.newInstance(), getString(R.string.title_details));
						} else {
							adapter.addFragment(ConsumerDefaultTabElectricityCreditFragment.newInstance(), getString(R.string.title_details));
						}
					} else {
						adapter.addFragment(ConsumerDefaultTabElectricityFragment.newInstance(), getString(R.string.title_details));
					}
				} else {
					adapter.addFragment(ConsumerDefaultTabElectricityFragment.newInstance(), getString(R.string.title_details));
				}
			} else {
				adapter.addFragment(ConsumerDefaultTabElectricityFragment.newInstance(), getString(R.string.title_details));
			}
		} else {
			adapter.addFragment(ConsumerDefaultTabElectricityFragment.newInstance(), getString(R.string.title_details));
		}
		// When present, the usage tab sits at index 1; without it the details tab at index 0 is
		// the last one, so the counter drops to 0.
		if (aMenu.contains(Enums.AppMenu.AppIHDConnect)) {
			adapter.addFragment(UsageHistoryIHDFragment.newInstance(), getString(R.string.title_usage));
		} else {
			tabCount = 0;
		}
		if (aMenu.contains(Enums.AppMenu.VendingOnMobileApp) || aMenu.contains(Enums.AppMenu.ReissueVendTokenConsumerApp)) {
			adapter.addFragment(ConsumerTokenHistoryFragment.newInstance(), getString(R.string.title_issued_token));
			tabCount++;
			// The counter is bumped before it is recorded, so the issued-token tab lands at 2 (1 +
			// 1) when there is a usage tab and at 1 (0 + 1) when there is not.
			tokenHistoryIndex = tabCount;
		}
		if (aMenu.contains(Enums.AppMenu.SupplyControlTransactionHistory)) {
			adapter.addFragment(ConsumerSupplyControlTransactionFragment.newInstance(), getString(R.string.title_supply_control));
			tabCount++;
		}
		if (aMenu.contains(Enums.AppMenu.RetainCreditTransactionHistory)) {
			adapter.addFragment(ConsumerRetainHistoryFragment.newInstance(), getString(R.string.title_retain_token));
			tabCount++;
		}
		if (aMenu.contains(Enums.AppMenu.RefundCodeTransactionHistory) || aMenu.contains(Enums.AppMenu.ProcessRefund)) {
			tabCount++;
			adapter.addFragment(ConsumerRefundTokenFragment.newInstance(), getString(R.string.title_refund_token));
		}
		// The counter holds the last index, so the strip scrolls only with four or more tabs:
		// details, usage and issued-token end at index 2 and stay fixed, while adding supply
		// control brings it to 3.
		if (tabCount > 2)
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
	}

	public ConsumerHomeElectricityFragment() {
		// Required empty public constructor
	}

	public static ConsumerHomeElectricityFragment newInstance() {
		return new ConsumerHomeElectricityFragment();
	}

	private void setupTabText() {
		int tabCount = tabLayout.getTabCount();
		for (int x = 0; x < tabCount; x++) {
			Objects.requireNonNull(tabLayout.getTabAt(x)).setText(adapter.getPageTitle(x));
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	public void onButtonPressed(String title) {
		if (mListener != null) {
			mListener.onFragmentInteraction(title);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUserDTO loggedinUser = BaseSessionActivity.getLoggedInUserInfo();
		if (loggedinUser != null) {
			mConsumerAppDTO = loggedinUser.getDefaultConsumerSession();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_consumer_home_electricity, container, false);
		if (mListener != null) {
			// The title comes from Shared.GetConnectionName, given the cached session and the home
			// title string; the session is null if no user was logged in at onCreate.
			mListener.onFragmentInteraction(Shared.GetConnectionName(mConsumerAppDTO, getString(R.string.title_home)));
		}
		tabLayout = rootView.findViewById(R.id.home_tab_layout);
		addTabs();
		ViewPager pager = rootView.findViewById(R.id.home_pager);
		pager.setAdapter(adapter);
		tabLayout.setupWithViewPager(pager);
		setupTabText();
		if (getArguments() != null) {
			// Bundle.getInt returns 0 for a missing key, so 0 means no task was requested.
			int task = getArguments().getInt("current_task");
			if (task != 0) {
				Enums.CurrentTask currentTask = Enums.CurrentTask.valueOf(getArguments().getInt("current_task"));
				Timber.v("Task : %s", currentTask);
				if (currentTask == Enums.CurrentTask.Offline) {
					FragmentTransaction fragmentTransaction =
							Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
					// Swaps the whole home screen for the token entry screen in the activity's
					// online container; requireNonNull throws if the fragment has no activity.
					fragmentTransaction.replace(R.id.online_container, ConsumerEnterTokenFragment.newInstance());
					fragmentTransaction.commit();
				} else if (currentTask == Enums.CurrentTask.Reissue) {
					try {
						// Jumps only if addTabs added an issued-token tab; any exception from the
						// pager is logged and the current page is kept.
						if (tokenHistoryIndex >= 0)
							pager.setCurrentItem(tokenHistoryIndex);
					} catch (Exception e) {
						Timber.e(e);
					}
				}
			}
		}
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(String title);
	}

}
