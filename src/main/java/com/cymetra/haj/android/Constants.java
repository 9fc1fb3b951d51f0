/*
 * Holds the app's fixed endpoints, table names, place labels and status codes, and builds service
 * URLs at run time. getApiUrl, getRootUrl and getWebUrl each read a base URL from the user
 * preferences, fall back to the built-in default, and append a path chosen by the APIS value or
 * given by the caller, so saving a new base redirects every built URL. The full-URL constants are
 * used exactly as written and ignore those preferences.
 */
package com.cymetra.haj.android;

import android.content.Context;
import android.content.SharedPreferences;

public class Constants {

    /**
     * These are the SOAP namespace, endpoint, prefix and action name, used as written with no
     * preference override.
     */
    public static final String ISERVICE_ROHANI_CLIENT = "http://tempuri.org/IServiceRohaniClient/";
    public static final String SERVICE_ROHANI_CLIENT_END_POINT = "http://ezamfarhangi.hajj.ir/Services/ServiceRohaniClient.svc";

    public static final String SOAP_PREFIX = "web";
    public static final String AON_AWARE_NAMESPACE = "http://tempuri.org/";
    public static final String SOAP_ACTION_GET_PERIOD_LIST = "GetPeriodList";

    public static final String TABLE_PERSONN = "personn";

    public static final String TABLE_PHONE = "phone";

    /**
     * These fixed endpoints do not follow the baseApiUrl preference.
     */
    public static final String API_REGISTER_LOGIN = "https://api.backend.example/ab1/register";
    public static final String API_SYNC_FRIENDS = "https://api.backend.example/ab1/phone";
    public static final String API_FRIEND_REQUEST = "https://api.backend.example/ab1/request";
    public static final String API_GET_REQUESTS = "https://api.backend.example/ab1/get_all_request";
    public static final String API_IS_EDITABLE = "https://api.backend.example/ab1/is_editable";
    public static final String API_GET_PROFILE = "https://api.backend.example/ab1/profile";
    public static final String API_EDIT_PROFILE = "https://api.backend.example/ab1/edit_profile";
    public static final String API_GET_FRIENDS = "https://api.backend.example/ab1/get_friends";
    public static final String API_FRIEND_LOCATION = "https://api.backend.example/ab1/friend_location";
    public static final String API_SEND_CALL = "https://api.backend.example/ab1/call";
    /**
     * Ends in a slash so that a file name can be appended to it directly.
     */
    public static final String API_PRAY_MP3 = "http://api.backend.example/data/arb1/z/";



    /**
     * Separators for query strings, e.g. QUESTION_MARK + key + EQUAL + value + AMPERSAND.
     */
    public static final String EQUAL = "=";
    public static final String AMPERSAND = "&";
    public static final String QUESTION_MARK = "?";
    public static final String API_GPS = "https://api.backend.example/ab1/gps";


    /**
     * Defaults used only when the matching preference is absent; each ends in a slash because the
     * builders append paths with concat and add no separator.
     */
    private static String BASE_API_URL = "https://api.backend.example/h2/";
    private static String BASE_WEB_URL = "https://portal.example/";
    private static String BASE_DOWNLOAD_URL = "https://api.backend.example/";
    private static final String SUPPORT = "support";
    /**
     * Fixed at compile time, whereas getApiUrl(DOWNLOAD_TILES) puts the same file name on the
     * baseDownloadUrl preference.
     */
    public static final String DOWNLOAD_MAP_TILES_PATH = "https://api.backend.example/tiles.zip";
    private static final String DOWNLOAD_TILES = "tiles.zip";
    private static final String PASSWORD = "validation";
    private static final String PERSON_PHOTO = "person_photo";
    private static final String REGISTER = "register";
    /**
     * The names and paths here are relative; the URL builders append each one to one of the three
     * bases.
     */
    private static final String DOWNLOAD_DATABASE = "Haj_v2_skn.zip";
    private static final String FOOD = "portal/contents/food";
    private static final String POLL = "portal/poll";
    private static final String RSS = "portal/contents/rss/";
    private static final String API_GET_POST = "post";
    private static final String API_GET_NEWS = "news";
    private static final String API_SYNC_ME = "sync_me";
    public static final String API_GET_PHOTO = "photo";
    public static final String API_UPDATE = "update";
    private static final String API_MAKE_NEW_POST = "new_post";
    private static final String API_SOS = "gps";



    /**
     * Each value is handled by one builder only: getWebUrl takes SUPPORT, FOOD, POLL and RSS, and
     * getApiUrl takes the other twelve. Passing a value to the wrong builder returns that
     * builder's base with nothing appended.
     */
    public enum APIS {
        SOS,
        MAKE_NEW_POST,
        GET_POST,
        SYNC_ME,
        GET_NEWS,
        DOWNLOAD_DATABASE,
        REGISTER,
        PASSWORD,
        PHOTO,
        PERSON_PHOTO,
        DOWNLOAD_TILES,
        SUPPORT,
        FOOD,
        POLL,
        RSS,
        UPDATE
    }

    /**
     * Reads both bases on every call; with no saved base, SYNC_ME gives the default API base
     * followed by sync_me.
     */
    public static String getApiUrl(Context context, APIS apiName) {

        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        String baseApiUrl = sp.getString("baseApiUrl", BASE_API_URL);
        String baseDownloadUrl = sp.getString("baseDownloadUrl", BASE_DOWNLOAD_URL);

        switch (apiName) {

            case SOS:
                baseApiUrl = baseApiUrl.concat(Constants.API_SOS);
                break;
            case MAKE_NEW_POST:
                baseApiUrl = baseApiUrl.concat(Constants.API_MAKE_NEW_POST);
                break;
            case GET_POST:
                baseApiUrl = baseApiUrl.concat(Constants.API_GET_POST);
                break;
            case SYNC_ME:
                baseApiUrl = baseApiUrl.concat(Constants.API_SYNC_ME);
                break;
            case GET_NEWS:
                baseApiUrl = baseApiUrl.concat(Constants.API_GET_NEWS);
                break;
            case DOWNLOAD_TILES:
                // Download files are built on the download base rather than the API base, though
                // the result is still kept in baseApiUrl.
                baseApiUrl = baseDownloadUrl.concat(Constants.DOWNLOAD_TILES);
                break;
            case DOWNLOAD_DATABASE:
                baseApiUrl = baseDownloadUrl.concat(Constants.DOWNLOAD_DATABASE);
                break;
            case REGISTER:
                baseApiUrl = baseApiUrl.concat(Constants.REGISTER);
                break;
            case PASSWORD:
                baseApiUrl = baseApiUrl.concat(Constants.PASSWORD);
                break;
            case PHOTO:
                baseApiUrl = baseApiUrl.concat(API_GET_PHOTO);
                break;
            case PERSON_PHOTO:
                baseApiUrl = baseApiUrl.concat(Constants.PERSON_PHOTO);
                break;
            case UPDATE:
                baseApiUrl = baseApiUrl.concat(Constants.API_UPDATE);
                break;

        }

        // A web-only value such as POLL matches no case and returns the API base unchanged.
        return baseApiUrl;
    }

    /** A path on the server root: the baseDownloadUrl preference, or its default. */
    public static String getRootUrl(Context context, String path) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("baseDownloadUrl", BASE_DOWNLOAD_URL).concat(path);
    }

    /**
     * Follows the same pattern on the baseWebUrl preference; with the default base, POLL gives
     * that base followed by portal/poll.
     */
    public static String getWebUrl(Context context, APIS apiName) {

        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        String baseWebUrl = sp.getString("baseWebUrl", BASE_WEB_URL);

        switch (apiName) {

            case SUPPORT:
                baseWebUrl = baseWebUrl.concat(Constants.SUPPORT);
                break;
            case FOOD:
                baseWebUrl = baseWebUrl.concat(Constants.FOOD);
                break;
            case POLL:
                baseWebUrl = baseWebUrl.concat(Constants.POLL);
                break;
            case RSS:
                baseWebUrl = baseWebUrl.concat(Constants.RSS);
                break;
        }

        // API values such as SOS fall through the switch and return the bare web base.
        return baseWebUrl;
    }

    /**
     * These labels are literal non-Latin text; string equality compares each character exactly, so
     * a letter that merely looks the same makes a different value.
     */
    public static final String AREA = "محله";
    public static final String AMOD = "عمود";
    public static final String LOST = "ستاد گم شدگان";
    public static final String HANG = "hang";
    public static final String TYPE = "type";
    public static final String CALL = "call";
    public static final String SCHOOL = "مدرسه";
    public static final String HOLY = "زیارتی";
    public static final String HOTEL = "هتل";
    public static final String TENT = "خیام";
    public static final String AREA2 = "منطقه";
    public static final String IRAN = "دفتر حج و زيارت";
    public static final String IRAN2 = "کنسولگری ایران";
    public static final String RESTAURANT = "رستوران";
    public static final String STATION = "ایستگاه";
    public static final String PARKING = "پارکینگ";
    public static final String MEDICAL = "درمانی";
    public static final String WC = "سرویس بهداشتی";
    public static final String CLINIC_IR = "درمانگاه ایرانی";
    public static final String CLINIC_SA = "درمانگاه عربستانی";
    public static final String MOUKAB = "موکب";
    public static final String OTHER = "سایر";
    /**
     * Person types and call directions, stored as lowercase text.
     */
    public static final String TYPE_ZAER = "zaer";
    public static final String TYPE_FAMILY = "family";
    public static final String CALL_TYPE_INCOMING = "incoming";
    public static final String CALL_TYPE_OUTGOING = "outgoing";

    public static final int REQUEST_TIMEOUT_DURATION = 20;

    /**
     * The letter case of table names varies (HOTEL next to rule), so use the constant instead of
     * retyping the name.
     */
    public static final String TABLE_PLACE = "place";

    public static final String TABLE_HOTEL = "HOTEL";
    public static final String TABLE_RULE = "rule";
    public static final String TABLE_SKN_TASK = "skn_task";
    public static final String TABLE_SKN_TASK_USER = "skn_task_user";
    public static final String TABLE_SKN_ACTION = "skn_action";
    public static final String TABLE_KGZ_TASK = "kgz_task";
    public static final String TABLE_KGZ_TASK_USER = "kgz_task_user";
    public static final String TABLE_KGZ_ACTION = "kgz_action";


    public static final String TABLE_B3_AHKAM_FORM = "b3_ahkam_form";
    public static final String TABLE_B3_AHKAM_FORM_CATEGORY = "b3_ahkam_form_category";
    public static final String TABLE_B3_AHKAM_FIELD = "b3_ahkam_field";
    public static final String TABLE_B3_AHKAM_FIELD_VALUE = "b3_ahkam_field_value";


    /**
     * Task states as integers: -1 failed, 0 normal, 1 done.
     */
    public static final int TASK_FAILED = -1;
    public static final int TASK_NORMAL = 0;
    public static final int TASK_DONE = 1;

    public static final String TABLE_ACTION_CATEGORY = "ACTION_CATEGORY";
    public static final String TABLE_DATE_FROM = "DATE_FROM";
    public static final String TABLE_SOS = "sos";

    public static final String TABLE_PERSON = "person";
    public static final String TABLE_ZAER = "ZAER";


}
