/*
 * Backs a flat list with a replaceable list of users. setData swaps the list and refreshes, and
 * getView fills each item_contact row with the user's avatar, name and company.
 */
package com.lornera.duilu.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.rongyun.RongUserInfo;
import com.lornera.duilu.ui.VipHeadImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The users a contact search found, one row each with avatar and name.
 */
public class ContactSearchAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<RongUserInfo> users = new ArrayList<RongUserInfo>();

    public ContactSearchAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<RongUserInfo> users) {
        // A null argument becomes an empty list so that getCount and getView never touch null. The
        // caller's list itself is kept, so later changes to it show up at the next refresh.
        this.users = users == null ? new ArrayList<RongUserInfo>() : users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids point to different users after setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list has no recycled row to offer.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact, parent, false);
        }
        RongUserInfo user = users.get(position);
        VipHeadImageView head = (VipHeadImageView) convertView.findViewById(R.id.vip_head_imgae);
        // A null URL is passed as an empty string. Unlike the contacts list, search rows set no
        // VIP info and no position.
        head.loadHeadImage(user.getImageUrl() == null ? "" : user.getImageUrl());
        ((TextView) convertView.findViewById(R.id.name)).setText(user.getUserName());
        ((TextView) convertView.findViewById(R.id.content)).setText(user.getCompany());
        return convertView;
    }
}
