/*
 * Describes the person being measured and converts to and from the scale library's user object.
 * toBleUser maps gender "male" to 1 and "female" to 0 and returns null for any other value;
 * fromBleUser maps 1 back to "male" and any other value to "female". Shape and goal default to
 * their NONE values, and both indicate flags read false when no config is set.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleUser;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import java.util.Date;

import sdk.core.internal.util.DateUtils;

/**
 * The person being measured, as the app describes them.
 */
public class QNUser {
    private String userId;
    private int height;
    /**
     * "male" or "female".
     */
    private String gender;
    private Date birthday;
    private int athleteType;
    private UserShape userShape = UserShape.SHAPE_NONE;
    private UserGoal userGoal = UserGoal.GOAL_NONE;
    /**
     * Passed to the scale user as given; no unit conversion is applied here.
     */
    private double clothesWeight;
    /**
     * Slot on a user-slot scale.
     */
    private int index;
    /**
     * Key of that slot.
     */
    private int secret;
    private QNIndicateConfig indicateConfig;

    /**
     * Replaces every field, including shape and goal, so passing null for either leaves it null
     * instead of the NONE default.
     */
    public QNUser initUser(String userId, int height, String gender, Date birthday, int athleteType, UserShape userShape,
                           UserGoal userGoal, double clothesWeight, int index, int secret, QNIndicateConfig indicateConfig) {
        this.userId = userId;
        this.height = height;
        this.gender = gender;
        this.birthday = birthday;
        this.athleteType = athleteType;
        this.userShape = userShape;
        this.userGoal = userGoal;
        this.clothesWeight = clothesWeight;
        this.index = index;
        this.secret = secret;
        this.indicateConfig = indicateConfig;
        return this;
    }

    /**
     * @return the scale's user for the given user, or null unless its gender is "male" or "female"
     */
    public BleUser toBleUser(QNUser user) {
        // Reads the fields of the argument, not of this object, so user.toBleUser(other) converts
        // other. The gender check is case-sensitive, so "Male" yields null.
        if (user == null || !("male".equals(user.gender) || "female".equals(user.gender))) {
            return null;
        }
        BleUser bleUser = new BleUser();
        bleUser.setUserId(user.userId);
        bleUser.setHeight(user.height);
        // 1 for male and 0 for female; fromBleUser reverses this.
        bleUser.setGender("male".equals(user.gender) ? 1 : 0);
        bleUser.setBirthday(user.birthday);
        bleUser.setAthleteType(user.athleteType);
        bleUser.setClothesWeight(user.clothesWeight);
        bleUser.setUserIndex(user.index);
        bleUser.setUserKey(user.secret);
        return bleUser;
    }

    /**
     * Copies the scale user's fields into this one; shape, goal and clothes weight are left as they are.
     */
    public void fromBleUser(BleUser bleUser) {
        userId = bleUser.getUserId();
        height = bleUser.getHeight();
        // Any gender code other than 1 becomes "female", so a value that came through toBleUser
        // returns unchanged.
        gender = bleUser.getGender() == 1 ? "male" : "female";
        birthday = bleUser.getBirthday();
        athleteType = bleUser.getAthleteType();
        index = bleUser.getUserIndex();
        secret = bleUser.getUserKey();
    }

    public UserShape getUserShape() {
        return userShape;
    }

    public UserGoal getUserGoal() {
        return userGoal;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Only the slot can be changed after initUser; its key stays as initUser set it.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getSecret() {
        return secret;
    }

    public boolean isMeasureFat() {
        return indicateConfig != null && indicateConfig.isMeasureFat();
    }

    public boolean isIndicateDis() {
        return indicateConfig != null && indicateConfig.isIndicateDis();
    }

    // Logged, so the slot's secret is left out.
    @Override
    public String toString() {
        // A null birthday prints as null instead of being formatted.
        return "QNUser{userId='" + userId + "', height=" + height + ", gender='" + gender
                + "', birthday=" + (birthday == null ? null : DateUtils.formatDate(birthday)) + ", athleteType=" + athleteType
                + ", userShape=" + userShape + ", userGoal=" + userGoal + ", clothesWeight=" + clothesWeight
                + ", index=" + index + ", measureFat=" + isMeasureFat() + ", indicateDis=" + isIndicateDis() + "}";
    }
}
