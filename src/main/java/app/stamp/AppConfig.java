/*
 * Holds static app-wide settings: the app-server base URLs over HTTP and HTTPS, the push API base
 * URL used by PushRegistrar, the app code sent when registering a token, the version, request
 * codes, and a few key and path strings.
 */
package app.stamp;

public class AppConfig {
    public static String serverUrl = "http://app-server.example";
    public static String serverUrlSecure = "https://app-server.example";
    public static String pushServerUrl = "https://api-push.cloud.toast.com";
    public static String appCode = "K0120000";
    public static String appVersion = "1.0.0";
    public static int orderRequestCode = 303;
    public static int contactPickerRequestCode = 106;
    public static int contactsPermissionRequestCode = 107;
    public static int searchAddressRequestCode = 107;

    //검색데이터 키값
    public static String searchAddressKey = "key_search_address";
    public static String webUiPathSegment = "webui_m";
    public static String apiBasePath = "/api/v1";
}
