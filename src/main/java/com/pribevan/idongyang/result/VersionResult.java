/*
 * Result wrapper that adds a single VersionInfo to BaseResult, with one getter and one setter.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.VersionInfo;

public class VersionResult extends BaseResult {

    private VersionInfo Version;

    public VersionInfo getVersion() {
        return Version;
    }

    public void setVersion(VersionInfo version) {
        Version = version;
    }
}
