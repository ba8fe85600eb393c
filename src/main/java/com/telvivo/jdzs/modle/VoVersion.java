/*
 * Read-only version-check reply: a key, plus a nested result with the new version number, a
 * force-upgrade flag, a description and a download URL. It has no setters, so reflection fills it.
 */
package com.telvivo.jdzs.modle;

/** App version check result. */
public class VoVersion {
    private int key;
    private VersionResult result;

    public int getKey() {
        return key;
    }

    public VersionResult getResult() {
        return result;
    }

    public static class VersionResult {
        private int newversion;
        /**
         * UpdateManager treats the value 1 as a forced update; any other value counts as optional.
         */
        private int isforceupgrade;
        private String desc;
        private String url;

        public int getNewversion() {
            return newversion;
        }

        public int getIsforceupgrade() {
            return isforceupgrade;
        }

        public String getDesc() {
            return desc;
        }

        public String getUrl() {
            return url;
        }
    }
}
