/*
 * Callback for a clicked item, given its view, position and string id.
 */
package com.lornera.duilu.interfaces;

import android.view.View;

public interface OnItemClickListener {
	void onItemClick(View view, int position,String id);
}
