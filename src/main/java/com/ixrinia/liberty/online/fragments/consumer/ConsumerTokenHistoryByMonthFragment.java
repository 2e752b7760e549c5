/*
 * Shows one month's header row and, when expanded, that month's token history list. The parent
 * must call setIndexMonthYearData and setMonthRowAndButtonListener before the view is created:
 * setUiLayout writes the month label, and a header click calls monthRowListener. Expanding only
 * flips the arrow and asks the MonthRowListener for data. The list appears only when the parent
 * answers through refreshUi, which builds a ConsumerTokenHistoryAdapter and forwards its button
 * events to the OnButtonClickListener. Collapsing hides both the list and the no-data text.
 */
package com.ixrinia.liberty.online.fragments.consumer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.adapter.consumer.ConsumerTokenHistoryAdapter;
import com.ixrinia.liberty.online.appDTO.ConsumerTokenHistoryDTO;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.util.List;

// One expandable month row of the token history list
public class ConsumerTokenHistoryByMonthFragment extends Fragment {

    /**
     * Month text and year shown in the header; both are set only through setIndexMonthYearData.
     */
    private String currentMonth;
    private int currentYear;
    private RelativeLayout layout;
    private RecyclerView vendHistoryRecyclerView;
    private TextView noDataAvailableTV, monthName;
    private ImageView arrowImage;
    /**
     * True means collapsed, so the next header click expands the row; it starts true.
     */
    private boolean isArrowRotated = true;
    private MonthRowListener monthRowListener;
    /**
     * Row position handed back in each data request, so the parent knows which row asked.
     */
    private int index;
    private boolean flag;
    private OnButtonClickListener onButtonClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.consumer_token_history_by_monthlayout, container, false);
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // here we set the views and click events to the widgets,,, methode called form the onviewcreate method
    private void setUiLayout(View itemView) {
        noDataAvailableTV = itemView.findViewById(R.id.no_data_txt);
        monthName = itemView.findViewById(R.id.month_name);
        // Joins month and year with a hyphen. If setIndexMonthYearData was never called, this
        // reads "null-0".
        monthName.setText(currentMonth + "-" + currentYear);
        layout = itemView.findViewById(R.id.month_layout);
        arrowImage = itemView.findViewById(R.id.month_arrow);
        vendHistoryRecyclerView = itemView.findViewById(R.id.vend_history_recycler_view_new);
        // A vertical linear layout manager is needed before any adapter set in callAdapter can
        // show items.
        vendHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current state, so each click toggles between expanded and collapsed.
                setRowState(isArrowRotated);
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUiLayout(view);
    }

    /**
     * Called by the parent with the month's data after a monthRowListener request.
     */
    public void refreshUi(List<ConsumerTokenHistoryDTO> tokeninfoList, String tariff, String transType, String creditFunctions, String chargeFunctions) {
        callAdapter(tokeninfoList, tariff, transType, creditFunctions, chargeFunctions);
    }

    // expands the row and asks the MonthRowListener for its data, or collapses it
    public void setRowState(boolean isArrowRotated) {
        if (isArrowRotated) {
            // Throws a NullPointerException if setMonthRowAndButtonListener was not called first.
            monthRowListener.monthRowListener(index, currentMonth, currentYear);
            this.isArrowRotated = false;
            arrowImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_keyboard_arrow_down_24dp));

        } else {
            this.isArrowRotated = true;
            arrowImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_keyboard_arrow_right_24dp));

            // Both the list and the no-data message are hidden, so a later expand starts blank
            // until refreshUi or setNoDataAvailable is called.
            vendHistoryRecyclerView.setVisibility(View.GONE);
            noDataAvailableTV.setVisibility(View.GONE);

        }
    }

    public void setMonthRowAndButtonListener(MonthRowListener monthRowListener, OnButtonClickListener onButtonClickListener) {
        this.monthRowListener = monthRowListener;
        this.onButtonClickListener = onButtonClickListener;
    }

    public void setIndexMonthYearData(int index, String currentMonth, int currentYear) {
        this.index = index;
        this.currentMonth = currentMonth;
        this.currentYear = currentYear;
    }

    // adapter class call from this methode.
    private void callAdapter(List<ConsumerTokenHistoryDTO> tokeninfoList, String tariff, String transType, String creditFunctions, String chargeFunctions) {
        // Before onViewCreated the recycler view is null, so data passed in that window is
        // dropped.
        if (vendHistoryRecyclerView != null) {
            // A new adapter is built on every call and replaces the previous one.
            ConsumerTokenHistoryAdapter vendingHistoryAdapter = new ConsumerTokenHistoryAdapter(getContext(), tokeninfoList, tariff, transType, creditFunctions, chargeFunctions);
            vendHistoryRecyclerView.setVisibility(View.VISIBLE);
            vendHistoryRecyclerView.setAdapter(vendingHistoryAdapter);
            vendingHistoryAdapter.setListener(new ConsumerTokenHistoryAdapter.OnButtonClickListener() {
                @Override
                public void onRefreshButtonClick(PaymentTransactionTable paymentTransactionTable) {
                    // Each adapter event is relayed unchanged to the parent's
                    // OnButtonClickListener, which must have been set.
                    onButtonClickListener.onRefreshButtonClick(paymentTransactionTable);
                }

                @Override
                public void onCancelButtonClick(PaymentTransactionTable paymentTransactionTable, boolean isPower) {
                    onButtonClickListener.onCancelButtonClick(paymentTransactionTable, isPower);
                }

                @Override
                public void onSendButtonClick(TokenInfoTable tableTokenInfo) {
                    onButtonClickListener.onSendButtonClick(tableTokenInfo);
                }

                @Override
                public void onItemDelete(String txId) {
                    onButtonClickListener.onItemDelete(txId);
                }
            });
        }
    }

    /**
     * Null checks make this a no-op if it is called before the view exists.
     */
    public void setNoDataAvailable(boolean showMsg) {
        if (showMsg) {
            if (noDataAvailableTV != null)
                noDataAvailableTV.setVisibility(View.VISIBLE);
        } else {
            if (noDataAvailableTV != null)
                noDataAvailableTV.setVisibility(View.GONE);
        }
    }

    // listener method to get data
    interface MonthRowListener {
        /**
         * Receives the row index with its month and year when a row expands.
         */
        void monthRowListener(int position, String month, int year);
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    // listener for the buttons of the history items
    public interface OnButtonClickListener {
        void onRefreshButtonClick(PaymentTransactionTable paymentTransactionTable);

        void onCancelButtonClick(PaymentTransactionTable paymentTransactionTable, boolean isPower);

        void onSendButtonClick(TokenInfoTable tableTokenInfo);

        void onItemDelete(String txId);
    }
}
