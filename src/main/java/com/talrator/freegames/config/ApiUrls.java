/*
 * Builds the client's endpoint addresses from two roots read from JVM system properties, with
 * built-in defaults when a property is unset. Each API endpoint is apiUrl, which is apiRoot plus
 * "api/", followed by an action name. Game images use a separate "imgs/games/" path under apiRoot.
 */
package com.talrator.freegames.config;

public class ApiUrls {
    public static String siteUrl = System.getProperty("app.siteUrl", "https://game.prizehub.example");
    public static String apiRoot = System.getProperty("app.apiRoot", "https://api.prizehub.example/");
    /**
     * Static fields initialize in declaration order, so apiRoot must come before apiUrl and every
     * endpoint that concatenates it. All values are computed once when the class loads, so a later
     * change to the property or to apiRoot does not update them. Nothing adds a slash here, so an
     * overriding root must end with "/".
     */
    public static String apiUrl = apiRoot+"api/";

    /**
     * Example: id "42" gives apiRoot followed by "imgs/games/42.jpg". The id is inserted exactly
     * as given, with no encoding.
     */
    public static String getGameImageUrl(String id){
        return apiRoot+"imgs/games/"+id+".jpg";
    }

    public static String registerUrl = apiUrl+"register";
    public static String productsUrl = apiUrl+"getProducts";
    public static String buyProductUrl = apiUrl+"buyProduct";
    public static String setSubsUrl = apiUrl+"setSubs";
    public static String userMessageUrl = apiUrl+"getUserMessage";
    public static String appConfigUrl = apiUrl+"appConfig";
    public static String collectMachineUrl = apiUrl+"collectMachine";
    public static String passDecodesUrl = apiUrl+"getPassDecodes";
    public static String passDecodeTryUrl = apiUrl+"passDecodeTry";
    public static String passDecodeUrl = apiUrl+"getPassDecode";
    public static String referenceUrl = apiUrl+"getReference";
    public static String addReferenceUrl = apiUrl+"addReference";
    public static String userExtrasUrl = apiUrl+"getUserExtras";
    public static String collectUserExtraUrl = apiUrl+"collectUserExtra";
    public static String machinesUrl = apiUrl+"getMachines";
    public static String buyMachineUrl = apiUrl+"buyMachine";

}
