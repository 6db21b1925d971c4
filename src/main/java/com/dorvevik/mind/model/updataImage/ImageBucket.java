package com.dorvevik.mind.model.updataImage;

import java.util.List;

/**
 * count is a field of its own. Nothing here keeps it equal to the size of imageList.
 */
public class ImageBucket {
  public int count = 0;
  public String bucketName;
  public List<ImageItem> imageList;

  /**
   * One picture of an album folder: its media id, the file path, a thumbnail path, and whether
   * the user has picked it.
   */
  public static class ImageItem {
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;
  }
}
