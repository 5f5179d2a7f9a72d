/*
 * Holds older endpoint addresses: most are a PHP script name appended to phpBaseUrl, which itself
 * comes from ApiUrls.apiRoot. The rest are fixed policy and image addresses, plus three plain key
 * strings.
 */
package com.talrator.freegames.config;

public class LegacyUrls {

    /**
     * Reading this field loads ApiUrls first, so the base follows whatever apiRoot resolved to at
     * that moment. Later changes to apiRoot do not reach it.
     */
    public static String phpBaseUrl = ApiUrls.apiRoot+"_GiftGame/mobileApi/";

    public static String assetsUrl = phpBaseUrl+"assets.php";
    public static String appsUrl = phpBaseUrl+"get_apps_2.php";
    public static String bestGoldUrl = phpBaseUrl+"best_gold.php";
    public static String appControlUrl = phpBaseUrl+"app_control.php";
    public static String banControlUrl = phpBaseUrl+"ban_control.php";
    public static String deleteAccountUrl = phpBaseUrl+"delete_acc.php";
    public static String multiUserUrl = phpBaseUrl+"multi_user.php";
    public static String topReferrersUrl = phpBaseUrl+"ref_top5.php";
    public static String adminDcUrl = phpBaseUrl+"admin_dc.php";
    public static String adminLogsUrl = phpBaseUrl+"admin_logs.php";
    public static String purchaseHistoryUrl = phpBaseUrl+"purchase_history.php";


    /**
     * Unlike the script addresses, the policy and image addresses are absolute and ignore apiRoot.
     * Overriding the root property leaves them unchanged.
     */
    public static String policyTrUrl = "https://api.prizehub.example/policy/tr.html";
    public static String policyEnUrl = "https://api.prizehub.example/policy/en.html";
    public static String adminUserDetailUrl = phpBaseUrl+"admin_userdetail.php";

    public static String fairyImageUrl = "https://api.prizehub.example/img/premium/fairy.png";
    public static String machineImageUrl = "https://api.prizehub.example/img/premium/machine.png";
    public static String kingImageUrl = "https://api.prizehub.example/img/premium/king.png";


    /**
     * These three values are key strings, not addresses, so they are not derived from any root.
     */
    public static String extraWheelKey = "extra_wheel";
    public static String extraRefKey = "extra_ref";
    public static String extraMachineKey = "extra_machine";
}
