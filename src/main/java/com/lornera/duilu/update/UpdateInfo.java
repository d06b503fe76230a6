/*
 * Holds one accepted update offer as filled in by UpdateChecker from the server reply: target
 * version, HTML message, package url and its md5, size, and update mode. It is Serializable
 * because UpdateChecker stores it in preferences with Java serialization. Changing its fields can
 * make earlier stored strings fail to read back, in which case loadUpdateInfo returns null.
 */
package com.lornera.duilu.update;

import java.io.Serializable;

/**
 * 升级相关信息类
 */
public class UpdateInfo implements Serializable {

	private int versionCode;
	private String htmlMessage;
	private String url;
	private String urlMd5;
	private int apkSize;
	private int updateMode;

	public UpdateInfo() {
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int updateVersionCode) {
		this.versionCode = updateVersionCode;
	}

	public String getHtmlMessage() {
		return htmlMessage;
	}

	public void setHtmlMessage(String htmlUpdateMsg) {
		this.htmlMessage = htmlUpdateMsg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUrlMd5(String urlMd5) {
		this.urlMd5 = urlMd5;
	}

	public int getApkSize() {
		return apkSize;
	}

	public void setApkSize(int apkSize) {
		this.apkSize = apkSize;
	}

	public int getUpdateMode() {
		return updateMode;
	}

	public void setUpdateMode(int updateMode) {
		this.updateMode = updateMode;
	}

	@Override
	public String toString() {
		return "UpdateInfo [mUpdateVersionCode=" + versionCode
				+ ", mHtmlUpdateMsg=" + htmlMessage + ", mUrl=" + url
				+ ", mUrlMd5=" + urlMd5 + ", mApkSize=" + apkSize
				+ ", mUpdateMode=" + updateMode + "]";
	}

}
