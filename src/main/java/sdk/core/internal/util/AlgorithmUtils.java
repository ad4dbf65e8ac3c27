package sdk.core.internal.util;

import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

/**
 * Picks the measuring algorithm for a user's shape and goal.
 */
public class AlgorithmUtils {

    /**
     * @return -1 when no algorithm fits the pair; 0 or 10 for the device's default; else the algorithm.
     */
    public static int matchAlgorithm(UserShape shape, UserGoal goal) {
        boolean loseFat = goal == UserGoal.GOAL_LOSE_FAT;
        if (shape == UserShape.SHAPE_SLIM) {
            return loseFat ? 4 : -1;
        }
        return loseFat ? 10 : 0;
    }

    /**
     * Converts to the algorithm code of WiFi/user-slot scales: 1 for athletes, 2 for algorithm 4, else 0.
     */
    public static int toWspAlgorithm(int athleteType, int algorithm) {
        if (athleteType == 1) {
            return 1;
        }
        return algorithm == 4 ? 2 : 0;
    }
}
