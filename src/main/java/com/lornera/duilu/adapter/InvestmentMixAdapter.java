/*
 * Binds each position of an Investor list to a row with an optional group header, head image,
 * name, company line and profile. getView asks sectionTitle for a header string id computed from
 * the mode flag and the two counts, and hides the header when it gets 0. The setters only store
 * values, so the owner sets them before the list draws, or redraws afterwards.
 */
package com.lornera.duilu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lornera.duilu.R;
import com.lornera.duilu.model.Investor;
import com.lornera.duilu.utils.AppUtils;

/**
 * 投资界混合列表：基金、机构、投资人。
 * 混合模式下，列表前fundCount项为基金，其后instCount项为机构，余下为投资人，每组第一项上方显示组标题。
 * alternateStyle用于基金列表：显示简介而不显示公司与职位。
 */
public class InvestmentMixAdapter extends CommonListAdapter<Investor> {

    private boolean mixMode;
    private boolean alternateStyle;
    private int fundCount;
    private int instCount;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = AppUtils.getDisplayImageOptions(new SimpleBitmapDisplayer(),
            R.drawable.default_headimg_200);

    public InvestmentMixAdapter(Context context) {
        super(context);
    }

    public void setMixMode(boolean mixMode) {
        this.mixMode = mixMode;
    }

    public void setAlternateStyle(boolean alternateStyle) {
        this.alternateStyle = alternateStyle;
    }

    public void setFundCount(int fundCount) {
        this.fundCount = fundCount;
    }

    public void setInstCount(int instCount) {
        this.instCount = instCount;
    }

    /**
     * 混合模式下该位置所在组的标题，不是组的第一项时为0
     */
    private int sectionTitle(int position) {
        if (!mixMode) {
            return 0;
        }
        // Requires fundCount > 0; with no funds the institution check matches position 0 instead,
        // e.g. fundCount 0 and instCount 3.
        if (position == 0 && fundCount > 0) {
            return R.string.section_fund;
        }
        // Example: fundCount 2 and instCount 3 give the fund header at 0, the institution header
        // at 2 and the investor header at 5.
        if (position == fundCount && instCount > 0) {
            return R.string.section_institution;
        }
        // There is no count check here, so with both counts 0 position 0 gets the investor header.
        if (position == fundCount + instCount) {
            return R.string.section_investor;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_investment_mix, null);
            holder = new ViewHolder();
            holder.sectionText = (TextView) convertView.findViewById(R.id.section_tv);
            holder.headImage = (ImageView) convertView.findViewById(R.id.head_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
            holder.companyText = (TextView) convertView.findViewById(R.id.company_tv);
            holder.profileText = (TextView) convertView.findViewById(R.id.profile_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Investor investor = data.get(position);
        int title = sectionTitle(position);
        // Visibility is set on every bind because a recycled row may still show the header of the
        // row it held before.
        if (title != 0) {
            holder.sectionText.setVisibility(View.VISIBLE);
            holder.sectionText.setText(title);
        } else {
            holder.sectionText.setVisibility(View.GONE);
        }
        imageLoader.displayImage(investor.getHeadImg(), holder.headImage, displayOptions);
        holder.nameText.setText(investor.getName());
        // Only the company line depends on alternateStyle; the profile line is filled in both
        // styles.
        if (alternateStyle) {
            holder.companyText.setVisibility(View.GONE);
        } else {
            holder.companyText.setVisibility(View.VISIBLE);
            // A null company becomes empty text and a non-empty position is appended after a
            // space, so "A" and "CEO" give "A CEO".
            String company = investor.getCompanyName() == null ? "" : investor.getCompanyName();
            if (!TextUtils.isEmpty(investor.getCompanyPosition())) {
                company = company + " " + investor.getCompanyPosition();
            }
            holder.companyText.setText(company);
        }
        holder.profileText.setText(investor.getPersonalProfile());
        return convertView;
    }

    private static class ViewHolder {
        TextView sectionText;
        ImageView headImage;
        TextView nameText;
        TextView companyText;
        TextView profileText;
    }
}
