// Stand-in for GalleryFinal's PhotoInfo (not served): one picked or taken photo, as a local file path.
package cn.finalteam.galleryfinal.model;

import java.io.Serializable;

public class PhotoInfo implements Serializable {

    private final String photoPath;

    public PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    /** Absolute path of the photo's file in the app's storage. */
    public String getPhotoPath() {
        return photoPath;
    }
}
