/*
 * Turns a list of MenuModel entries into menu tiles for an adapter-backed view. Each tile shows a
 * title and an icon resource from its model, and its click handler also comes from the model.
 */
package com.ixrinia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrinia.R;
import com.ixrinia.webAPI.model.MenuModel;

import java.util.ArrayList;

public class FragmentMenuAdapter extends ArrayAdapter<MenuModel> {


    public FragmentMenuAdapter(@NonNull Context context, ArrayList<MenuModel> arrayList) {
        // Passes 0 as the layout resource because getView inflates its own layout, so
        // ArrayAdapter's default single-TextView binding is never used.
        super(context, 0, arrayList);

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Reuses a recycled view when one is offered and inflates layout_menu_bg only otherwise;
        // the child views are looked up again on every call because no holder is cached.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_menu_bg, parent, false);
        }

        MenuModel ob = getItem(position);
        View menuButton = convertView.findViewById(R.id.menu_button);
        TextView eventType = (TextView) convertView.findViewById(R.id.menu_title);
        ImageView imgImageView = (ImageView) convertView.findViewById(R.id.menu_icon);
        // The listener comes from the model, so each tile's action is decided in MenuModel rather
        // than in this adapter.
        menuButton.setOnClickListener(ob.setClickListener());


        eventType.setText(ob.getCourse_name());
        imgImageView.setImageResource(ob.getImgid());

        return convertView;
    }


}
