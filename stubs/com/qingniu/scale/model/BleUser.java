// Stand-in for the maker's user model: the user that a connection measures. Plain data.
package com.qingniu.scale.model;

import java.util.Date;

import sdk.core.internal.util.DateUtils;

public class BleUser {
    private String userId;
    private int height;
    /**
     * 1 male, 0 female.
     */
    private int gender;
    private Date birthday;
    private int athleteType;
    private double clothesWeight;
    private int algorithm;
    private int userIndex;
    private int userKey;
    private boolean visitorMode;
    private boolean needSyncUserInfo;
    private boolean closeMeasureBodyFat;
    private boolean hideIndicator;
    private boolean hideWeight;
    private boolean closeHeartRate;
    private VaCustomConfig vaCustomConfig;

    /**
     * Whole years from the birthday to today.
     */
    public int calcAge() {
        return DateUtils.calcAge(birthday);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public int getAthleteType() {
        return athleteType;
    }

    public void setAthleteType(int athleteType) {
        this.athleteType = athleteType;
    }

    public void setClothesWeight(double clothesWeight) {
        this.clothesWeight = clothesWeight;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public int getUserKey() {
        return userKey;
    }

    public void setUserKey(int userKey) {
        this.userKey = userKey;
    }

    public boolean isVisitorMode() {
        return visitorMode;
    }

    public void setVisitorMode(boolean visitorMode) {
        this.visitorMode = visitorMode;
    }

    public boolean isNeedSyncUserInfo() {
        return needSyncUserInfo;
    }

    public void setNeedSyncUserInfo(boolean needSyncUserInfo) {
        this.needSyncUserInfo = needSyncUserInfo;
    }

    public void setCloseMeasureBodyFat(boolean closeMeasureBodyFat) {
        this.closeMeasureBodyFat = closeMeasureBodyFat;
    }

    public void setHideIndicator(boolean hideIndicator) {
        this.hideIndicator = hideIndicator;
    }

    public void setHideWeight(boolean hideWeight) {
        this.hideWeight = hideWeight;
    }

    public void setCloseHeartRate(boolean closeHeartRate) {
        this.closeHeartRate = closeHeartRate;
    }

    public VaCustomConfig getVaCustomConfig() {
        return vaCustomConfig;
    }

    public void setVaCustomConfig(VaCustomConfig vaCustomConfig) {
        this.vaCustomConfig = vaCustomConfig;
    }
}
