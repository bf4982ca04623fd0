/*
 * Holds shared constants: numeric error codes, web service addresses built from one base, JSON
 * field and shared-preference key names, money display text, and messaging and ad settings.
 */
package com.zaldatix.utilities;

public class Constants {

	/**
	 * Six distinct codes, one for each exception kind named, running from 101 to 106.
	 */
	public static final int JSONEXCEPTION = 101;
	public static final int HTTPCONNECTIONEXCEPTION = 102;
	public static final int CONNECTIONTIMEOUTEXCEPTION = 103;
	public static final int CLIENTPROTOCOLEXCEPTION = 104;
	public static final int IOEXCEPTION = 105;
	public static final int EXCEPTION = 106;

	/*
	 * WEB SERVICES
	 */
	public static final String BASE_URL = "https://offers.example/WebServices/";
	/**
	 * Each service address is the base followed by a relative path, so changing BASE_URL moves all
	 * three.
	 */
	public static final String LOGIN_URL = BASE_URL + "users/login.php";
	public static final String OFFER_URL = BASE_URL + "offer/offer.php";
	public static final String INVITE_URL = BASE_URL + "users/invite.php";

	/*
	 * WEB SERVICES FIELDS
	 */
	public static final String CODE = "code";
	public static final String BANNER = "banner_image";
	/**
	 * BALANCE and TOTAL_COUNT also serve as the shared-preference keys the install receiver writes
	 * after each claim.
	 */
	public static final String BALANCE = "balance";
	public static final String EARN = "earning";
	public static final String TOTAL_COUNT = "totalcount";

	public static final String WITHDRAW = "withdraw";
	public static final String INDICATE = "indicate";
	public static final String HOME = "home";

	/**
	 * Written out in full rather than built from BASE_URL, so changing the base does not move the
	 * image address.
	 */
	public static final String OFFER_IMAGE_URL = "http://offers.example/app/offer_image/";

	/*
	 * TEXT
	 */
	public static final String NO_INTERNET = "No internet availabe";

	/**
	 * Prefixed to reward amounts in the install receiver's dialogs, before the value from
	 * createZeroAfter.
	 */
	public static final String PRE_MONEY_TEXT = "R$ ";

	public static final String AFTER_MONEY_TEXT = ".00";

	public static final String CONTACT_EMAIL = "contact@offers.example";

	public static final String FACEBOOK_PAGE = "https://www.facebook.com/example-app-page";
	public static final String FACEBOOK_GROUP = "https://www.facebook.com/groups/example-group/";

	/*
	 * Shared Preferences
	 */
	public static final String IS_LOGGED_IN = "is_logged_in";
	public static final String VIDEO_WATCHED = "video_watched";

	/*
	 * GOOGLE CLOUD MESSAGING
	 */
	// Google project id
	public static String GOOGLE_PROJECT_NUMBER = "YOUR_GOOGLE_PROJECT_NUMBER";
	// Intent used to display a message in the screen
	public static final String DISPLAY_MESSAGE_ACTION = "DISPLAY_MESSAGE_ACTION";
	// Intent's extra that contains the message to be displayed
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	/**
	 * Key names from here on are plain strings used as JSON fields or preference keys, with no
	 * shared prefix.
	 */
	public static final String DEVICE_TOKEN = "device_token";

	public static final String USER_NAME = "user_name";
	public static final String USER_ID = "user_id";
	public static final String FB_ACCESS_TOKEN = "fb_access_token";
	public static final String IS_BONUS_CODE_UPDATED = "is_bonus_code_updated";
	public static final String IS_BONUS_UPDATED = "is_bonus_updated";
	public static final String OFFERS_ARRAY = "offers_array";

	public static final String SHOW_FIRST_DIALOG = "show_first_dialog";

	public static final String EMAIL = "email";
	public static final String PHONE = "phone";
	public static final String PHOTO = "image";

	/**
	 * Ad and video settings are final, unlike GOOGLE_PROJECT_NUMBER above, which is not final and
	 * can be reassigned at run time.
	 */
	public static final String SUPERSONIC_API_KEY = "YOUR_SUPERSONIC_API_KEY";

	public static final String AD_COLONY_APP_ID = "YOUR_ADCOLONY_APP_ID";
	public static final String AD_COLONY_ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
	public static final String VIDEO_COMMISSION = "video_commission";
	public static final String PAYPAL = "paypal";

}
