// Stand-in for the Google Drive v3 API (com.google.api.services.drive.model.File): a Drive file's name, type and id.
package com.google.api.services.drive.model;

public class File {
    private String name;
    private String mimeType;
    private String id;

    public String getName() {
        return name;
    }

    public File setName(String name) {
        this.name = name;
        return this;
    }

    public String getMimeType() {
        return mimeType;
    }

    public File setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public String getId() {
        return id;
    }

    public File setId(String id) {
        this.id = id;
        return this;
    }
}
