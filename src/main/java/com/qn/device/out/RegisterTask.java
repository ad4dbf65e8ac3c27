/*
 * Posts a JSON body over HTTP in the background, then on completion records the mac in the shared
 * registeredMacs list and sets QNBleApi.lastStatus before passing that status to the callback.
 * doInBackground returns the mac or null, and onPostExecute chooses success or failure from that
 * value alone.
 */
package com.qn.device.out;

import com.qingniu.qnble.utils.QNLogUtils;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import sdk.core.internal.util.WeakAsyncTask;

/**
 * Registers a dual-mode WiFi scale with the device-registration server named by the
 * "qn.sdk.registerUrl" system property. Run with {appId, mac, modelId}.
 */
public class RegisterTask extends WeakAsyncTask {
    private static final String TAG = "RegisterTask";
    /**
     * Used for both the connect and the read phase, so a silent server ends the task with a null
     * result instead of leaving it waiting.
     */
    private static final int TIMEOUT_MS = 5000;
    private final QNResultCallback callback;
    /**
     * Shared with the caller and changed in onPostExecute; a given mac is added at most once.
     */
    private final List<String> registeredMacs;

    public RegisterTask(QNBleApi api, QNResultCallback callback, List<String> registeredMacs) {
        super(api);
        this.callback = callback;
        this.registeredMacs = registeredMacs;
    }

    /**
     * @return the mac when the server answered 200, else null
     */
    @Override
    protected Object doInBackground(Object target, Object[] params) {
        // params must be a String[] holding appId, mac and modelId in that order.
        String[] args = (String[]) params;
        HttpURLConnection conn = null;
        try {
            String url = System.getProperty("qn.sdk.registerUrl");
            // A missing property is turned into an exception, so it follows the same null-result
            // path as a network failure.
            if (url == null || url.isEmpty()) {
                throw new IllegalStateException("qn.sdk.registerUrl is not set");
            }
            JSONObject body = new JSONObject();
            body.put("appId", args[0]);
            body.put("mac", args[1]);
            body.put("modelId", args[2]);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The try-with-resources closes the stream, which ends the request body before
            // getResponseCode reads the answer.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            QNLogUtils.logAndWrite(TAG, "register " + args[1] + " answered HTTP " + code);
            // Only 200 counts as success. Any other code, including other 2xx codes, gives null
            // and so leads to ERROR_REGISTER_DEVICE.
            return code == HttpURLConnection.HTTP_OK ? args[1] : null;
        } catch (Exception e) {
            QNLogUtils.logAndWrite(TAG, "register failed: " + e);
            return null;
        } finally {
            // conn is still null when the failure came before openConnection, for example when the
            // property is unset.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Object target, Object result) {
        if (result != null) {
            // The contains check keeps the list free of duplicates when the same scale registers
            // twice.
            if (!registeredMacs.contains(result)) {
                registeredMacs.add((String) result);
            }
            // lastStatus is static, so it holds the outcome of whichever task finished last.
            QNBleApi.lastStatus = CheckStatus.OK;
        } else {
            QNBleApi.lastStatus = CheckStatus.ERROR_REGISTER_DEVICE;
        }
        callback.onResult(QNBleApi.lastStatus.getCode(), QNBleApi.lastStatus.getMsg());
    }
}
