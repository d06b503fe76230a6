/*
 * Serializable filter category with an id, display text, type and a list of sub-options. The
 * getters and setters keep the underscore, so bean-based JSON mapping sees properties named
 * exactly filter_id, filter_text, filter_type and options.
 */
package com.lornera.duilu.model;

import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;
import java.util.List;

public class FilterBean implements DontObfuscateInterface, Serializable{
	
	private String filter_id; //筛选类型id
	private String filter_text; //筛选类型名称
	private String filter_type; //筛选类型
	/**
	 * Null until set, and toString prints it through the list's own toString, which calls each
	 * SubFilterBean's toString.
	 */
	private List<SubFilterBean> options; //子筛选条件
	
	public String getFilter_id() {
		return filter_id;
	}
	public void setFilter_id(String filter_id) {
		this.filter_id = filter_id;
	}
	public String getFilter_text() {
		return filter_text;
	}
	public void setFilter_text(String filter_text) {
		this.filter_text = filter_text;
	}
	public String getFilter_type() {
		return filter_type;
	}
	public void setFilter_type(String filter_type) {
		this.filter_type = filter_type;
	}
	public List<SubFilterBean> getOptions() {
		return options;
	}
	public void setOptions(List<SubFilterBean> options) {
		this.options = options;
	}
	/**
	 * Fields are joined directly, so a null field prints as the text null.
	 */
	@Override
	public String toString() {
		return "FilterBean [filter_id=" + filter_id + ", filter_text=" + filter_text
				+ ", filter_type=" + filter_type + ", options=" + options
				+ "]";
	}
	
}
