/*
 * Holds the fields read from a licence file as plain mutable properties, with no checks of its
 * own. Each field starts at its Java default (null, 0 or false) until its setter runs. toString
 * prints every field, so the whole object can be logged in one line.
 */
package com.qn.device.bean;

/**
 * The decoded licence file.
 */
public class FileData {
    private String appId;
    /**
     * Allowed package names, comma-separated.
     */
    private String packageNameArray;
    /**
     * 0 means the licence is also checked online.
     */
    private int serverType;
    /**
     * Kept as a raw long; this class neither converts nor validates it.
     */
    private long updateTimeStamp;
    private boolean physiqueSupported;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPackageNameArray() {
        return packageNameArray;
    }

    public void setPackageNameArray(String packageNameArray) {
        this.packageNameArray = packageNameArray;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public boolean isPhysiqueSupported() {
        return physiqueSupported;
    }

    public void setPhysiqueSupported(boolean physiqueSupported) {
        this.physiqueSupported = physiqueSupported;
    }

    @Override
    public String toString() {
        // Includes appId and the package list verbatim, so anything that logs this string shows
        // them.
        return "FileData{appId='" + appId + "', packageNameArray='" + packageNameArray + "', serverType=" + serverType
                + ", updateTimeStamp=" + updateTimeStamp + ", physiqueSupported=" + physiqueSupported + "}";
    }
}
