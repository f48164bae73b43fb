/*
 * Holds the app's shared static values: server and restaurant identifiers, fragment IDs and tags,
 * string keys, database and table names, request and message codes, and numeric source and
 * integration codes. No method here computes anything, so the behaviour depends on how these
 * fields are declared. Most String fields are public static but not final, so any class can
 * reassign them at runtime and every later reader sees the new value. Several fields share one
 * value, so code that compares by value cannot tell those names apart.
 */
package com.fenviza.inrestoc.common;

public class FenviZaConstant {
    /**
     * Not final, so code can point the app at another host by assigning this field, and every
     * reader gets whatever was assigned last.
     */
    public static String serverURL = "https://order.example";
    public static String RestaurantUniqueID = "F3SGXNCAP_";
    /**
     * Both fields start with the same value and both can be reassigned, so they stay equal only
     * until one of them is changed.
     */
    public static String RestaurantID = "5d3084f6fa53135b87b07b49";
    public static String DefaultRestaurantID = "5d3084f6fa53135b87b07b49";
    /**
     * Number of decimal places used when rounding; with FenviZaUtility.round(12.3456, ROUND_OFF)
     * the result is 12.35.
     */
    public static int ROUND_OFF = 2;
    public static String CUSTOM_FONT = "Montserrat-Regular.ttf";
    /**
     * Unlike the mutable fields around it, this is final, so its value of 0 cannot change at
     * runtime.
     */
    public final static int SOURCE_TABLET = 0;
    /**
     * Mutable upper bound with a starting value of 99, so any class can raise or lower it.
     */
    public static int maxPax = 99;
    /**
     * Both flags start false and are not final, so they can be switched on at runtime.
     */
    public static boolean isCostEstimationEnabled = false;
    public static String isPaypalCurrencyCode = "AED";
    public static boolean isAlternateFlowEnabled = false;

    /**
     * No two of these fragment IDs are equal, even with menuCartFragmentID placed out of order at
     * 9005, so an ID picks out one fragment alone.
     */
    public static final int addnewDeliveryFragmentID = 9001;
    public static final int selectLocationFragmentID = 9006;
    public static final int selectDeliveryOutletFragmentID = 9007;
    public static final int photosDetailsFragmentID = 9008;
    public static final int menuCartFragmentID = 9005;

    public static String SENDER_ID = "YOUR_FCM_SENDER_ID";
    /**
     * Static final String fields set from literals are compile-time constants that the compiler
     * copies into every class using them, so changing one means rebuilding those classes.
     */
    public final static String CONNECT_SID = "connect.sid";
    public final static String SELECT_OUTLET_FRAGMENT_TAG = "SELECT_OUTLET_FRAGMENT_TAG";
    public final static String DIRECTION_FRAGMENT_TAG = "DIRECTION_FRAGMENT_TAG";
    public final static String LOCATION_FRAGMENT_TAG = "LOCATION_FRAGMENT_TAG";
    public final static String MENUCART_FRAGMENT_TAG = "MENUCART_FRAGMENT_TAG";
    public final static String REVIEWS_FRAGMENT_TAG = "REVIEWS_FRAGMENT_TAG";
    public final static String PHOTOS_DETAILS_FRAGMENT_TAG = "PHOTOS_DETAILS_FRAGMENT_TAG";
    public final static String PHOTOS_FRAGMENT_TAG = "PHOTOS_FRAGMENT_TAG";
    public final static String MENU_FRAGMENT_TAG = "MENU_FRAGMENT_TAG";
    public final static String CATERING_FRAGMENT_TAG = "CATERING_FRAGMENT_TAG";
    public final static String ORDER_DETAILS_FRAGMENT_TAG = "ORDER_DETAILS_FRAGMENT_TAG";
    public final static String RESERVATION_FRAGMENT_TAG = "RESERVATION_FRAGMENT_TAG";
    public final static String ORDER_FRAGMENT_TAG = "ORDER_FRAGMENT_TAG";
    /**
     * Its value is USER_PROFILE_TAG, which lacks the FRAGMENT part the other tags have, so refer
     * to the field rather than typing the string.
     */
    public final static String USER_PROFILE_FRAGMENT_TAG = "USER_PROFILE_TAG";
    public final static String USER_TIMELINE_FRAGMENT_TAG = "USER_TIMELINE_FRAGMENT_TAG";
    public final static String FEEDBACK_FRAGMENT_TAG = "FEEDBACK_FRAGMENT_TAG";
    public final static String HOME_FRAGMENT_TAG = "HOME_FRAGMENT_TAG";
    public final static String BUZZ_FRAGMENT_TAG = "BUZZ_FRAGMENT_TAG";
    public final static String BUZZ_GENIE_FRAGMENT_TAG = "BUZZ_GENIE_FRAGMENT_TAG";
    public final static String LOYALTY_FRAGMENT_TAG = "LOYALTY_FRAGMENT_TAG";
    public final static String CDT_FRAGMENT_TAG = "CDT_FRAGMENT_TAG";
    public static final String FUTURERSV_FRAGMENT_TAG = "FUTURERSV_FRAGMENT_TAG";
    public static final String DELIVERY_FRAGMENT = "DELIVERY_FRAGMENT";
    public static final String DELIVERY_ADDRESS_FRAGMENT = "DELIVERY_ADDRESS_FRAGMENT";
    public static final String RESERVATION_STATUS = "rsrvStatus";
    public static String TABS_TEXT = "TABS_TEXT";
    public static final String LOCATION = "location";
    public static String CTG_NAME = "categoryName", CTG_RATING = "categoryRating", REST_CITY = "restCity";
    public static final String MNGNUMS = "mgrnums";
    public static final String GENIEMNGNUMS = "geniemgrnums";
    public static final String TABLENAMES = "table";
    public static String SERVER_TIME = "SERVER_TIME";
    public static final String HOLIDAYS = "holidays";
    public static String TIMINGS = "timings";
    public static String COUPON_RESPONSE = "coupon_response";
    public static String CREDIMAX_ENABLED = "credimaxenabled";
    public static String PAYPAL_ENABLED = "paypalenabled";

    /**
     * Holds the same string as IS_BILLING_DETAILS_FETCHED further down, so wherever both are used
     * as keys they address one entry.
     */
    public static String IS_TABLE_LIST_FETCHED = "IS_BILLING_DETAILS_FETCHED";
    public static String PAYU_ENABLED = "payuenabled";
    public static String ELDENO_ENABLED = "paytabsenabled";
    public static String PAYTM_ENABLED = "paytmEnabled";
    public static String RAZORPAY_ENABLED = "razorpayenabled";
    public static String PAYMENT_SUPPORT = "paymentSupport";

    /**
     * Database name, version and table names.
     */
    public static final String DATABASE_NAME = "FenviZaC";
    public static final int DATABASE_VERSION = 8;
    /**
     * Each table name here and in MENUCART_TABLE and CUSTOMIZATION_ITEMS is distinct, so no two
     * constants name the same table.
     */
    public static final String ORDER_BILLING = "billing_table";

    public static final String CUSTOMER_TABLE = "customer_table";
    public static final String DELIVERYADDRESS_TABLE = "deliveryaddress_table";
    public static final String MENU_ADDONS = "menuAddOns_table";
    public static final String MENU_CUSTOMIZATION = "menuCustomizations_table";

    public static final String PAY_RESERVE_ENABLE = "payrsrv";

    //customization
    public static String CUSTOMIZED_IMAGE_URL = "customizedImgUrl";
    public static String CUSTOMIZED_TEXT = "customizedText";

    public static final String LOYALTY_INFO = "loyaltyInfo";
    public final static String CUSTOMIZATION_ITEMS = "custItems_table";
    public static String BILLING = "billingInfo";
    public static String B2CAPPCONFIG = "b2cappconf";
    public static final String SOCIAL = "b2cSocial";
    public static final String TABS = "b2cTabs";
    public static final String RESERVATION_LIST = "reservationList";
    public static String BANNER = "banner";
    public static String HOME_BANNERS = "homebanners";
    public static String CATEGORY_JSON = "category_json";
    public static String FEATURED_ITEM = "featured_item";

    public static String CONTACT_NUMBERS = "contactnos";
    public static final String MENUCART_TABLE = "menucart_table";

    /**
     * Messages Handler integer.
     */
    public final static int NOTIFY_GET_B2C_DATA = 100;

    public static String ORDER_HARD_OFF = "order_hardoff";
    public static String COUNTRY_INFO = "countryInfo";

    /**
     * Update related Variables
     */
    public static final int ACTIVITY_RESULT_APP_UPDATE = 8192;
    public static String NEW_APP_CONFIG = "NEW_APP_CONFIG";

    /**
     * BITE QUEST CONSTANT.
     */
    public static final int BITE_QUEST = 6;
    /**
     * FOOD_PANDA_INTG_FB equals BITE_QUEST at 6, and FOOD_PANDA_INTG equals DINE_OUT_INTG_FB at 5,
     * so a check for either number matches both names.
     */
    public static final int FOOD_PANDA_INTG = 5;
    public static final int FOOD_PANDA_INTG_FB = 6;

    public static final String MIN_PAX = "minrsrvpax";
    public static final String PAX_LIMIT = "payrsrvpax";
    public static final String DISCOUNT_PAY_RSRV = "discountpayrsrv";

    public static final String BOOKING_SLOT_LIMIT = "bookingcapacity";

    public static final String GUEST_BILL = "bill";

    public static final String RESTO_CITY = "restocity";
    public static String RESTO_NAMES = "restonames";

    public static String FB_ID = "fb", INS_ID = "ins", TA_ID = "ta", TW_ID = "tw", WAPP = "wapp";

    /**
     * Activity request codes.
     */
    public static final int REQ_CODE_GALLERY = 101;
    /**
     * The request codes run from 101 to 105 with no repeats, so an activity result can be routed
     * by its code alone.
     */
    public static final int REQ_CODE_SEARCH = 102;
    public static final int REQ_CODE_TAKE_PHOTO = 103;
    public static final int REQ_CODE_CROP_PHOTO = 104;
    public static final int REQ_CODE_GPS = 105;

    /**
     * Expedition Code Key.
     */
    public static String EXPEDITION = "expedition";

    /**
     * Source codes overlap too: FENVIZA_C_FB and FENVIZA_WEB_WIDGET are both 2, and FENVIZA_C and
     * INRESETO_IOSAPP_FB are both 3. A value of 2 or 3 matches either name of its pair.
     */
    public static final int FENVIZA_ADMIN_WEB = 1, FENVIZA_C_FB = 2, FENVIZA_C = 3, FENVIZA_WEB_WIDGET = 2,
        INRESETO_IOSAPP_FB = 3, INRESETO_IOSAPP = 7, INRESETO_IOSTAB_FB = 4, INRESETO_IOSTAB = 8, FACEBOOK = 9, GUEST_APP = 10, CTRL_DASHBOARD = 11;
    public static String AREA_NAME = "area", GUEST_PREF_REFER = "feedbackrefer",
        GUEST_PREF_FB_VERSION = "fb_version", GUEST_PREF_RESID = "_id",
        PROFILE_PATH = "profile_path", FCM_ID = "fcmID";
    public static final String GUEST_PREF_FBEXP = "fbexp", GUEST_PREF_FB_OPTQS = "fboptqs";

    public static String TIMETOREADY = "time_to_ready", STOCK = "stock";
    public static String MENUVERSION = "menuVersion", OO_MENU_VERSION = "ooMenuVersion";
    public static String REST_ID = "restId", LAST_KNOWN_CITY = "last_known_city";

    public static String FEEDBACKKNWOPT = "feedbackknowoptions", FEEDBACKQ = "feedbackq", FEEDBACK_DYN_Q = "dynamicfeedbackq",
        COST = "cost", FOOD_TYPE = "food_type", SPICE = "spicy_index", ADDONS = "addons",
        POS_ITEM_ID = "pos_itemId", POS_IDINE_CODE = "pos_idine_sitemCode", POS_IDINE_UOM = "pos_idine_uom";

    public static String REST_NAME = "restroName", REGISTER_TIME = "registerTime", RES_TIME = "reservedTime",
        GUEST_COMMENT = "guestcomment", GUEST_COUNT = "guestcount", RESTOS = "restos",
        DESC = "description", TORQUS_WLA = "torquswla",
        RESTOS_CONF = "restaurantConf", CUISINE = "cuisine", DISCOUNT = "discount";

    public static String B2C_CATEGORY_JSON = "b2c_category_json",  NEXT_FRAGMENT = "NEXT_FRAGMENT";

    public static String PHONE_NUMBER_DIGITS = "digits";

    public static String SEATED_TIME = "seatedTime", QUANTITY = "quantity", DC_CHECK = "dcCheck";

    /**
     * IMG and IMAGE_URL hold the same key, so reading by either gives the same field.
     */
    public static String BVG_TYP_1 = "beverageType1", BVG_TYP_2 = "beverageType2", IMG = "image",
        IMAGE_URL = "image", IS_AVAIL = "is_avail", IS_COMBO = "isCombo";

    public static String AVAIL_TIME = "avail_time";

    public static String PRICE_FLAG = "priceFlag";
    /**
     * Read as a java.text.DecimalFormat pattern, it prints at least one integer digit and exactly
     * two decimals, so 5 becomes 5.00 and 0.5 becomes 0.50. This matches ROUND_OFF of 2.
     */
    public static String DECIMAL_FORMAT = "#0.00";

    public static String MENU_TYPE = "menu_type";


    /**
     * DELIVERY_CHARGE holds cost, the same string as COST, so both names refer to one key.
     */
    public static String TITLE = "title", DELIVERY_ADDRESSES = "deliveryAddresses", DELIVERY_THRESHOLD = "deliveryThreshold", BANNER_FETCH = "BANNER_FETCH",
            DELIVERY_CHARGE = "cost", LOCALITY = "locality", MDA_CHECK = "mdaCheck", MDA_COST = "mda",
            RATING_COUNT = "rating_count", RATING_VAL = "rating_val";
    public static final String ITEM_TAX = "item_tax";
    public static String IS_BILLING_DETAILS_FETCHED = "IS_BILLING_DETAILS_FETCHED";
    /**
     * 86,400,000 is 24 × 60 × 60 × 1000. It fits in an int, but multiplying it by 25 or more
     * overflows int, because 25 × 86,400,000 = 2,160,000,000 exceeds 2,147,483,647, so larger
     * products need long arithmetic.
     */
    public static final int timeinmillis = 86400000;

    /**
     * DINE_OUT_INTG_FB at 5 equals FOOD_PANDA_INTG, and DINE_OUT_INTG at 4 equals
     * INRESETO_IOSTAB_FB.
     */
    public static final int DINE_OUT_INTG = 4;
    public static final int DINE_OUT_INTG_FB = 5;

    public static String NOTIFICATION_STATUS = "notifiedStatus";

    public static final String COUNTRY_CODE = "91";
    public static final String OFFLINE_FOLDER_NAME = "offline";
    public static final int PHNO_LENGTH = 10;

}
