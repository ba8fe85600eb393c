/*
 * Holds the crop output size and a crop flag, filled through a fluent Builder.
 */
package com.telvivo.takephoto;

/**
 * Crop settings. They are only held; nothing crops yet.
 */
public class CropOptions {
    int outputX;
    int outputY;
    boolean withOwnCrop;

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setOutputX(int outputX) {
            options.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            options.outputY = outputY;
            return this;
        }

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            options.withOwnCrop = withOwnCrop;
            return this;
        }

        /**
         * Returns the builder's single instance, so setters called after create still change it.
         */
        public CropOptions create() {
            return options;
        }
    }
}
