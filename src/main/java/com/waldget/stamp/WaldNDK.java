package com.waldget.stamp;

/**
 * Builds the server's page URLs. The server, web folder and API version are set once for the
 * whole process, so a fresh instance builds the same URLs.
 */
public class WaldNDK {
    /**
     * Static but written through instance setters, so the last value set holds for every instance.
     */
    public static String titleUrl = "";
    public static String folderName = "";
    public static String version = "";

    public void setTitleUrl(String url) {
        titleUrl = url;
    }

    public void setFolderName(String name) {
        folderName = name;
    }

    public void setVersion(String apiVersion) {
        version = apiVersion;
    }

    private String getPageUrl(String page, String appCode) {
        return titleUrl + "/" + folderName + "/" + page + "?app_code=" + appCode;
    }

    public String getUserInitUrl(String appCode) {
        return getPageUrl("user_init.php", appCode);
    }

    public String getUserLoginUrl(String appCode) {
        return getPageUrl("user_login.php", appCode);
    }

    public String getJoinURL(String appCode) {
        return getPageUrl("user_join.php", appCode);
    }

    public String getNonmemberLoginURL(String appCode) {
        return getPageUrl("nonmember_login.php", appCode);
    }

    public String getUserAgreeUrl(String appCode) {
        return getPageUrl("user_agree.php", appCode);
    }

    public String getMainURL(String appCode, String pid, String appVersion) {
        // Further parameters follow with & because getPageUrl has already opened the query; none
        // are encoded.
        return getPageUrl("main.php", appCode) + "&pid=" + pid + "&app_ver=" + appVersion;
    }

    public String getOrderListUrl(String appCode, String pid) {
        return getPageUrl("order_list.php", appCode) + "&pid=" + pid;
    }

    /**
     * The page with its first parameter name, as "notice.php?pid=", followed by the value and the
     * app code.
     */
    public String getUrlFromUrl(String pageWithKey, String appCode, String value) {
        // pageWithKey must end with the parameter name and "=", since value follows it directly.
        return titleUrl + "/" + folderName + "/" + pageWithKey + value + "&app_code=" + appCode;
    }
}
