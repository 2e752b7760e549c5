/*
 * Fills menu rows from MenuModel items, binding each row's title, icon and click handler, and
 * reuses any row view the list hands back instead of inflating a new one.
 */
package com.zalberel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalberel.R;
import com.zalberel.webAPI.model.MenuModel;

import java.util.ArrayList;

public class FragmentMenuAdapter extends ArrayAdapter<MenuModel> {

    public FragmentMenuAdapter(@NonNull Context context, ArrayList<MenuModel> arrayList) {

        // Resource id 0 is passed because getView inflates its own layout, so the ArrayAdapter's
        // default text-view binding is never used.
        super(context, 0, arrayList);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A row is inflated only when no recycled view is given; a reused view keeps its old text,
        // icon and listener until the three setters below overwrite them.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_menu_bg, parent, false);
        }
        MenuModel menuModel = getItem(position);

        View menuItem = convertView.findViewById(R.id.menu_button);
        TextView menuTitle = convertView.findViewById(R.id.menu_title);
        ImageView menuImage = convertView.findViewById(R.id.menu_icon);

        menuItem.setOnClickListener(menuModel.setClickListener());
        menuTitle.setText(menuModel.getCourse_name());
        menuImage.setImageResource(menuModel.getImgid());

        return convertView;

    }
}
