/*
 * Contract for a request that carries named text fields and named files, kept as two maps keyed by
 * parameter name.
 */
package com.dorvevik.mind.network;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {
    Map<String, String> getStringUploads();
    void addStringUpload(String param, String content);

    Map<String, File> getFileUploads();
    void addFileUpload(String param, File file);
}
