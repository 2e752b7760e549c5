/*
 * Hosts the payment tabs in a ViewPager tied to a TabLayout. Recharge always comes first, followed
 * by debt and bill tabs according to the customer's allowed flags, or both tabs when there are no
 * customer details. As pages scroll or are selected, a title for the current index is sent to the
 * host activity through OnFragmentInteractionListener, which onAttach requires. A selected page
 * that implements PageVisibleListener is told it became visible.
 */
package com.zalberel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalberel.R;
import com.zalberel.adapter.FragmentAdapter;
import com.zalberel.callbacks.PageVisibleListener;

import java.util.ArrayList;
import java.util.List;

public class PaymentTabFragment extends TelrarexBaseFragment {

    public PaymentTabFragment() {
    }

    public static PaymentTabFragment newInstance() {
        return new PaymentTabFragment();
    }

    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_telrarex_payment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        FragmentAdapter fragmentAdapter;
        // Titles and fragments are kept in two parallel lists, so each add to one must be matched
        // at the same position in the other. The order is recharge, debt, bill.
        List<Fragment> fragmentList = new ArrayList<>();
        List<String> fragmentTitleList = new ArrayList<>();

        fragmentList.add(TelrarexRechargeFragment.newInstance());
        fragmentTitleList.add(getString(R.string.txt_recharge));

        // With customer details present, each optional tab depends on its own flag; with none,
        // both tabs are added.
        if (getCustomerDetails() != null) {
            if (getCustomerDetails().debtpaymentallowed) {
                fragmentTitleList.add(getString(R.string.txt_pay_debt));
                fragmentList.add(DebtPayFragment.newInstance());
            }

            if (getCustomerDetails().billpaymentallowed) {
                fragmentTitleList.add(getString(R.string.txt_pay_bill));
                fragmentList.add(BillPayFragment.newInstance());
            }
        } else {
            fragmentTitleList.add(getString(R.string.txt_pay_debt));
            fragmentList.add(DebtPayFragment.newInstance());

            fragmentTitleList.add(getString(R.string.txt_pay_bill));
            fragmentList.add(BillPayFragment.newInstance());
        }

        fragmentAdapter = new FragmentAdapter(getChildFragmentManager(), fragmentTitleList, fragmentList);
        final ViewPager viewPager = view.findViewById(R.id.pager);
        viewPager.setAdapter(fragmentAdapter);
        TabLayout tabLayout = view.findViewById(R.id.page_tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

                // Fires repeatedly during a drag, with i the index of the leftmost visible page,
                // so the reported title can change before a page settles. The branches follow the
                // tab list built above. With details present but neither flag set, no title is
                // reported.
                if (getCustomerDetails() != null) {
                    if (getCustomerDetails().billpaymentallowed && getCustomerDetails().debtpaymentallowed) {
                        setPageTitleAll(i, mListener);
                    } else if (getCustomerDetails().billpaymentallowed) {
                        setPageTitleBill(i, mListener);
                    } else if (getCustomerDetails().debtpaymentallowed) {
                        setPageTitleDebt(i, mListener);
                    }
                } else {
                    setPageTitleAll(i, mListener);
                }
            }

            @Override
            public void onPageSelected(int i) {
                Fragment selectedFragment = fragmentAdapter.getItem(i);

                // The selected page is notified only when it implements PageVisibleListener.
                if (selectedFragment instanceof PageVisibleListener) {
                    PageVisibleListener visibleChangeListener = (PageVisibleListener) selectedFragment;
                    visibleChangeListener.onVisible();
                }

                if (getCustomerDetails() != null) {
                    if (getCustomerDetails().billpaymentallowed && getCustomerDetails().debtpaymentallowed) {
                        setPageTitleAll(i, mListener);
                    } else if (getCustomerDetails().billpaymentallowed) {
                        setPageTitleBill(i, mListener);
                    } else if (getCustomerDetails().debtpaymentallowed) {
                        setPageTitleDebt(i, mListener);
                    }
                } else {
                    setPageTitleAll(i, mListener);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Maps an index for the three-tab layout: 1 is debt, 2 is bill, and any other index, including
     * 0, reports the btn_recharge string, which differs from the txt_recharge tab label.
     */
    private void setPageTitleAll(int i, OnFragmentInteractionListener listener) {
        switch (i) {
            case 1: {
                listener.onFragmentInteraction(getString(R.string.txt_pay_debt));
                break;
            }
            case 2: {
                listener.onFragmentInteraction(getString(R.string.txt_pay_bill));
                break;
            }
            default: {
                listener.onFragmentInteraction(getString(R.string.btn_recharge));
            }
        }
    }

    /**
     * For the recharge plus bill layout, index 1 is the bill tab. Index 2 also reports bill, and
     * any other index reports recharge.
     */
    private void setPageTitleBill(int i, OnFragmentInteractionListener listener) {
        switch (i) {
            case 1: {
                listener.onFragmentInteraction(getString(R.string.txt_pay_bill));
                break;
            }
            case 2: {
                listener.onFragmentInteraction(getString(R.string.txt_pay_bill));
                break;
            }
            default: {
                listener.onFragmentInteraction(getString(R.string.btn_recharge));
            }
        }
    }

    /**
     * For the recharge plus debt layout, index 1 is the debt tab. Index 2 reports bill, and any
     * other index reports recharge.
     */
    private void setPageTitleDebt(int i, OnFragmentInteractionListener listener) {
        switch (i) {
            case 1: {
                listener.onFragmentInteraction(getString(R.string.txt_pay_debt));
                break;
            }
            case 2: {
                listener.onFragmentInteraction(getString(R.string.txt_pay_bill));
                break;
            }
            default: {
                listener.onFragmentInteraction(getString(R.string.btn_recharge));
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement OnFragmentInteractionListener; otherwise attaching fails
        // with a RuntimeException naming the context.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener reference is cleared on detach, so the fragment no longer refers to the
        // host.
        mListener = null;
    }

    /**
     * Implemented by the host activity to receive the title of the current payment page.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String payTitle);
    }
}
