/*
 * Serializable message model holding a custom action string and a map of extra string values, with
 * two constants naming actions.
 */
package com.lornera.duilu.model;

import com.lornera.duilu.interfaces.DontObfuscateInterface;

import java.io.Serializable;
import java.util.Map;

public class CUMessage implements DontObfuscateInterface, Serializable{
	
	public static final String CUSTOM_ACTION_OPEN_AD_URL = "open_ad_url";
	public static final String CUSTOM_ACTION_OPEN_PRODUCT_DETAIL = "open_product_detail";
	
	public String custom;
	
	public Map<String, String> extra;

}
