/*
 * Holds the options for a user-slot scale connection as plain fields with getters and setters, and
 * does no checking or work of its own. Every field starts at the Java default (false or null)
 * except deleteUsers, which starts as an empty list. QNWspConfig extends it with settings for WiFi
 * scales.
 */
package com.qn.device.out;

import java.util.ArrayList;
import java.util.List;

/**
 * How connectUserScaleDevice treats a scale with user slots: the user and what to do with it,
 * the slots to delete, WiFi and firmware settings.
 */
public class QNUserScaleConfig {
    /**
     * The user the connection acts for; it stays null until setCurUser is called.
     */
    private QNUser curUser;
    private boolean visitor;
    private boolean change;
    private boolean regist;
    private QNBleOTAConfig otaConfig;
    private boolean delayScreenOff;
    private boolean readSN;
    /**
     * Null until set, and stored and returned by reference, so a caller that changes the list
     * changes this config.
     */
    private List<QNUser> userlist;
    /**
     * Starts empty rather than null so that callers can add slots or loop over it without a null
     * check.
     */
    private List<Integer> deleteUsers = new ArrayList<>();
    private QNWiFiConfig wifiConfig;
    private String otaUrl;
    private String encryption;
    private boolean closeMeasureFat;
    private boolean longTimeValid;

    public QNUser getCurUser() {
        return curUser;
    }

    public void setCurUser(QNUser curUser) {
        this.curUser = curUser;
    }

    public boolean isVisitor() {
        return visitor;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public boolean isRegist() {
        return regist;
    }

    public void setRegist(boolean regist) {
        this.regist = regist;
    }

    public QNBleOTAConfig getOtaConfig() {
        return otaConfig;
    }

    public void setOtaConfig(QNBleOTAConfig otaConfig) {
        this.otaConfig = otaConfig;
    }

    public boolean isDelayScreenOff() {
        return delayScreenOff;
    }

    public void setDelayScreenOff(boolean delayScreenOff) {
        this.delayScreenOff = delayScreenOff;
    }

    public boolean isReadSN() {
        return readSN;
    }

    public void setReadSN(boolean readSN) {
        this.readSN = readSN;
    }

    public List<QNUser> getUserlist() {
        return userlist;
    }

    /**
     * Keeps the given list itself, not a copy, and keeps a null argument as null, unlike
     * setDeleteUsers.
     */
    public void setUserlist(List<QNUser> userlist) {
        this.userlist = userlist;
    }

    /**
     * The user slots to delete; never null.
     */
    public List<Integer> getDeleteUsers() {
        return deleteUsers;
    }

    public void setDeleteUsers(List<Integer> deleteUsers) {
        // A null argument becomes a fresh empty list. A non-null list is kept by reference, so
        // later changes the caller makes to it show up here.
        this.deleteUsers = deleteUsers == null ? new ArrayList<>() : deleteUsers;
    }

    public QNWiFiConfig getWifiConfig() {
        return wifiConfig;
    }

    public void setWifiConfig(QNWiFiConfig wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    public String getOtaUrl() {
        return otaUrl;
    }

    public void setOtaUrl(String otaUrl) {
        this.otaUrl = otaUrl;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public boolean isCloseMeasureFat() {
        return closeMeasureFat;
    }

    public void setCloseMeasureFat(boolean closeMeasureFat) {
        this.closeMeasureFat = closeMeasureFat;
    }

    public boolean isLongTimeValid() {
        return longTimeValid;
    }

    public void setLongTimeValid(boolean longTimeValid) {
        this.longTimeValid = longTimeValid;
    }
}
