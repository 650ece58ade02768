/*
 * Stand-in for GalleryFinal (cn.finalteam.galleryfinal): a picked photo. Not the real library.
 */
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {

    private final String mPhotoPath;

    public PhotoInfo(String photoPath) {
        mPhotoPath = photoPath;
    }

    public String getPhotoPath() {
        return mPhotoPath;
    }
}
