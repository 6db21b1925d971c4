package com.dorvevik.mind.widget.updataImage;

import java.util.ArrayList;

/**
 * The pictures picked for the current upload, shared by the picker screens and the form that
 * sends them. loadedCount counts how many of them have their bitmap ready.
 */
public final class SelectedImages {

	public static ArrayList<SelectedImage> selectedList = new ArrayList<SelectedImage>();
	public static int loadedCount = 0;

	private SelectedImages() {
	}
}
