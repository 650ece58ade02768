package com.pribevan.idongyang.result.model;

/**
 * The newest version: its number, APK link and notes (HTML).
 */
public class VersionInfo {

    /**
     * The version number is a string, so comparing it with an int version code needs a parse
     * first.
     */
    private String version_code;
    private String downloadurl;
    private String content;

    public String getVersion_code() {
        return version_code;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public String getContent() {
        return content;
    }
}
