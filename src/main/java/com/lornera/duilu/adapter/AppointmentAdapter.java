/*
 * A ListView adapter over its own copy of the appointments, which setData rebuilds. Each row is
 * inflated once and reused through a ViewHolder kept in the view's tag. getView then only rebinds
 * the row's four views: the logo through the shared ImageLoader, the title, the time, and a place
 * line formatted from province, city and address.
 */
package com.lornera.duilu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.model.AppointmentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists appointments: the product's logo and title, the meeting time and the place. The position
 * doubles as the id, which the list screen uses to find the tapped appointment.
 */
public class AppointmentAdapter extends BaseAdapter {
    private Context context;
    private List<AppointmentBean> appointments = new ArrayList<AppointmentBean>();
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public AppointmentAdapter(Context mContext) {
        this.context = mContext;
        imageLoader = ImageLoader.getInstance();
        // Each logo falls back to default_170 while loading, on failure and for an empty URL, and
        // is cached both in memory and on disk. RGB_565 uses half the memory per bitmap of
        // ARGB_8888 but drops transparency.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.default_170)
                .showImageOnFail(R.drawable.default_170)
                .showImageOnLoading(R.drawable.default_170)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** The entries are copied, so later changes to the caller's list show only after another call. */
    public void setData(List<AppointmentBean> list) {
        // Clearing first makes each call a full replacement, so passing an empty list empties the
        // adapter.
        appointments.clear();
        appointments.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return appointments.size();
    }

    @Override
    public Object getItem(int position) {
        return appointments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id stays valid only until the next setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_appointment, null);
            holder = new ViewHolder();
            holder.logoView = (ImageView) convertView.findViewById(R.id.product_logo_img);
            holder.titleView = (TextView) convertView.findViewById(R.id.product_title_tv);
            holder.timeView = (TextView) convertView.findViewById(R.id.appointment_time_tv);
            holder.placeView = (TextView) convertView.findViewById(R.id.appointment_place_tv);
            convertView.setTag(holder);
        } else {
            // A recycled row still shows its previous appointment until the lines below overwrite
            // it, so every field has to be set on every call.
            holder = (ViewHolder) convertView.getTag();
        }
        AppointmentBean bean = appointments.get(position);
        // On a reused ImageView the ImageLoader drops the earlier request for that view, so a late
        // logo meant for an old row is not shown here.
        imageLoader.displayImage(bean.getProductLogo(), holder.logoView, displayOptions);
        holder.titleView.setText(bean.getProductTitle());
        holder.timeView.setText(bean.getAppointmentTime());
        holder.placeView.setText(context.getString(R.string.appointment_place,
                bean.getProvince(), bean.getCity(), bean.getAddress()));
        return convertView;
    }

    private class ViewHolder {
        public ImageView logoView;
        public TextView titleView;
        public TextView timeView;
        public TextView placeView;
    }
}
