package sdk.core.internal.util;

import com.qn.device.bean.FileData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the decoded licence JSON.
 */
public class FileDataParser {

    /**
     * @return the licence, or null for null input, JSON that doesn't parse, or a missing "appId"
     */
    public static FileData parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (!obj.has("appId") || obj.isNull("appId")) {
                return null;
            }
            FileData data = new FileData();
            data.setAppId(obj.getString("appId"));
            data.setPackageNameArray(obj.optString("packageNameArray", ""));
            data.setServerType(obj.optInt("serverType", 0));
            data.setUpdateTimeStamp(obj.optLong("updateTimeStamp", 0L));
            data.setPhysiqueSupported(obj.optBoolean("physique", false));
            return data;
        } catch (JSONException e) {
            return null;
        }
    }
}
