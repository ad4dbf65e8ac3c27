package sdk.core.internal.config;

import com.qingniu.scale.model.BleScaleConfig;
import com.qn.device.constant.QNUnit;

public class UnitMapper {

    /**
     * Maps a QNUnit code to the scale's unit code; unknown codes give kg.
     */
    public static int toScaleUnit(int qnUnit) {
        switch (qnUnit) {
            case QNUnit.WEIGHT_UNIT_LB:
                return BleScaleConfig.UNIT_LB;
            case QNUnit.WEIGHT_UNIT_JIN:
                return BleScaleConfig.UNIT_JIN;
            case QNUnit.WEIGHT_UNIT_ST:
                return BleScaleConfig.UNIT_ST;
            default:
                return BleScaleConfig.UNIT_KG;
        }
    }
}
