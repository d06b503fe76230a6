/*
 * setUsers sorts a copy of the users by initial plus lowercase pinyin. It then walks that order
 * once, putting each user into a group keyed by its initial and creating a group the first time an
 * initial appears. Sorting makes the groups come out in the order A to Z, then "#". The
 * expandable-list methods read groups and children straight from the two parallel lists in
 * GroupList. Callers can find a letter's group position through
 * getAssortList().getGroupList().indexOfKey.
 */
package com.lornera.duilu.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lornera.duilu.R;
import com.lornera.duilu.contacts.pinyin.PinyinHelper;
import com.lornera.duilu.rongyun.RongUserInfo;
import com.lornera.duilu.ui.VipHeadImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Contacts grouped by the first letter of their name's pinyin: the groups A to Z, then "#", each
 * sorted by pinyin.
 */
public class ContactsAdapter extends BaseExpandableListAdapter {

    /** The letter groups in order, with their users. */
    public static class AssortList {
        /**
         * setUsers builds a new AssortList each time instead of clearing this one.
         */
        private final GroupList groupList = new GroupList();

        public GroupList getGroupList() {
            return groupList;
        }
    }

    public static class GroupList {
        /**
         * keys and values are parallel: values.get(i) holds the users whose initial is
         * keys.get(i). Only setUsers adds to them, always one entry to each.
         */
        private final List<String> keys = new ArrayList<String>();
        private final List<List<RongUserInfo>> values = new ArrayList<List<RongUserInfo>>();

        /** The position of the letter's group, or -1 when no name starts with it. */
        public int indexOfKey(String key) {
            // getInitial yields only "A" to "Z" or "#", so this scans at most 27 keys.
            return keys.indexOf(key);
        }
    }

    private final LayoutInflater inflater;
    private final PinyinHelper pinyinHelper = new PinyinHelper();
    /**
     * Swapped whole in setUsers, so an AssortList fetched earlier keeps showing the old groups.
     */
    private AssortList assortList = new AssortList();

    public ContactsAdapter(Context context, List<RongUserInfo> users) {
        inflater = LayoutInflater.from(context);
        setUsers(users);
    }

    public void setUsers(List<RongUserInfo> users) {
        // Copied so the caller's list is not reordered. users must not be null, because the
        // ArrayList copy constructor throws on null.
        List<RongUserInfo> sorted = new ArrayList<RongUserInfo>(users);
        Collections.sort(sorted, new Comparator<RongUserInfo>() {
            @Override
            public int compare(RongUserInfo a, RongUserInfo b) {
                String ka = sortKey(a);
                String kb = sortKey(b);
                // Example: "张三" gives "Zzhangsan" and "123" gives "{123", so the "#" name sorts
                // last.
                return ka.compareTo(kb);
            }
        });
        AssortList list = new AssortList();
        for (RongUserInfo user : sorted) {
            // The same initial sortKey starts with, so the groups come out in the same order as
            // the sort.
            String letter = pinyinHelper.getInitial(user.getUserName());
            int index = list.groupList.indexOfKey(letter);
            if (index < 0) {
                list.groupList.keys.add(letter);
                list.groupList.values.add(new ArrayList<RongUserInfo>());
                // A new group is always the last one added.
                index = list.groupList.keys.size() - 1;
            }
            list.groupList.values.get(index).add(user);
        }
        assortList = list;
        notifyDataSetChanged();
    }

    /** "#" names sort after Z. */
    private String sortKey(RongUserInfo user) {
        String letter = pinyinHelper.getInitial(user.getUserName());
        // "{" comes after "Z" in character order, which puts "#" names after every letter group.
        return ("#".equals(letter) ? "{" : letter) + pinyinHelper.getPinyin(user.getUserName()).toLowerCase();
    }

    public AssortList getAssortList() {
        return assortList;
    }

    @Override
    public int getGroupCount() {
        return assortList.groupList.keys.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // groupPosition must be below getGroupCount(), or get throws.
        return assortList.groupList.values.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return assortList.groupList.keys.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return assortList.groupList.values.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids restart at 0 in each group, so they repeat across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contacts_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.letter)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact, parent, false);
        }
        RongUserInfo user = (RongUserInfo) getChild(groupPosition, childPosition);
        VipHeadImageView head = (VipHeadImageView) convertView.findViewById(R.id.vip_head_imgae);
        head.loadHeadImage(user.getImageUrl() == null ? "" : user.getImageUrl());
        // The flag is on only when isUPlus is exactly "1".
        head.setVipInfo(user.getVipLevel(), "1".equals(user.getIsUPlus()));
        ((TextView) convertView.findViewById(R.id.name)).setText(user.getUserName());
        // Null company and position become "". The position is appended after a space only when it
        // is not empty. Examples: "Acme" + "" gives "Acme", "Acme" + "CEO" gives "Acme CEO", and
        // "" + "CEO" gives " CEO".
        String company = user.getCompany() == null ? "" : user.getCompany();
        String position = user.getPosition() == null ? "" : user.getPosition();
        ((TextView) convertView.findViewById(R.id.content)).setText(
                TextUtils.isEmpty(position) ? company : company + " " + position);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
