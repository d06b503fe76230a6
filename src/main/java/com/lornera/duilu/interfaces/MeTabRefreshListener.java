package com.lornera.duilu.interfaces;

/**
 * Implemented by the activity hosting the Me tab, which asks it to switch tabs.
 */
public interface MeTabRefreshListener {

	/**
	 * Shows the tab at the index (0 projects, 1 investment, 2 connections, 3 messages, 4 me).
	 */
	void switchToTab(int index);
}
