/*
 * Stand-in for the Qiniu cloud storage client's upload options; the callers pass none.
 */
package com.qiniu.android.storage;

public class UploadOptions {
}
