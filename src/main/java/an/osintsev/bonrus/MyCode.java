/*
 * Keeps app-wide constants and small static helpers that several screens share. These cover
 * activity request codes and preference keys, a fixed id list, the profile photo URL taken from a
 * Firebase user, a shortened device id, and a small counter. They also cover lower-casing, a
 * background Parse Cloud call and an OK-only alert. The cached photo URL and the counter are
 * static fields, so every caller in the process reads and changes the same values, with no
 * synchronization.
 */
package an.osintsev.bonrus;

import android.content.Context;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCode {
	static final String FAVORITES_1922 = "Favorite_1922";
	static final String FAVORITES_SSSR1923 = "Favorite_SSSR1923";
	static final String FAVORITES_1923_1 = "Favorite_1923_1";
	static final String FAVORITES_1923_2 = "Favorite_1923_2";
    /**
     * Request codes are all distinct: 10000 to 10019, then 11020 to 11024, 11030 and 50001. A
     * returned code therefore matches exactly one of them, and a new code must not reuse any of
     * these values.
     */
    public static final int PERMISSION_REQUEST_CODE = 10000;
    public static final int PICK_ACCOUNT_REQUEST = 10001;
    public static final int SHOWMONET_REQUEST_CODE = 10002;
	public static final int REQUEST_CODE_CREATOR = 10003;
	public static final int REQUEST_CODE_RESOLUTION = 10004;
	public static final int REQUEST_CODE_OPENDRIVE = 10005;
	public static final int REQUEST_CODE_SAVETABLEEXEL = 10006;
	public static final int REQUEST_CODE_SETTING = 10007;
	public static final int REQUEST_CODE_TABLE_QUERY = 10008;
	public static final int REQUEST_CODE_SET_QUALITY = 10009;
	public static final int CHANGEPROFILE_REQUEST_CODE = 10010;
	public static final int Autivication_REQUEST_CODE = 10011;
	public static final int Setting_REQUEST_CODE = 10012;
	public static final int FullVersion_REQUEST_CODE = 10013;
	public static final int Report_REQUEST_CODE = 10014;
	public static final int Have_REQUEST_CODE = 10015;
	public static final int Want_REQUEST_CODE = 10016;
	public static final int WantFullMonet_REQUEST_CODE = 10017;
	public static final int HaveFullMonet_REQUEST_CODE = 10018;
	public static final int BuyMonet_REQUEST_CODE = 10019;

    public static final int SetQulity_REQUEST_CODE = 11020;
    public static final int RAZNOVID_REQUEST_CODE = 11021;
	public static final int REQUEST_CODE_OPENDRIVE_NEW = 11022;
    public static final int SaveFile_REQUEST_CODE = 11023;
    public static final int LoadFile_REQUEST_CODE = 11024;
	public static final int Shop_REQUEST_CODE =11030;
	public static final String APP_PREFERENCES_TYPEMOZG = "typemozg";
	public static final String APP_PREFERENCES_PRICEUPDATE = "priceupdate";
	public static final int DB_PRICE=1;
    public static final int RC_SIGN_IN = 50001;
    public static long button_pressed;
    /**
     * Wrapped by Collections.unmodifiableList, so add, remove or set throws
     * UnsupportedOperationException. The entries are not sorted, so contains and indexOf scan them
     * in the listed order.
     */
    public static final List<Integer> idraznovid
        = Collections.unmodifiableList(Arrays.asList(
            729,
            730,
            736,
            737,
            752,
            789,
            792,
            731,
            738,
            739,
            732,
            740,
            741,
            733,
            742,
            743,
            744,
            734,
            745,
            746,
            735,
            747,
            723,
            724,
            725,
            726,
            727,
            728,
            710,
            711,
            712,
            713,
            714,
            715,
            716,
            718,
            719,
            720,
            721,
            722,
            706,
            707,
            708,
            709,
            696,
            697,
            698,
            699,
            700,
            701,
            702,
            703,
            704,
            705,
            689,
            690,
            691,
            692,
            693,
            694,
            695
    ));
    /**
     * As an inner, non-static class it needs a MyCode instance to be constructed, but its
     * compile-time constant is read as MyCode.IDHelper.DELETEBON without one.
     */
    public class IDHelper {
		public static final int DELETEBON = 400000;
	}
	/**
	 * Static cache of the last photo URL found. It starts empty and survives between calls and
	 * users.
	 */
	private static String display_img="";
	/**
	 * When user is null or has no photo anywhere, returns the cached value unchanged, so a
	 * previous user's photo stays until SetDisplayImg replaces it. Otherwise the last provider
	 * entry with a photo wins, and with no provider photos the account's own URL is kept.
	 */
	public static String GetDisplayImg(FirebaseUser user)
	{
		if(user!=null){
			if(user.getPhotoUrl()!=null){
				display_img=user.getPhotoUrl().toString();
			}
			// a provider's photo overrides the primary account's one
			for (UserInfo profile : user.getProviderData()) {
				if (profile.getPhotoUrl() != null) {
					display_img = profile.getPhotoUrl().toString();
				}
			}
		}
		return display_img;
	}
	public static void SetDisplayImg(String displayimg){
		display_img=displayimg;
	}
	
	/**
	 * Any exception, such as one from a null context, becomes the literal string "error" instead
	 * of being thrown, so callers must check for that value.
	 */
	public static String GetID4(Context context){
		try
		{
			return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		}catch(Exception ex)
		{
			return "error";
		}
	}
	// every fourth character of the id
	public static String GetCode8(String deviceId)
	{
		String Bonrus_userId_s="";
		// Keeps indices 0, 4, 8 and so on, giving ceil(n/4) characters: a 16-character id yields
		// the characters at 0, 4, 8 and 12. An empty id yields "" and a null one throws
		// NullPointerException.
		for (int i = 0; i < deviceId.length(); i++) {
		  if(i%4==0)
		  {
			  Bonrus_userId_s+=deviceId.charAt(i);
		  }
		}
		return Bonrus_userId_s;
	}
	/**
	 * Counter held between 0 and 3. It starts at 3 and Reset returns it there, Increment stops at
	 * 3 and NoIncrement stops at 0. From 3, two NoIncrement calls give 1, and one Increment then
	 * gives 2.
	 */
	private static int video_ads_rait=3;
	public static void ResetVideoAdsRait(){video_ads_rait=3;}
	public static void IncrementVideoAdsRait(){if(video_ads_rait<3){video_ads_rait++;}}
	public static int GetVideoAdsRait(){return video_ads_rait;}
	public static void NoIncrementVideoAdsRait(){if(video_ads_rait>0){video_ads_rait--;}}

    /**
     * Maps each char on its own with Character.toLowerCase. Unlike String.toLowerCase(), this
     * ignores the default locale and never changes the length, so "ABC" becomes "abc".
     */
    public static String Lower(String text){
        String itog="";
        for (int i=0;i<text.length();i++){itog+=Character.toLowerCase(text.toString().charAt(i));}
        return itog;
    }

	/**
	 * Sends the user id plus one extra parameter to a Parse Cloud function whose name comes from a
	 * string resource. The call runs in the background, and nothing here waits for or inspects its
	 * result.
	 */
	public static void UpdateOnline(String theUser, Context context) throws ParseException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("UID", theUser);
		// The parameter name is a resource. Its value is DeCode.decode of one resource string,
		// keyed by DeCode.GetKey of another resource and characters 4 to 13 of
		// default_web_client_id, so a client id shorter than 14 characters throws
		// StringIndexOutOfBoundsException.
		params.put(context.getResources().getString(R.string.MyKey), DeCode.decode(context.getString(R.string.GarryKey), DeCode.GetKey(context.getString(R.string.TrueKey), context.getString(R.string.default_web_client_id).substring(4,14))));
		ParseCloud.callFunctionInBackground(context.getResources().getString(R.string.UpdateTime), params);
	}
    /**
     * Shows the message with one OK button; its null listener means the button only dismisses the
     * dialog. The context must be able to host a dialog, such as an Activity.
     */
    public static void alert(String mess, Context context) {
        AlertDialog.Builder ad;
        ad = new AlertDialog.Builder(context,R.style.MyAlertDialog);
        ad.setMessage(mess);
        ad.setNeutralButton("OK", null);
        AlertDialog alert = ad.create();
        alert.show();
    }
}
