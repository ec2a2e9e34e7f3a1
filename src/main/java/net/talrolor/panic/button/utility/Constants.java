/*
 * Central app configuration: the server and map-service base URLs come from system properties with
 * built-in defaults, endpoint URLs are built from the server base, and a few tunable values and
 * action names sit alongside them. The endpoint fields are concatenated once, during static
 * initialization, so they capture whatever APP_BASE_URL held at that moment.
 */
package net.talrolor.panic.button.utility;

public class  Constants {

    /**
     *
     * Below we have app urls. You can change to any compatible URL
     *
     */

    public static String APP_BASE_URL = System.getProperty("panic.server.url", "https://app.alertservice.example/panic-app/api/");

    /**
     * Base of the Google Maps web services (places, geocoding). The system property
     * panic.google.url points it elsewhere, as panic.server.url does for APP_BASE_URL.
     */
    public static String GOOGLE_API_URL = System.getProperty("panic.google.url", "https://maps.googleapis.com/maps/api/");


    public static String APP_SECURITY_ID = "";

    public static final int CALLING_REQUEST_CODE  = 100;

    /**
     *
     * Add your link to terms of use document
     *
     */
    public static String TERMS_OF_USE_URL = "http://www.termsportal.example/terms.php";

    /**
     *
     * Add your link to our policy document
     *
     */
    public static String PRIVACY_POLICY_URL = "http://www.termsportal.example/terms.php";


    /**
     * These strings are fixed when the class initializes, so reassigning APP_BASE_URL later does
     * not change them; set panic.server.url beforehand instead. Because each path is appended
     * directly, the base value needs a trailing slash.
     */
    public static String REGISTRATION_URL = APP_BASE_URL + "user_registration.php";
    public static String PANIC_ACTIVATE_URL = APP_BASE_URL + "log_activation_details.php";
    public static String GET_USER_DETAILS_URL = APP_BASE_URL  + "get_user_details.php";

    public static String PANIC_DEACTIVATE_URL = APP_BASE_URL  + "deactivate.php";
    public static String GET_COMPANY_URL = APP_BASE_URL  + "get_securiry_companies.php";
    public static String GET_CRIMES_URL = APP_BASE_URL  +"get_crimes.php";
    public static String ADD_CRIMES_URL  = APP_BASE_URL + "add_crime.php";
    public static String PPP_URL = APP_BASE_URL + "add_token.php";
    public static String GET_SHARE_CRIME_URL = APP_BASE_URL + "get_crime_map.php";


 public static String RESPONDER_LOGIN_URL = APP_BASE_URL + "responder_login.php";
 /**
  * Resolves to the same endpoint path as GET_COMPANY_URL.
  */
 public static String RESPONDER_GET_COMPANIES_URL = APP_BASE_URL + "get_securiry_companies.php";
 public static String RESPONDER_UPDATE_URL = APP_BASE_URL + "responder_update.php";
 public static String RESPONDER_REGISTRATION_URL = APP_BASE_URL + "responder_registration.php";
 public static String RESPONDER_NOTIFY_URL = APP_BASE_URL + "responder_notify.php";
 public static String RESPONDER_AUTO_LOGIN_LOGOUT_URL = APP_BASE_URL + "responder_logout_auto_login.php";
 public static String RESPONDER_DISTANCE_URL = APP_BASE_URL + "responder_distance.php";


 public static  final String SECURITY_COMPANY_NAME = "Guardline";
 /**
  * This value is not final, unlike SECURITY_COMPANY_NAME, so code can change the shake threshold
  * at runtime.
  */
 public static int SHAKE_SENSTIVITY = 30;

    /**
     * Interface fields are implicitly public static final, so these action names are constants
     * grouped under ACTION.
     */
    public interface ACTION {
        String MAIN_ACTION = "com.truiton.foregroundservice.action.main";
        String ACTIVATE_PANIC="com.panic.action.activate";
        String ACTIVATE_RESPONDER="com.panic.action.responder";
        String WEAR_START_ACTION = "com.truiton.foregroundservice.action.stopforeground";
    }


}
