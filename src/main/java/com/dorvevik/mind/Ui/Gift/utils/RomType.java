/*
 * Integer codes for ROM families; RomUtils.getRomType returns one of these, or -1.
 */
package com.dorvevik.mind.Ui.Gift.utils;

public interface RomType {
	public static final int MIUI = 0;
	public static final int FLYME = 1;
	
}
