package com.cyvirel.tms.config;

/**
 * The backend and web app host. The system property "tms.host" points it elsewhere, e.g. at the
 * backend stand-in on this machine.
 */
public class EAConfigs {
    public static final String DEFAULT_HOST = "https://tms-dmc.example";

    public static String getHOST() {
        return System.getProperty("tms.host", DEFAULT_HOST);
    }
}
