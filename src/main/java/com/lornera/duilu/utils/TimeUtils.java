package com.lornera.duilu.utils;

import android.annotation.SuppressLint;

@SuppressLint("SimpleDateFormat")
public final class TimeUtils {
	/**
	 * 判断是否超时
	 *
	 * @param oldtime
	 * @param currenttime
	 * @param intervals
	 * @return true 超时 false 不超时
	 */
	public static boolean isTimeout(long oldtime, long currenttime, long intervals){
		long sub = currenttime - oldtime;
		return (sub > intervals);
	}
}
