/*
 * Holds the two branch lists of one JSON response, from the keys "league" and "uplus", each parsed
 * by fastjson into BranchBean items. Either list stays null when its key is absent.
 */
package com.lornera.duilu.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;
import java.util.List;

public class BranchListBean implements DontObfuscateInterface, Serializable {
    @JSONField(name = "league")
    private List<BranchBean> mLeague;

    /**
     * U+列表
     */
    @JSONField(name = "uplus")
    private List<BranchBean> uPlus;

    public List<BranchBean> getuPlus() {
        return uPlus;
    }

    public void setuPlus(List<BranchBean> uPlus) {
        this.uPlus = uPlus;
    }

    public List<BranchBean> getmLeague() {
        return mLeague;
    }

    public void setmLeague(List<BranchBean> mLeague) {
        this.mLeague = mLeague;
    }
}
