package my.teltevia.oneworks.config;

import my.teltevia.oneworks.services.MyApp;

/**
 * App-wide settings: where the profile picture is kept and where the OneWorks servers are.
 */
public class ConstantValues {

    // The server addresses point at this machine, where the stubs/ server listens.
    public static final String WEB_BASE_URL = "http://localhost:8089";
    /**
     * Every mobile API call goes under this path of the web base address.
     */
    public static final String MOBILE_API_URL = WEB_BASE_URL + "/MobileAPI";

    // The profile picture is kept in the app's own files.
    public static final String PROFILE_PATH = MyApp.getContext().getFilesDir().getPath() + "/profile.jpg";

    // Date form of the dates that the mobile API sends.
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
}
