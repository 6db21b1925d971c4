/*
 * Reads and deletes single entries of a DiskLruCache kept in the app's external cache folder,
 * keyed by the MD5 hex of a URL string. Each public method opens the cache itself with a
 * 52428800-byte limit, flushes it, works on one key and closes the cache in a finally block, so no
 * handle is held between calls. Value 1 of an entry is the part that is read. removeCache checks
 * connectivity first and leaves entries alone while offline.
 */
package com.dorvevik.mind.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Scanner;

import okhttp3.internal.DiskLruCache;
import okhttp3.internal.Util;
import okhttp3.internal.io.FileSystem;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public class DiskCache
{

    /**
     * Returns a stream over value 1 of the entry for urls, or null when there is no entry or
     * opening it throws an IOException. Closing the returned stream also closes its snapshot.
     */
    public static FilterInputStream getCachedStream(String urls, Context context) throws IOException
    {

        File directory = context.getExternalCacheDir();
        DiskLruCache cache = DiskLruCache.create(FileSystem.SYSTEM, directory, 201105, 2, 52428800);
        cache.flush();
        FilterInputStream in = null;
        try
        {
            final DiskLruCache.Snapshot snapshot = cache.get(Util.md5Hex(urls));

            if (snapshot == null)
            {
                return null;
            }
            Source source = snapshot.getSource(1);
            BufferedSource buffer = Okio.buffer(source);
            in = new FilterInputStream(buffer.inputStream()) {
                @Override
                public void close() throws IOException
                {
                    snapshot.close();
                    super.close();
                }
            };
        } catch (IOException e)
        {
            return in;
        } finally
        {
            Util.closeQuietly(cache);
        }
        return in;
    }

    /**
     * Returns true when any of the device's networks is connected.
     */
    private static boolean isNetworkConnected(Context context)
    {
        boolean result = false;

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no reported networks the result stays false. Otherwise
        // the scan prints each network's index, state and type to standard output and stops at the
        // first connected one.
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();

            if (info != null && info.length > 0)
            {
                for (int i = 0; i < info.length; i++)
                {
                    System.out.println(i + "" + info[i].getState());
                    System.out.println(i + "" + info[i].getTypeName());
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * While online, deletes the entry for urls and returns the cache's remove result, which is
     * true when an entry was removed. While offline it returns true without opening the cache.
     * Errors opening or flushing the cache propagate as IOException, which doRequest catches.
     */
    public static boolean removeCache(Context context, String urls) throws IOException
    {
        // When offline the cached entry is kept.
        if (!isNetworkConnected(context))
        {

            return true;
        }
        File directory = context.getExternalCacheDir();
        DiskLruCache cache = DiskLruCache.create(FileSystem.SYSTEM, directory, 201105, 2, 52428800);
        try
        {
            cache.flush();
            return cache.remove(Util.md5Hex(urls));
        } finally
        {
            Util.closeQuietly(cache);
        }

    }

    /**
     * Reads value 1 of the entry for urls as text, joining lines with no separator, so "a\nb"
     * comes back as "ab". Returns null when there is no entry or anything throws. Closing the
     * Scanner closes the stream and, with it, the snapshot.
     */
    public static String readCacheString(String urls, Context context)
    {

        File directory = context.getExternalCacheDir();
        DiskLruCache cache = DiskLruCache.create(FileSystem.SYSTEM, directory, 201105, 2, 52428800);
        try
        {
            cache.flush();
            final DiskLruCache.Snapshot snapshot = cache.get(Util.md5Hex(urls));
            if (snapshot == null)
            {
                return null;
            }
            Source source = snapshot.getSource(1);
            BufferedSource buffer = Okio.buffer(source);
            final FilterInputStream in = new FilterInputStream(buffer.inputStream()) {
                @Override
                public void close() throws IOException
                {
                    snapshot.close();
                    super.close();
                }
            };
            Scanner s = new Scanner(in);
            StringBuilder sb = new StringBuilder();
            if (s != null)
            {
                while (s.hasNext())
                {
                    String content = s.nextLine();
                    if (content == null)
                    {
                        break;
                    }
                    sb.append(content);
                }
                s.close();
                return sb.toString();
            }
        } catch (Exception e)
        {
        } finally
        {
            Util.closeQuietly(cache);
        }
        return null;
    }

}
