/*
 * Callback that receives the new int index when a selection changes.
 */
package com.lornera.duilu.interfaces;

public interface OnIndexChangedListener {
	
	void onIndexChanged(int index);

}
