/*
 * Stand-in for GalleryFinal (cn.finalteam.galleryfinal): the settings of one photo pick. The
 * stand-in shows no gallery screen, so only the most photos to hand back counts; edit, crop,
 * rotate, camera and preview change nothing. Not the real library.
 */
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    final int mutiSelectMaxSize;

    private FunctionConfig(int mutiSelectMaxSize) {
        this.mutiSelectMaxSize = mutiSelectMaxSize;
    }

    public static class Builder {

        private int mMutiSelectMaxSize = 1;

        public Builder setMutiSelectMaxSize(int maxSize) {
            mMutiSelectMaxSize = maxSize;
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            return this;
        }

        public Builder setEnableCamera(boolean enable) {
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(mMutiSelectMaxSize);
        }
    }
}
