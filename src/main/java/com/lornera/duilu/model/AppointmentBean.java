/*
 * A serializable holder for one appointment, with a getter and setter per field and no other
 * logic. Values are stored exactly as set, with no checks, so any field can be null.
 */
package com.lornera.duilu.model;

import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;

/**
 * One meeting appointment about a product, as the my-appointments list returns it. The time is
 * "yyyy-MM-dd HH:mm:ss"; province and city are the names of the picked region.
 */
public class AppointmentBean implements DontObfuscateInterface, Serializable {

    /**
     * Identifies this appointment, separately from the product it concerns.
     */
    private String appointmentId;
    /**
     * The product the appointment is about. Title and logo come along in the same record for
     * display.
     */
    private String productId;
    private String productTitle;
    private String productLogo;
    /**
     * Region names, not codes, so they can be shown as they are.
     */
    private String province;
    private String city;
    /**
     * Free-text address, kept apart from province and city.
     */
    private String address;
    /**
     * Stored as text. In this fixed-width, zero-padded format, string order equals time order, so
     * strings compare correctly without parsing.
     */
    private String appointmentTime;

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getProductLogo() {
        return productLogo;
    }

    public void setProductLogo(String productLogo) {
        this.productLogo = productLogo;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }
}
