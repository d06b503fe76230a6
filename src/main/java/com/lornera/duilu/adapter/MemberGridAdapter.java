/*
 * Fills a grid cell with a member's head image and name, reusing recycled cells through a
 * ViewHolder kept in the view tag.
 */
package com.lornera.duilu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.model.BaseMember;
import com.lornera.duilu.utils.AppUtils;

/**
 * 成员宫格：头像与姓名
 */
public class MemberGridAdapter extends CommonListAdapter<BaseMember> {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = AppUtils.getDisplayImageOptions(new SimpleBitmapDisplayer(),
            R.drawable.default_headimg_200);

    public MemberGridAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated and its two views are looked up once; later binds of the same
        // cell read them back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_member_grid, null);
            holder = new ViewHolder();
            holder.headImage = (ImageView) convertView.findViewById(R.id.member_headImg);
            holder.nameText = (TextView) convertView.findViewById(R.id.member_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BaseMember member = data.get(position);
        // ImageLoader ties the request to this ImageView, so a recycled cell drops the previous
        // member's pending load and shows the new member's image.
        imageLoader.displayImage(member.getHeadImg(), holder.headImage, displayOptions);
        holder.nameText.setText(member.getName());
        return convertView;
    }

    private static class ViewHolder {
        ImageView headImage;
        TextView nameText;
    }
}
