/*
 * Immutable record of one picked image: its source path and the compressed copy's path, which may
 * equal the source when re-encoding was skipped.
 */
package com.telvivo.takephoto;

public class TImage {
    private final String originalPath;
    private final String compressPath;

    /**
     * compressPath is null when compression is off.
     */
    public TImage(String originalPath, String compressPath) {
        this.originalPath = originalPath;
        this.compressPath = compressPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
