/*
 * Lists share targets as icon-and-name cells from a caller-supplied list of ShareMedia. Each entry
 * carries a type code, a label and a drawable resource id. Row views are recycled through a holder
 * stored as the view tag.
 */
package com.lornera.duilu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;
import java.util.List;

public class SharePanelAdapter extends BaseAdapter {

    private List<ShareMedia> shares;
    private Context context;

    public SharePanelAdapter(java.util.List<ShareMedia> mList, Context mContext) {
        this.shares = mList;
        this.context = mContext;
    }

    @Override
    public int getCount() {
        // A null list makes this throw, so pass an empty list when there are no targets.
        return shares.size();
    }

    @Override
    public Object getItem(int position) {
        return shares.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_share_pannel, null);
            viewHolder = new ShareViewHolder();
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.share_icon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.share_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ShareViewHolder) convertView.getTag();
        }

        ShareMedia media =  shares.get(position);
        // iconRes must be a valid drawable resource id, because it is set directly as the image.
        viewHolder.iconView.setImageResource(media.iconRes);
        viewHolder.nameView.setText(media.name);
        return convertView;
    }

    private class ShareViewHolder {
        public ImageView iconView;
        public TextView nameView;
    }

    /**
     * Value holder for one target. The type field takes one of the TYPE_ codes and is never read
     * by this adapter, so it is there for whoever handles the chosen item. Serializable lets an
     * entry go through standard Java serialization.
     */
    public static class ShareMedia implements DontObfuscateInterface, Serializable{
        public static final int TYPE_WEIXIN = 1;
        public static final int TYPE_WEIXIN_CIRCLE = 2;
        public static final int TYPE_SINA_WEIBO = 3;

        public int type;
        public String name;
        public int iconRes;

        public ShareMedia(int type, String name, int iconRes) {
            this.type = type;
            this.name = name;
            this.iconRes = iconRes;
        }
    }
}
