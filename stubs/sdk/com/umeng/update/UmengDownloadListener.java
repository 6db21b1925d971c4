// Stand-in for Umeng auto-update (UmengDownloadListener): progress of an update download.
package com.umeng.update;

public interface UmengDownloadListener {
    void OnDownloadStart();

    void OnDownloadUpdate(int percent);

    void OnDownloadEnd(int status, String file);
}
