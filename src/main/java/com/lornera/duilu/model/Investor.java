/*
 * Serializable investor profile for fastjson binding, where @JSONField maps server keys onto
 * differently named fields. For example, user_id fills investor_id and user_avatar fills headImg,
 * while province, city and signature bind by their own names. A nested FollowedProduct holds each
 * product the investor follows. FOLLOWED_YES and FOLLOWED_NO hold "1" and "0" as strings, matching
 * the String type of isFollowed.
 */
package com.lornera.duilu.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;
import java.util.List;

public class Investor implements DontObfuscateInterface, Serializable {
	
	public static final String FOLLOWED_YES = "1";
	public static final String FOLLOWED_NO = "0";
	
	/**
	 * Both parsing and serializing use the key given in the annotation, so JSON shows user_id even
	 * though the getter is getInvestor_id.
	 */
	@JSONField(name="user_id")
	private String investor_id;
	@JSONField(name="company_position")
	private String companyPosition;
	@JSONField(name="user_avatar")
	private String headImg;
	@JSONField(name="user_name")
	private String name;
	@JSONField(name="company_logo")
	private String companyLogo;
	@JSONField(name="company_name")
	private String companyName;
	@JSONField(name="user_type")
	private String user_type;
	@JSONField(name="personal_profile")
	private String personalProfile;
	/**
	 * These three have no annotation, so their JSON keys come from the getter and setter names:
	 * province, city and signature.
	 */
	private String province;
	private String city;
	private String signature;
	/**
	 * Kept as the String the server sends, not a boolean, so checks must compare against "1" or
	 * "0".
	 */
	@JSONField(name="is_followed")
	private String isFollowed;
	/**
	 * Null when the reply has no followed_product_list key, otherwise one FollowedProduct per
	 * array element.
	 */
	@JSONField(name="followed_product_list")
	private List<FollowedProduct> followedProductList;
	
	@JSONField(name="company_profile")
	private String companyProfile;
	/**
	 * tag_area and tag_sector each land in a single string, interestArea and interestLabel, not in
	 * a list.
	 */
	@JSONField(name="tag_area")
	private String interestArea;
	
	@JSONField(name="tag_sector")
	private String interestLabel;
	
	public String getInvestor_id() {
		return investor_id;
	}
	public void setInvestor_id(String investor_id) {
		this.investor_id = investor_id;
	}
	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getPersonalProfile() {
		return personalProfile;
	}
	public void setPersonalProfile(String personalProfile) {
		this.personalProfile = personalProfile;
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
	public String getUser_type() {
		return user_type;
	}
	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getCompanyLogo() {
		return companyLogo;
	}
	public void setCompanyLogo(String companyLogo) {
		this.companyLogo = companyLogo;
	}
	public String getCompanyPosition() {
		return companyPosition;
	}
	public void setCompanyPosition(String companyPosition) {
		this.companyPosition = companyPosition;
	}
	public String getIsFollowed() {
		return isFollowed;
	}
	public void setIsFollowed(String isFollowed) {
		this.isFollowed = isFollowed;
	}
	public List<FollowedProduct> getFollowedProductList() {
		return followedProductList;
	}
	public void setFollowedProductList(List<FollowedProduct> followedProductList) {
		this.followedProductList = followedProductList;
	}
	public String getCompanyProfile() {
		return companyProfile;
	}
	public void setCompanyProfile(String companyProfile) {
		this.companyProfile = companyProfile;
	}
	public String getInterestArea() {
		return interestArea;
	}
	public void setInterestArea(String interestArea) {
		this.interestArea = interestArea;
	}
	public String getInterestLabel() {
		return interestLabel;
	}
	public void setInterestLabel(String interestLabel) {
		this.interestLabel = interestLabel;
	}
	/**
	 * Static nested, so it can be built and serialized without an Investor. It must stay
	 * Serializable because Investor serializes its followedProductList. product_id binds by its
	 * field name, and the other two fields bind through the keys product_logo and product_title.
	 */
	public static class FollowedProduct implements DontObfuscateInterface, Serializable {

		public String product_id;
		
		@JSONField(name="product_logo")
		public String logoUrl;
		
		@JSONField(name="product_title")
		public String title;
		
	}
	
}
