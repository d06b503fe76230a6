/*
 * Adapts a list of Fans records to list rows that show an avatar and the user name. Avatars load
 * through the shared ImageLoader. The adapter owns its own ArrayList: replaceAll and appendAll
 * copy entries into it and then call notifyDataSetChanged so the list redraws.
 */
package com.lornera.duilu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.model.Fans;

import java.util.ArrayList;
import java.util.List;

public class FansAdapter extends CommonListAdapter<Fans> {

    private Context context;
    /**
     * Shared by every row. Images are cached on disk and in memory, one placeholder covers
     * loading, failure and empty URLs, and bitmaps decode as RGB_565.
     */
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader; //在构造函数中初始化

    private List<Fans> fans;


    public FansAdapter(Context context) {
        this.context = context;
        imageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.default_170)
                .showImageOnFail(R.drawable.default_170)
                .showImageOnLoading(R.drawable.default_170)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageLoader = ImageLoader.getInstance();
        fans = new ArrayList<>();
    }


    @Override
    public int getCount() {
        return fans.size();
    }

    @Override
    public Object getItem(int i) {
        return fans.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay attached to the same fan after
        // replaceAll.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        FansViewHolder viewHolder = null;

        // Rows are recycled. A new row is inflated, and its views cached in a holder, only when no
        // old row is passed in; otherwise the holder stored as the tag is reused.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_fans_list, null);
            viewHolder = new FansViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);


            convertView.setTag(viewHolder);

        } else {
            viewHolder = (FansViewHolder) convertView.getTag();

        }

        // Image and name are set on every call because a recycled row still shows the previous
        // entry's data.
        imageLoader.displayImage(fans.get(i).getUserImage(),viewHolder.imageView,imageOptions);
        viewHolder.nameView.setText(fans.get(i).getUserName());
        return convertView;
    }

    @Override
    public <T> void replaceAll(List<T> dataList) {
        this.fans.clear();
        // The cast is unchecked, so the elements must be Fans or getView fails when it reads them.
        // A null list throws NullPointerException from addAll.
        this.fans.addAll((List<Fans>)dataList);
        notifyDataSetChanged();

    }

    @Override
    public <T> void appendAll(List<T> dataList) {
        this.fans.addAll((List<Fans>)dataList);
        notifyDataSetChanged();
    }

    private class FansViewHolder{
        private ImageView imageView;
        private TextView nameView;
    }
}
