package com.dorvevik.mind.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Sets up the image cache of version A's screens (Universal Image Loader underneath): the size of
 * the memory cache, the disk folder and the format images are written to it in.
 */
public class ImageLoader {

    private static ImageLoader instance;

    private int memoryCacheKb;
    private File cacheDir;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
    private int quality = 100;
    private CacheType cacheType = CacheType.MEMORY;

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * @param dirName       folder of the disk cache (under external storage when it may be written,
     *                      else the app's cache folder)
     * @param memoryCacheKb size of the memory cache in KB
     * @param cacheType     MEMORY keeps no files; DISK and BOTH also write to dirName
     */
    public void init(Context context, String dirName, int memoryCacheKb, Bitmap.CompressFormat format,
                     int quality, CacheType cacheType) {
        this.memoryCacheKb = memoryCacheKb;
        this.format = format;
        this.quality = quality;
        this.cacheType = cacheType;
        this.cacheDir = StorageUtils.getOwnCacheDirectory(context, dirName);
        com.nostra13.universalimageloader.core.ImageLoader uil =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (uil.isInited()) {
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(cacheType != CacheType.DISK)
                .cacheOnDisk(cacheType != CacheType.MEMORY)
                .build();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new LruMemoryCache(memoryCacheKb * 1024))
                .defaultDisplayImageOptions(options);
        if (cacheType != CacheType.MEMORY) {
            UnlimitedDiskCache diskCache = new UnlimitedDiskCache(cacheDir);
            diskCache.setCompressFormat(format);
            diskCache.setCompressQuality(quality);
            builder.diskCache(diskCache);
        }
        uil.init(builder.build());
    }

    public boolean isInited() {
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited();
    }

    public int getMemoryCacheKb() {
        return memoryCacheKb;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public CacheType getCacheType() {
        return cacheType;
    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }

    public int getQuality() {
        return quality;
    }
}
