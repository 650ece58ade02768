/*
 * Row holder whose constructor looks up the name, phone, place, delete, default-marker and main
 * container views once. It exposes them as public fields so an adapter can fill them and attach
 * click handlers.
 */
package com.pribevan.idongyang.custom_views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevan.idongyang.R;

public class MyViewHolder extends RecyclerView.ViewHolder {
    public TextView myName, mPhone, mPlace,delete;
    public TextView mDefault_tv;
    public LinearLayout layout;
    public MyViewHolder(View itemView) {
        super(itemView);
        myName = (TextView) itemView.findViewById(R.id.item_names);
        mPhone = (TextView) itemView.findViewById(R.id.item_phone);
        mPlace = (TextView) itemView.findViewById(R.id.item_place);
         delete= (TextView) itemView.findViewById(R.id.item_place_del);
         layout = (LinearLayout) itemView.findViewById(R.id.lin_main);
        mDefault_tv = (TextView) itemView.findViewById(R.id.default_tv);
    }
}
