package com.dorvevik.mind.model.updataImage;

import java.util.List;

/**
 * count is a field of its own. Nothing here keeps it equal to the size of imageList.
 */
public class ImageBucket {
  public int count = 0;
  public String bucketName;
  public List<ImageItem> imageList;
}
