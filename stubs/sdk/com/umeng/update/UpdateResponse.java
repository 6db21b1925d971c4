// Stand-in for Umeng auto-update (UpdateResponse): the description of an available update.
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
    /** Size of the apk in bytes, as a decimal string. */
    public String target_size;
    public String new_md5;
}
