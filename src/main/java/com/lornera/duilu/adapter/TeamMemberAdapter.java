/*
 * Lists team members with avatar, name and post. setMembers copies entries into the adapter's own
 * list and redraws. getView recycles rows through a holder tag, binds text and avatar, then stores
 * the member's user id and clickable flag in a Bundle on the row. That last step requires the
 * inflated row's root view to be a UserLinearLayout.
 */
package com.lornera.duilu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.model.TeamMember;
import com.lornera.duilu.ui.UserLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberAdapter extends BaseAdapter {
    private Context context;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    private List<TeamMember> members;

    public TeamMemberAdapter(Context mContext) {
        this.context = mContext;
        members = new ArrayList<TeamMember>();
        imageLoader = ImageLoader.getInstance();
        // The options are built once and shared by every row. Only the avatar URL changes per
        // bind.
        displayOptions = buildOptions(new SimpleBitmapDisplayer());
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_product_detail_member, null);
            viewHolder = new ViewHolder();
            viewHolder.headImage = (ImageView) convertView
                    .findViewById(R.id.member_headImg);
            viewHolder.postText = (TextView) convertView
                    .findViewById(R.id.member_post_tv);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.member_name_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Text and avatar are set on every call, so a recycled row always shows the current
        // member.
        bindData(viewHolder, position);
        //pass the member's user id and clickable flag to the layout
        Bundle outBundle = new Bundle();
        // A new Bundle is built on every bind, recycled rows included, so the row carries the
        // values of the member it now shows. The cast below throws ClassCastException if the root
        // of item_product_detail_member is not a UserLinearLayout.
        outBundle.putString("user_id", members.get(position).getUser_id());
        outBundle.putString("clickable", members.get(position).getIsClickable());
        ((UserLinearLayout)convertView).setSavedState(outBundle);
        
        return convertView;
    }

    private void bindData(ViewHolder viewHolder, int position) {
        TeamMember member = members.get(position);
        // There is no null check, so every member in the list must be non-null.
        imageLoader.displayImage(member.getHeadImg(), viewHolder.headImage, displayOptions);
        viewHolder.nameText.setText(member.getName());
        viewHolder.postText.setText(member.getPost());
    }
    
    /**
     * 创建options
     */
    public DisplayImageOptions buildOptions(BitmapDisplayer bitmapDisplayer) {
        // The default avatar covers loading, failure and an empty head image URL.
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.default_headimg_200)
                .showImageOnFail(R.drawable.default_headimg_200)
                .showImageOnLoading(R.drawable.default_headimg_200)
                .displayer(bitmapDisplayer)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        return mOptions;
    }

    /**
     * Accepts a list of any TeamMember subtype and copies its entries, replacing the old ones. A
     * null argument throws NullPointerException from addAll.
     */
    public void setMembers(List<? extends TeamMember> members) {
        this.members.clear();
        this.members.addAll(members);
        notifyDataSetChanged();
    }

    /**
     * Holds one row's avatar and text views so they are looked up only when the row is inflated.
     */
    private class ViewHolder {
        public ImageView headImage;
        public TextView postText;
        public TextView nameText;
    }
}
