/*
 * Holds one choosable option of a filter: the server's text, type and value, plus its local
 * database row. parentId ties the option to the filter that owns it. The two selection flags are
 * separate fields, so an option can be chosen for search, as a preference, or both at once.
 */
package com.lornera.duilu.model;

import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;

/**
 * 子筛选条件(FilterBean.options的一项)。text/type/value对应接口字段；
 * id、parentId、searchType("1"为搜索选中)、preferenceType("1"为偏好选中)为本地数据库字段。
 */
public class SubFilterBean implements DontObfuscateInterface, Serializable {

	private int id;
	private int parentId;
	private String text;
	private String type;
	private String value;
	// Unchosen until the user or the stored state chooses: the adapters compare these with "1".
	private String searchType = "0";
	private String preferenceType = "0";

	public int getId() {
		return id;
	}
	/**
	 * id and parentId are ints, so an option not yet stored reads 0 for both until they are set.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getSearchType() {
		return searchType;
	}
	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}
	public String getPreferenceType() {
		return preferenceType;
	}
	public void setPreferenceType(String preferenceType) {
		this.preferenceType = preferenceType;
	}
}
