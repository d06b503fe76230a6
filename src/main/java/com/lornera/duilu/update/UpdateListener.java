/*
 * Callbacks through which UpdateChecker reports the outcome of each check.
 */
package com.lornera.duilu.update;

public interface UpdateListener {
	public void onNoUpdate();
	public void onUpdateAvailable(UpdateInfo info);
	public void onError();
}
