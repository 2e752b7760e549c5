/*
 * Shows a tabbed history screen whose pages depend on the logged-in user's app menu and user type,
 * and can open on a page named in the fragment arguments. onAttach stores the host as the title
 * listener. onCreateView announces the history title, fills a pager adapter, binds the pager to
 * the tab strip, selects the requested page by its title and then copies the adapter's titles onto
 * the tabs. onDetach drops the listener. The adapter and tab layout are set only in onCreateView,
 * so both private helpers depend on it having run first.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerHistoryPagerAdapter;
import com.ixrinia.liberty.online.common.Enums;

import java.util.List;
import java.util.Objects;

public class ConsumerHistoryFragment extends Fragment {
	private ConsumerHistoryPagerAdapter adapter;
	private OnFragmentInteractionListener mListener;
	private TabLayout tabLayout;

	public ConsumerHistoryFragment() {
		// Required empty public constructor
	}

	public static ConsumerHistoryFragment newInstance() {
		return new ConsumerHistoryFragment();
	}

	/**
	 * Make sure that tab text isn't being kept outside of the Page Adapter
	 */
	private void setupTabTitles() {
		// Runs after setupWithViewPager, when there is one tab per adapter page; if any index has
		// no tab, requireNonNull throws.
		int tabCount = tabLayout.getTabCount();
		for (int x = 0; x < tabCount; x++) {
			Objects.requireNonNull(tabLayout.getTabAt(x)).setText(adapter.getPageTitle(x));
		}
	}

	/**
	 * Picks the first page whose title equals the given one, and TextUtils.equals also treats two
	 * nulls as equal; with no match the pager keeps its current page.
	 */
	private void selectPage(ViewPager pager, String title) {
		for (int x = 0; x < adapter.getCount(); x++) {
			if (TextUtils.equals(title, adapter.getPageTitle(x))) {
				pager.setCurrentItem(x);
				return;
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement the listener, and any other host fails at attach time
		// with a RuntimeException.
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
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_consumer_history,
				container, false);
		if (mListener != null) {
			mListener.onFragmentInteraction(getString(R.string.title_history));
		}

		tabLayout = view.findViewById(R.id.consumer_history_tab);
		adapter = new ConsumerHistoryPagerAdapter(getChildFragmentManager());
		// With a null menu list no page is added and the pager is empty. Only the issued-token
		// page and, for offline consumers, the token-transfer page can appear, in that order, so
		// indices vary: an offline consumer with only MeterRechargeHistory gets the transfer page
		// at index 0.
		List<Enums.AppMenu> menuList = BaseSessionActivity.getLoggedInUserInfo().getAppMenu();
		if (menuList != null) {
			if (menuList.contains(Enums.AppMenu.ReissueVendTokenConsumerApp))
				adapter.addFragment(new ConsumerReissueVendFragment(),
						getString(R.string.title_issued_token));
			if (BaseSessionActivity.getAppUserType() == Enums.AppUserType.OfflineConsumer) {
				if (menuList.contains(Enums.AppMenu.MeterRechargeHistory)) {
					adapter.addFragment(new ConsumerRechargeHistoryFragment(),
							getString(R.string.title_token_transfer_history));
				}
			}
		}
		ViewPager pager = view.findViewById(R.id.consumer_history_pager);
		pager.setAdapter(adapter);
		// The adapter must already be set, because setupWithViewPager builds its tabs from the
		// pager's current adapter.
		tabLayout.setupWithViewPager(pager);
		if (getArguments() != null) {
			String placeToGo = getArguments().getString("TARGET_FRAGMENT_ID");

			if (placeToGo != null) {
				// Enum valueOf matches the constant's exact name and throws
				// IllegalArgumentException for any other string.
				Enums.ConsumerHistoryTab place = Enums.ConsumerHistoryTab.valueOf(getArguments()
						.getString("TARGET_FRAGMENT_ID"));
				// Each tab name selects the page with the matching title, if that page was added above.
				switch (place) {
					case IssuedTokenHistory:
						selectPage(pager, getString(R.string.title_issued_token));
						break;
					case TokenTransferHistory:
						selectPage(pager, getString(R.string.title_token_transfer_history));
						break;
					case BuyTokenHistory:
						// No buy-token page is added above, so the current page stays selected.
						break;
				}
			}
		}
		setupTabTitles();
		return view;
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
