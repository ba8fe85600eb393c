package com.telvivo.takephoto;

/**
 * Compression settings: JPEG quality and the longest side a decoded image is scaled down to.
 */
public class CompressConfig {
    int quality = 80;
    int maxSize = 1280;

    public static class Builder {
        public CompressConfig create() {
            return new CompressConfig();
        }
    }
}
