// Stand-in for GDrive-Rest's file record (see DriveServiceHelper).
package com.ammarptn.gdriverest;

/**
 * Keeps only an id and a name, whereas GDrive-Rest's holder also carries other Drive metadata,
 * such as the mime type.
 */
public class GoogleDriveFileHolder {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
