package sdk.core.internal.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Online licence check: fetches the licence for an appId from the server named by the
 * "qn.sdk.configUrl" system property.
 */
public class RemoteConfigClient {
    private static final int TIMEOUT_MS = 5000;

    /**
     * @return the response body
     * @throws IOException when the property is unset, the request fails or the answer isn't 200
     */
    public static String fetch(String appId) throws Exception {
        String base = System.getProperty("qn.sdk.configUrl");
        if (base == null || base.isEmpty()) {
            throw new IOException("qn.sdk.configUrl is not set");
        }
        String url = base + (base.contains("?") ? "&" : "?") + "appId=" + URLEncoder.encode(appId, "UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("config request answered HTTP " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                return ConfigFileUtils.readText(in);
            }
        } finally {
            conn.disconnect();
        }
    }
}
