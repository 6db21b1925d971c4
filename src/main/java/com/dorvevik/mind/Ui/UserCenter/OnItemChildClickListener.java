/*
 * Callback for a click on a child view of a list item.
 */
package com.dorvevik.mind.Ui.UserCenter;

import android.view.View;

public interface OnItemChildClickListener {
	void onItemChildClick(View view, int position, Object data);
}
