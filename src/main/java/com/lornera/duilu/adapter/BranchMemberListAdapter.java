/*
 * Binds branch members from the inherited data list to rows showing a head image, a name and a
 * company line. The branch type passed to the constructor stays fixed for the adapter's life and
 * decides, for every row alike, whether the head image carries the U+ mark.
 */
package com.lornera.duilu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.model.BranchBean;
import com.lornera.duilu.model.Investor;
import com.lornera.duilu.ui.VipHeadImageView;

/**
 * 会员机构成员列表：头像、姓名、公司与职位；U+会员机构的成员头像带U+标识
 */
public class BranchMemberListAdapter extends CommonListAdapter<Investor> {

    private final int branchType;

    public BranchMemberListAdapter(Context context, int branchType) {
        super(context);
        this.branchType = branchType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_branch_member, null);
            holder = new ViewHolder();
            holder.headImage = (VipHeadImageView) convertView.findViewById(R.id.vip_head_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
            holder.companyText = (TextView) convertView.findViewById(R.id.company_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Investor member = data.get(position);
        holder.headImage.loadHeadImage(member.getHeadImg());
        // The first argument is the same "0" for every row; only the second varies, and it is true
        // just for GROUP_U_PLUS_TYPE branches.
        holder.headImage.setVipInfo("0", branchType == BranchBean.GROUP_U_PLUS_TYPE);
        holder.nameText.setText(member.getName());
        // With company "A" and position "B" the line reads "A B". With no company it reads " B",
        // with a leading space. An empty position leaves the company on its own.
        String company = member.getCompanyName() == null ? "" : member.getCompanyName();
        if (!TextUtils.isEmpty(member.getCompanyPosition())) {
            company = company + " " + member.getCompanyPosition();
        }
        holder.companyText.setText(company);
        return convertView;
    }

    private static class ViewHolder {
        VipHeadImageView headImage;
        TextView nameText;
        TextView companyText;
    }
}
