package com.telmevia.inspectaed;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the three backends and of the HTTP client. Mediator copies one backend's settings
 * into the current ServerUrl_Base, Oauth_ClientId and Oauth_Secret before each sign-in and profile
 * request. The JVM system property "inspectaed.backend.url" (a base ending with "/") points every
 * backend at one server, under "domestic/", "international/" and "pt3/".
 */
public class Configurations {
    public static final Map<String, Map<String, String>> BACKEND_CONFIGS = new HashMap<>();

    static {
        String override = System.getProperty("inspectaed.backend.url");
        BACKEND_CONFIGS.put("Domestic", backend(override == null ? "https://www.domestic-backend.example/" : override + "domestic/", "inspectaed-domestic", "domestic-secret"));
        BACKEND_CONFIGS.put("International", backend(override == null ? "https://www.international-backend.example/" : override + "international/", "inspectaed-international", "international-secret"));
        BACKEND_CONFIGS.put("PT3", backend(override == null ? "https://www.pt3-backend.example/" : override + "pt3/", "inspectaed-pt3", "pt3-secret"));
    }

    public static String ServerUrl_Base = BACKEND_CONFIGS.get("Domestic").get("ServerUrlBase");
    public static String Oauth_ClientId = BACKEND_CONFIGS.get("Domestic").get("OauthClientId");
    public static String Oauth_Secret = BACKEND_CONFIGS.get("Domestic").get("OauthSecret");
    public static boolean usingInternationalServer = false;

    public static int HttpConnectionTimeout = 15000;
    public static int HttpSocketTimeout = 30000;
    public static int HttpSocketBufferSize = 8192;

    private static Map<String, String> backend(String serverUrlBase, String oauthClientId, String oauthSecret) {
        Map<String, String> config = new HashMap<>();
        config.put("ServerUrlBase", serverUrlBase);
        config.put("OauthClientId", oauthClientId);
        config.put("OauthSecret", oauthSecret);
        return config;
    }
}
