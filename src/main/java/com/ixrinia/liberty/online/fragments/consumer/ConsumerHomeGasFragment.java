/*
 * Builds the gas home screen from fixed details and usage tabs followed by history tabs chosen
 * from the logged-in user's app menu, shown in a pager bound to a tab strip. onCreate caches the
 * user's default consumer session for the title sent to the host. onCreateView finds the tab
 * layout, calls addTabs, binds the pager and rewrites the tab titles from the adapter. The
 * arguments can then replace this screen with the token entry screen for the offline task, or jump
 * to the issued-token tab stored in tokenHistoryIndex for the reissue task.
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
import com.ixrinia.liberty.online.adapter.consumer.ConsumerHomeGasTabAdapter;
import com.ixrinia.liberty.online.appDTO.AppUserDTO;
import com.ixrinia.liberty.online.appDTO.ConsumerAppDTO;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;

import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class ConsumerHomeGasFragment extends Fragment {
	private ConsumerHomeGasTabAdapter adapter;

	private OnFragmentInteractionListener mListener;
	private TabLayout tabLayout;
	private ConsumerAppDTO mConsumerAppDTO;
	/**
	 * Pager index of the issued-token tab, or -1 while addTabs has added none.
	 */
	private int tokenHistoryIndex = -1;

	/**
	 * Builds a new adapter on every call, and reads tabLayout, so the tab layout must be assigned
	 * first.
	 */
	private void addTabs() {
		adapter = new ConsumerHomeGasTabAdapter(getChildFragmentManager());

		AppUserDTO user = BaseSessionActivity.getLoggedInUserInfo();
		List<Enums.AppMenu> aMenu = user.getAppMenu();
		// index of the last tab added so far
		int tabCount = 1;
		adapter.addFragment(ConsumerDefaultTabGasFragment.newInstance(), getString(R.string.title_details));
		adapter.addFragment(ConsumerGasUsageTabFragment.newInstance(), getString(R.string.title_usage));
		if (aMenu.contains(Enums.AppMenu.VendingOnMobileApp) || aMenu.contains(Enums.AppMenu.ReissueVendTokenConsumerApp)) {
			adapter.addFragment(ConsumerTokenHistoryFragment.newInstance(), getString(R.string.title_issued_token));
			tabCount++;
			// Details and usage always take indices 0 and 1, so the counter moves from 1 to 2 and
			// the issued-token tab, when present, is always at index 2.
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
			adapter.addFragment(ConsumerRefundTokenFragment.newInstance(), getString(R.string.title_refund_token));
			tabCount++;
		}
		// The counter holds the last index, so the strip scrolls once two history tabs follow
		// details and usage; for example, supply control and retain without issued-token give 1 +
		// 1 + 1 = 3.
		if (tabCount > 2) {
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		}

	}

	public ConsumerHomeGasFragment() {
		// Required empty public constructor
	}

	public static ConsumerHomeGasFragment newInstance() {
		return new ConsumerHomeGasFragment();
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
		View rootView = inflater.inflate(R.layout.fragment_consumer_home_gas, container, false);
		if (mListener != null) {
			mListener.onFragmentInteraction(Shared.GetConnectionName(mConsumerAppDTO, getString(R.string.title_home)));
		}
		tabLayout = rootView.findViewById(R.id.home_tab_layout);
		// addTabs reads tabLayout, so it must follow the findViewById above.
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
					// Replaces the whole home screen in the activity's online container;
					// requireNonNull throws if the fragment has no activity.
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
