/*
 * Fills a list view with investor rows. Each row shows a head image loaded through the shared
 * Universal Image Loader instance, then name, company, profile and two optional interest lines.
 * Data enters only through replaceAll or appendAll, which copy entries into the adapter's own list
 * and ask the view to redraw. getView then inflates or recycles a row, keeps its child views in a
 * holder stored as the row's tag, and hands it to bindData to fill from the entry at that
 * position.
 */
package com.lornera.duilu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.model.Investor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InvestorAdapter extends CommonListAdapter<Object> {

    private Context context;
    private ImageLoader imageLoader;
    /**
     * Built once per adapter. The same default avatar shows while loading, on failure and for an
     * empty URL, and RGB_565 stores two bytes per pixel with no alpha channel.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true).cacheInMemory(true)
            .showImageForEmptyUri(R.drawable.default_headimg_200)
            .showImageOnFail(R.drawable.default_headimg_200)
            .showImageOnLoading(R.drawable.default_headimg_200)
            .displayer(new SimpleBitmapDisplayer())
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * The adapter's own list, filled by copying in replaceAll and appendAll, so later edits to the
     * caller's list do not reach it.
     */
    private List<Investor> investors;

    public InvestorAdapter(Context mContext) {
        this.context = mContext;
        investors = new ArrayList<Investor>();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return investors.size();
    }

    @Override
    public Object getItem(int position) {
        return investors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // views are looked up once. A recycled row reuses the holder from its tag, which is why
        // bindData must set every view it changes in both branches.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_investor_list, null);
            viewHolder = new ViewHolder();
            initViews(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindData(viewHolder, position);
        return convertView;
    }

    private void initViews(View convertView, ViewHolder viewHolder) {
        viewHolder.headImage = (ImageView) convertView
                .findViewById(R.id.head_image);
        viewHolder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
        viewHolder.companyText = (TextView) convertView
                .findViewById(R.id.company_tv);
        viewHolder.profileText = (TextView) convertView
                .findViewById(R.id.profile_tv);
        viewHolder.areaImage = (ImageView) convertView.findViewById(R.id.area_img);
        viewHolder.areaText = (TextView) convertView
                .findViewById(R.id.area_tv);
        viewHolder.labelImage = (ImageView) convertView.findViewById(R.id.label_img);
        viewHolder.labelText = (TextView) convertView.findViewById(R.id.label_tv);
    }

    private void bindData(ViewHolder viewHolder, int position) {
        // If the entry is null nothing is bound, so a recycled row keeps what the previous item
        // drew.
        Investor investor = investors.get(position);
        if (investor != null) {
            imageLoader.displayImage(investor.getHeadImg(),
                    viewHolder.headImage, displayOptions);
            viewHolder.nameText.setText(investor.getName());
            viewHolder.companyText.setText(investor.getCompanyName());
            viewHolder.profileText.setText(investor.getPersonalProfile());
            // An empty or null interest area hides the icon and text with INVISIBLE, which keeps
            // their space. An empty label below uses GONE and collapses it instead. Both branches
            // set visibility, so a recycled row never inherits the last state.
            if(!TextUtils.isEmpty(investor.getInterestArea())) {
                viewHolder.areaImage.setVisibility(View.VISIBLE);
                viewHolder.areaText.setVisibility(View.VISIBLE);
                viewHolder.areaText.setText(investor.getInterestArea());
            } else {
                viewHolder.areaImage.setVisibility(View.INVISIBLE);
                viewHolder.areaText.setVisibility(View.INVISIBLE);
            }
            
            if(!TextUtils.isEmpty(investor.getInterestLabel())) {
                viewHolder.labelImage.setVisibility(View.VISIBLE);
                viewHolder.labelText.setVisibility(View.VISIBLE);
                viewHolder.labelText.setText(investor.getInterestLabel());
            } else {
                viewHolder.labelImage.setVisibility(View.GONE);
                viewHolder.labelText.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public <Investor> void replaceAll(List<Investor> list) {
        // The list is cast without a check, so it must hold model Investor objects. Any other
        // element is accepted here and only fails with ClassCastException when bindData reads it.
        investors.clear();
        investors.addAll((Collection<? extends com.lornera.duilu.model.Investor>) list);
        notifyDataSetChanged();
    }
    
    @Override
    public <Investor> void appendAll(List<Investor> list) {
        // Adds after the existing rows without clearing, and duplicates are kept.
        investors.addAll((Collection<? extends com.lornera.duilu.model.Investor>) list);
        notifyDataSetChanged();
    }

    /**
     * Holds one row's child views so findViewById runs only when that row is first inflated.
     */
    private class ViewHolder {
        public ImageView headImage;
        public TextView nameText;
        public TextView companyText;
        public TextView profileText;
        public ImageView areaImage;
        public TextView areaText;
        public ImageView labelImage;
        public TextView labelText;
    }
}
