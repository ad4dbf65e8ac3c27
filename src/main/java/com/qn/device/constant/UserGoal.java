package com.qn.device.constant;

/**
 * The user's goal, which with UserShape picks the measuring algorithm.
 */
public enum UserGoal {
    GOAL_NONE(0), GOAL_LOSE_FAT(1);

    private final int code;

    UserGoal(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
