/*
 * Bundles a name with both an Android Uri and a File for one upload. The setters fill each
 * independently and there is no constructor, so any of the three may be null.
 */
package com.jalsalio.navneet.model;

import android.net.Uri;

import java.io.File;

public class FileUploadInfo {
    private String name;
    private Uri uri;
    private File file;

    public File getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return uri;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
    
}
