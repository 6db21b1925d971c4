/*
 * Click callback that passes the clicked view together with an int and an object.
 */
package com.dorvevik.mind.Ui.UserCenter;

import android.view.View;

public interface OnClickListener {
	public void onClick(View v,int i,Object object);
	
}
