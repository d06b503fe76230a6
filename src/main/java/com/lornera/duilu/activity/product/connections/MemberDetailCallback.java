package com.lornera.duilu.activity.product.connections;

/**
 * Implemented by the activity hosting MemberDetailListFragment: the fragment reports the branch
 * name the member list answered with.
 */
public interface MemberDetailCallback {

    void onTitleChanged(String title);
}
