/*
 * Backs an autocomplete field with stored installer consumers, matching typed text against each
 * consumer's decrypted service point number. The adapter is built on the caller's list, so the
 * filter's clear and add calls rewrite that same list, which getCount and getItem read. The full
 * set survives only in tempItems, copied at construction. Each row and each picked suggestion
 * shows the decrypted number.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartenix.liberty.online.Utils.Encryption;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.ArrayList;
import java.util.List;

public class InstallerConsumerArrayAdapter extends ArrayAdapter<InstallerConsumerInfoTable> {
    private final List<InstallerConsumerInfoTable> items;
    private final int resourceId;
    /**
     * Snapshot taken at construction and scanned by every filter pass, so consumers added to the
     * caller's list later are not searched.
     */
    private final List<InstallerConsumerInfoTable> tempItems;
    private final List<InstallerConsumerInfoTable> suggestions;
    private final Context context;
    private final Filter consumerFilter = new Filter() {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // The autocomplete field writes this string into its text box when a suggestion is
            // picked, so it shows the readable number rather than the stored value.
            return new Encryption().decrypt(((InstallerConsumerInfoTable) resultValue).getServicePointNumber());
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                suggestions.clear();
                for (InstallerConsumerInfoTable consumer : tempItems) {
                    // The match is a case-insensitive prefix test: typing "ab" matches a decrypted
                    // "AB123" but not "XAB1". Consumers with no stored number are skipped.
                    if (consumer.getServicePointNumber() != null && new Encryption().decrypt(consumer.getServicePointNumber()).toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(consumer);
                    }
                }

                FilterResults filterResults = new FilterResults();
                // A copy is handed over because suggestions is cleared and refilled on the next
                // pass, which can run on the filter's worker thread while this result is still
                // being published.
                filterResults.values = new ArrayList<>(suggestions);
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // With no constraint the result has count 0, so publishResults empties the list
                // rather than restoring the full set.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<InstallerConsumerInfoTable> filterList = (ArrayList<InstallerConsumerInfoTable>) results.values;
            if (results.count > 0) {
                // clear and add act on items itself, because it is the list the superclass was
                // built on.
                clear();
                for (InstallerConsumerInfoTable consumer : filterList) {
                    add(consumer);
                    notifyDataSetChanged();
                }
            } else {
                clear();
                notifyDataSetChanged();
            }
        }
    };

    public InstallerConsumerArrayAdapter(@NonNull Context context, int resource, ArrayList<InstallerConsumerInfoTable> consumers) {
        super(context, resource, consumers);
        this.items = consumers;
        this.context = context;
        this.resourceId = resource;
        tempItems = new ArrayList<>(consumers);
        suggestions = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return consumerFilter;
    }

    @Nullable
    @Override
    public InstallerConsumerInfoTable getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        try {
            if (convertView == null) {
                // The cast means the context passed to the constructor must be an Activity for
                // rows to inflate.
                convertView = ((Activity) context).getLayoutInflater().inflate(resourceId, parent, false);
            }
            InstallerConsumerInfoTable consumer = getItem(position);
            if (convertView != null) {
                TextView servicePoint = convertView.findViewById(R.id.tv_service_point_item);
                if (servicePoint != null && consumer != null && !Shared.isNullOrEmpty(consumer.getServicePointNumber())) {
                    servicePoint.setText(new Encryption().decrypt(consumer.getServicePointNumber()));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
