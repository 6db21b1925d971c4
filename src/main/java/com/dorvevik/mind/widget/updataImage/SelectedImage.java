package com.dorvevik.mind.widget.updataImage;

import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * A picture picked from the phone's gallery for upload: its file path (imagePath, also read and
 * written as getPath/setPath), the path of a thumbnail if the gallery has one, and, once loaded,
 * a bitmap of it. Two pictures are equal when their image paths are.
 */
public class SelectedImage {

	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
	private Bitmap bitmap;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getPath() {
		return imagePath;
	}

	public void setPath(String path) {
		this.imagePath = path;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SelectedImage)) {
			return false;
		}
		return TextUtils.equals(imagePath, ((SelectedImage) o).imagePath);
	}

	@Override
	public int hashCode() {
		return imagePath == null ? 0 : imagePath.hashCode();
	}
}
