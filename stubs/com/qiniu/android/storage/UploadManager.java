/*
 * Stand-in for the Qiniu cloud storage client's uploader. put() copies the file into the local
 * folder that stands for the zone's bucket, named by the key, and answers the handler; an empty
 * token or a missing file gives an answer that is not OK and says why.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {

    private final Configuration config;

    public UploadManager(Configuration config) {
        this.config = config;
    }

    /**
     * Answers before returning, unlike the Qiniu client, which uploads in the background.
     */
    public void put(File file, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        if (token == null || token.length() == 0) {
            handler.complete(key, new ResponseInfo(401, "no token"), null);
            return;
        }
        if (file == null || !file.isFile()) {
            handler.complete(key, new ResponseInfo(-2, "file not found: " + file), null);
            return;
        }
        try {
            File bucket = config.zone.bucket();
            bucket.mkdirs();
            Files.copy(file.toPath(), new File(bucket, key).toPath(), StandardCopyOption.REPLACE_EXISTING);
            handler.complete(key, new ResponseInfo(200, null), new JSONObject().put("key", key));
        } catch (IOException | JSONException e) {
            handler.complete(key, new ResponseInfo(-1, e.toString()), null);
        }
    }
}
