/*
 * Holds the VIP payment details of one JSON response, bound by fastjson: level, price, an info_ecc
 * string, and a description used as the order name.
 */
package com.lornera.duilu.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;

public class VipPayInfo implements DontObfuscateInterface, Serializable {
    @JSONField(name = "vip_level")
    private String level;
    /**
     * Kept as the JSON string, not parsed into a number.
     */
    @JSONField(name = "vip_price")
    private String price;
    @JSONField(name = "info_ecc")
    private String infoEcc;
    /**
     * Filled from vip_level_desc, so the order name is the level's description text.
     */
    @JSONField(name = "vip_level_desc")
    private String orderName;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getInfoEcc() {
        return infoEcc;
    }

    public void setInfoEcc(String infoEcc) {
        this.infoEcc = infoEcc;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }
}
