/*
 * Turns server JSON into model objects for menus, orders, timelines, reviews, coupons, addresses,
 * feedback categories, booking and ordering slots, and restaurant configuration. Every parser is
 * static, and the inner non-static result classes are created through a throwaway instance of the
 * enclosing class. Several parsers also write to the shared preferences held by the
 * FenviZaApplication singleton, and other methods read those values back. getPaytmInfo rebuilds
 * payment settings from what parseRestroConfig stored, and parseUserTimelineResponse looks up
 * restaurant names in the B2C config the application returns. Failure handling differs by method:
 * some return null, some return what was parsed so far, and exceptions outside a method's catch
 * clause reach the caller.
 */
package com.fenviza.inrestoc.common;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.cart.view.Coupon;
import com.fenviza.inrestoc.deliveryaddress.data.Address;
import com.fenviza.inrestoc.futurereservation.data.FutureReservationItem;
import com.fenviza.inrestoc.menu.view.Billing;
import com.fenviza.inrestoc.menu.view.ItemTax;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuCustItem;
import com.fenviza.inrestoc.menu.view.MenuCustomization;
import com.fenviza.inrestoc.menu.view.MenuFragment;
import com.fenviza.inrestoc.order.controller.CouponInfo;
import com.fenviza.inrestoc.order.controller.LoyaltyInfo;
import com.fenviza.inrestoc.order.view.Order;
import com.fenviza.inrestoc.order.view.OrderItems;
import com.fenviza.inrestoc.order.view.Taxes;
import com.fenviza.inrestoc.ordertypeselector.controller.DeliveryGroup;
import com.fenviza.inrestoc.ordertypeselector.view.CityList;
import com.fenviza.inrestoc.paytm.Paytm;
import com.fenviza.inrestoc.preorder.ITimeSlot;
import com.fenviza.inrestoc.preorder.OrderTimeSlot;
import com.fenviza.inrestoc.reviews.controller.Reviews;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and result holder types. An instance is created only so that the
 * non-static inner classes AuthResponse, LoginResult and TableListResult can be built with
 * parser.new.
 */
public class FenviZaJSONParser {
	
	/**
	 * Log tag used by showServerData and parseTablesListResult.
	 */
	private final static String TAG = "InRestaurantJSONParser";

	/**
	 * Reads back the values that parseRestroConfig stores under the same preference keys. The
	 * enabled flag is true only when the PAYTM_ENABLED int equals exactly 1, so a stored 0 or 2
	 * both give false. This method does no network or JSON work, so its result is only as current
	 * as the last parseRestroConfig call.
	 */
	public static Paytm getPaytmInfo(){
        FenviZaApplication application = FenviZaApplication.getInstance();
        Paytm paytm = new Paytm();
        boolean paytmEnabled = application.getSharedPreferenceInt(FenviZaConstant.PAYTM_ENABLED) == 1;
        paytm.setPaytmEnabled(paytmEnabled);
        paytm.setMid(application.getSharedPreferenceItem("MID"));
        paytm.setKey(application.getSharedPreferenceItem("key"));
        paytm.setChannelId(application.getSharedPreferenceItem("channelIdApp"));
        paytm.setIndustryTypeId(application.getSharedPreferenceItem("industryTypeId"));
        paytm.setWebsite(application.getSharedPreferenceItem("websiteApp"));

        return paytm;

    }
	/**
	 * Maps "status" to mResultCode and "Msg" to mClientMessage. With org.json's opt methods, a
	 * missing status gives 0 and a missing message gives an empty string. Nothing throws here
	 * except a NullPointerException for a null argument.
	 */
	public static AuthResponse parseAuthResponse(JSONObject authResp){
		FenviZaJSONParser parser = new FenviZaJSONParser();
		AuthResponse resp = parser.new AuthResponse();
		resp.mResultCode = authResp.optInt("status");
		resp.mClientMessage = authResp.optString("Msg");
		return resp;		
	}

	/**
	 * Returns null for null input, empty input, or the literal text "null" (in any case), before
	 * anything is stored. For any other input, the raw text is saved under B2C_CATEGORY_JSON
	 * before parsing starts. That means the preference is updated even when parsing later fails
	 * and the method returns null.
	 */
	public static B2CconfigResults parseB2CconfigResults(String json) {
		if(json == null || json.isEmpty() || json.equalsIgnoreCase("null")) {
			return null;
		}
		FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.B2C_CATEGORY_JSON, json);
		B2CconfigResults parsedResult = new B2CconfigResults();
		try {
			// The B2CAPPCONFIG object must be present. optJSONObject returns null when it is
			// missing, and the next line then throws a NullPointerException, which the
			// JSONException catch below does not handle.
			JSONObject config = new JSONObject(json).optJSONObject(FenviZaConstant.B2CAPPCONFIG);
			JSONArray homeBanners = config.optJSONArray(FenviZaConstant.HOME_BANNERS);
			JSONArray restaurants = config.optJSONArray(FenviZaConstant.RESTOS_CONF);
			// When RESTOS_CONF is missing, every per-restaurant list stays null, and only mUrls
			// can be filled by parseHomeBanners. Callers must check for null lists in that case.
			if(restaurants != null) {
				parsedResult.restIds = new ArrayList<>();
				parsedResult.locality = new ArrayList<>();
				parsedResult.fb_id = new ArrayList<>();
				parsedResult.ta_id = new ArrayList<>();
				parsedResult.tw_id = new ArrayList<>();
				parsedResult.ins_id = new ArrayList<>();
				parsedResult.wapp = new ArrayList<>();
				parsedResult.timings = new ArrayList<>();
				parsedResult.menuVersion = new ArrayList<>();
				parsedResult.restNames = new ArrayList<>();
				parsedResult.mContactNos = new ArrayList<>();
				parsedResult.mngNums = new ArrayList<>();
				parsedResult.genieMngNums = new ArrayList<>();
				parsedResult.tableNames = new ArrayList<>();
				parsedResult.location = new ArrayList<>();
				parsedResult.payReserveEnable = new ArrayList<>();
				parsedResult.paxLimit = new ArrayList<>();
				parsedResult.minPax = new ArrayList<>();
				parsedResult.bookingSlotLimit = new ArrayList<>();
				parsedResult.discount = new ArrayList<>();
				parsedResult.social = new ArrayList<>();
				parsedResult.tabs = new ArrayList<>();
				parsedResult.cities = new ArrayList<>();
				parsedResult.banner = new ArrayList<>();
				parsedResult.holidays = new ArrayList<>();
				for(int i = 0; i < restaurants.length(); i++) {
					// The cast requires each restaurant entry to be a JSON object. A string or
					// number here raises a ClassCastException, which is not caught.
					JSONObject resto = (JSONObject) restaurants.get(i);
					String restId = resto.optString(FenviZaConstant.RESTOS);
					String fbId = resto.optString(FenviZaConstant.FB_ID);
					String taId = resto.optString(FenviZaConstant.TA_ID);
					String twId = resto.optString(FenviZaConstant.TW_ID);
					String insId = resto.optString(FenviZaConstant.INS_ID);
					String wapp = resto.optString(FenviZaConstant.WAPP);
					JSONArray timingsArray = resto.optJSONArray(FenviZaConstant.TIMINGS);
					JSONObject menuVersionObj = resto.optJSONObject(FenviZaConstant.MENUVERSION);
					String restName = resto.optString(FenviZaConstant.RESTO_NAMES);
					String locality = resto.optString(FenviZaConstant.LOCALITY);
					JSONArray managerNumbers = resto.optJSONArray("mgrnums");
					JSONArray genieManagerNumbers = resto.optJSONArray("geniemgrnums");
					JSONArray tables = resto.optJSONArray("table");
					String contactNumbers = resto.optString(FenviZaConstant.CONTACT_NUMBERS);
					JSONArray locationArray = resto.optJSONArray("location");
					int payReserve = resto.optInt("payrsrv");
					int payReservePax = resto.optInt("payrsrvpax");
					int minReservePax = resto.optInt("minrsrvpax");
					int payReserveDiscount = resto.optInt("discountpayrsrv");
					JSONArray bookingCapacity = resto.optJSONArray("bookingcapacity");
					int tabs = resto.optInt("b2cTabs");
					int social = resto.optInt("b2cSocial");
					String city = resto.optString("restocity");
					// A missing or zero "b2cTabs" is replaced with 7 before it is stored, so this
					// list never holds 0.
					if(tabs == 0) {
						tabs = 7;
					}
					// These sixteen lists each gain exactly one entry per restaurant, so index i
					// in restIds, restNames, cities and the rest all describe the same restaurant.
					// parseUserTimelineResponse relies on this when it pairs restIds with
					// restNames and cities.
					parsedResult.restIds.add(restId);
					parsedResult.restNames.add(restName);
					parsedResult.locality.add(locality);
					parsedResult.fb_id.add(fbId);
					parsedResult.ta_id.add(taId);
					parsedResult.tw_id.add(twId);
					parsedResult.ins_id.add(insId);
					parsedResult.wapp.add(wapp);
					parsedResult.tabs.add(tabs);
					parsedResult.payReserveEnable.add(payReserve);
					parsedResult.paxLimit.add(payReservePax);
					parsedResult.minPax.add(minReservePax);
					parsedResult.social.add(social);
					parsedResult.cities.add(city);
					parsedResult.discount.add(payReserveDiscount);
					parsedResult.mContactNos.add(contactNumbers);
					// location, timings, bookingSlotLimit, menuVersion, holidays, mngNums,
					// genieMngNums, banner and tableNames gain an entry only when the restaurant
					// carries the matching array. Their index i therefore matches restIds index i
					// only when every restaurant supplies that array.
					if(locationArray != null) {
						List<Double> coordinates = new ArrayList<>();
						for(int j = 0; j < locationArray.length(); j++) {
							// Skips JSON null entries and the literal string "null", so [12.9,
							// null, 77.6] gives [12.9, 77.6]. Any other non-numeric text throws a
							// NumberFormatException from parseDouble, which is not caught here.
							if(locationArray.get(j) != null && !locationArray.get(j).toString().equalsIgnoreCase("null")) {
								coordinates.add(Double.parseDouble(locationArray.get(j).toString()));
							}
						}
						parsedResult.location.add(coordinates);
					}
					if(timingsArray != null) {
						List<String> timings = new ArrayList<>();
						for(int j = 0; j < timingsArray.length(); j++) {
							// Each timing entry is kept as its raw toString text, with no trimming
							// or format check.
							timings.add(timingsArray.get(j).toString());
						}
						parsedResult.timings.add(timings);
					}
					if(bookingCapacity != null) {
						List<Integer> slotLimits = new ArrayList<>();
						for(int j = 0; j < bookingCapacity.length(); j++) {
							// Each capacity entry is parsed from its text form. The value 10 or
							// the string "10" gives 10, but "10.5" throws a NumberFormatException.
							slotLimits.add(Integer.parseInt(bookingCapacity.get(j).toString()));
						}
						parsedResult.bookingSlotLimit.add(slotLimits);
					}
					// Menu versions are read only when the static isCostEstimationEnabled flag is
					// on. In that case the object must contain an array for all seven English
					// weekday keys. getJSONArray throws on a missing day, and the whole method
					// then returns null.
					if(menuVersionObj != null && FenviZaConstant.isCostEstimationEnabled) {
						String[] weekDays = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
						List<ArrayList<Integer>> weekVersions = new ArrayList<>();
						for(String weekDay : weekDays) {
							ArrayList<Integer> dayVersions = new ArrayList<>();
							JSONArray dayArray = menuVersionObj.getJSONArray(weekDay);
							for(int j = 0; j < dayArray.length(); j++) {
								// Empty-string entries are skipped, and every other entry must
								// parse as an int. A day with [3, "", 5] therefore yields [3, 5]
								// in the JSON order.
								if(!dayArray.get(j).toString().isEmpty()) {
									dayVersions.add(Integer.parseInt(dayArray.get(j).toString()));
								}
							}
							weekVersions.add(dayVersions);
						}
						// stored from Sunday back to Monday
						Collections.reverse(weekVersions);
						parsedResult.menuVersion.add(weekVersions);
					}
					// Adds one holiday list to parsedResult.holidays only when the array exists.
					// That list was created above, so the add call has a target.
					parseHolidays(resto.optJSONArray("holidays"), parsedResult);
					if(managerNumbers != null) {
						List<String> numbers = new ArrayList<>();
						for(int j = 0; j < managerNumbers.length(); j++) {
							// getString returns the text "null" for a JSON null, and this check
							// drops those entries. ["123", null] therefore keeps only "123". The
							// same rule applies to the second number list below.
							if(!managerNumbers.getString(j).equalsIgnoreCase("null")) {
								numbers.add(managerNumbers.getString(j));
							}
						}
						parsedResult.mngNums.add(numbers);
					}
					if(genieManagerNumbers != null) {
						List<String> numbers = new ArrayList<>();
						for(int j = 0; j < genieManagerNumbers.length(); j++) {
							if(!genieManagerNumbers.getString(j).equalsIgnoreCase("null")) {
								numbers.add(genieManagerNumbers.getString(j));
							}
						}
						parsedResult.genieMngNums.add(numbers);
					}
					// Appends to parsedResult.banner, which must already be non-null. It was
					// created above, together with the other lists.
					parseLocalityBanners(resto.optJSONArray(FenviZaConstant.BANNER), parsedResult);
					if(tables != null) {
						List<String> names = new ArrayList<>();
						for(int j = 0; j < tables.length(); j++) {
							// Each table entry must be an object, otherwise getJSONObject throws
							// and the method returns null. A table without "name" contributes an
							// empty string.
							names.add(tables.getJSONObject(j).optString("name"));
						}
						parsedResult.tableNames.add(names);
					}
				}
			}
			// Runs after the restaurant loop and also runs when RESTOS_CONF is missing, so home
			// banner URLs are filled independently of the restaurant lists.
			parseHomeBanners(homeBanners, parsedResult);
			return parsedResult;
		} catch (JSONException e) {
			// Any JSONException discards the partial result. The raw JSON was already saved to
			// preferences above.
			return null;
		}
	}

	/**
	 * Builds named Billing entries in a fixed order: VAT, Service Tax, Service Charge,
	 * DeliveryChargeThreshold, Packaging Charge and Delivery Charge. An optional extra tax
	 * follows, then one "mda_<day>" entry per listed day. Numeric fields default to 0 when
	 * missing. Any exception is caught, so a missing BILLING object yields an empty list, and an
	 * error part-way keeps the entries added before it.
	 */
	public static ArrayList<Billing> parseBillingData(JSONObject response) {
		ArrayList<Billing> billingList = new ArrayList<>();
		try {
			JSONObject billing = response.optJSONObject(FenviZaConstant.BILLING);
			billingList.add(new Billing("VAT", billing.optDouble("vat", 0)));
			// The stored service tax is the server value times 0.4, so serviceTax 15 becomes 6.0.
			billingList.add(new Billing("Service Tax", billing.optDouble("serviceTax", 0) * 0.4));
			billingList.add(new Billing("Service Charge", billing.optDouble("serviceCharge", 0)));
			billingList.add(new Billing("DeliveryChargeThreshold", billing.optDouble("deliveryChargeThreshold", 0)));
			billingList.add(new Billing("Packaging Charge", billing.optDouble("packagingCharge", 0)));
			billingList.add(new Billing("Delivery Charge", billing.optDouble("deliveryCharge", 0)));
			// If "extraTax" exists but is not an object, optJSONObject returns null and the next
			// line throws. The catch then returns the six entries already added.
			if(billing.has("extraTax")) {
				JSONObject extraTax = billing.optJSONObject("extraTax");
				billingList.add(new Billing(extraTax.optString("name"), extraTax.optDouble("value", 0)));
			}
			// Stores the server's mdaApplyOn, or 0 when it is missing, for code that reads the
			// preference later.
			int mdaApplyOn = billing.optInt("mdaApplyOn");
			FenviZaApplication.getInstance().setSharedPreferenceInt("mdaApplyOn", mdaApplyOn);
			if(billing.has("mda")) {
				// For each group, every day in "days" gets its own entry carrying the group's
				// value. For example, {"days":[1,2],"value":50} adds mda_1 = 50 and mda_2 = 50. A
				// day listed in two groups produces two entries with the same name.
				JSONArray mdaArray = billing.getJSONArray("mda");
				if(mdaArray != null) {
					for(int i = 0; i < mdaArray.length(); i++) {
						JSONObject mda = mdaArray.optJSONObject(i);
						JSONArray days = mda.getJSONArray("days");
						int mdaValue = mda.optInt("value");
						for(int j = 0; j < days.length(); j++) {
							int day = days.getInt(j);
							billingList.add(new Billing("mda_" + day, mdaValue));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return billingList;
	}
	
	/**
	 * Always returns an object. status is set first, so if "user" is missing, the JSONException
	 * leaves status filled while the name, phone and email fields stay null.
	 */
	public static FacebookData parseFacebookData(String json) {
		FacebookData facebookData = new FacebookData();
		try {
			JSONObject jObject = new JSONObject(json);
			int status = jObject.optInt("status");
			facebookData.status = status;
			JSONObject user = (JSONObject) jObject.get("user");
			facebookData.phoneNumber = user.optString("phoneNo");
			// A phone number longer than ten characters loses its first two characters, so
			// "121234567890" becomes "1234567890". An eleven-character number also loses two and
			// ends with nine.
			if (!TextUtils.isEmpty(facebookData.phoneNumber) && facebookData.phoneNumber.length() > 10) {
				facebookData.phoneNumber = facebookData.phoneNumber.substring(2);
			}
			facebookData.name = user.optString("customername");
			facebookData.email = user.optString("useremail");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return facebookData;
	}
	
	/**
	 * Uses the same phone rule as parseFacebookData: more than ten characters means the first two
	 * are dropped. bdate and adate stay null unless their strings parse.
	 */
	public static LoginResult parseLoginResponse(JSONObject loginResponse){
		FenviZaJSONParser parser = new FenviZaJSONParser();
		LoginResult resp = parser.new LoginResult();
		resp.phno = loginResponse.optString("phno");
		int length = resp.phno != null ? resp.phno.length() : 0;
		if(length > 10) {
			resp.phno = resp.phno.substring(2);
		}
		resp.name = loginResponse.optString("name");
		resp._id = loginResponse.optString("_id");
		resp.mailid = loginResponse.optString("username");
		String birthday = loginResponse.optString("bdate");
		if(birthday != null && (!birthday.isEmpty())) {
			// The pattern uses the device's default locale and time zone, so "Tue Mar 5 1991"
			// becomes the epoch milliseconds of local midnight on that day. Text that does not
			// match is logged, and bdate stays null.
			SimpleDateFormat format = new SimpleDateFormat("EEE MMM d yyyy");
			try {
				Date bDate = format.parse(birthday);
				resp.bdate = bDate.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
        String anniversary = loginResponse.optString("adate");
        if(anniversary != null && (!anniversary.isEmpty())) {
            // Same pattern and null-on-failure rule as the birthday block, applied to "adate".
            SimpleDateFormat format = new SimpleDateFormat("EEE MMM d yyyy");
            try {
                Date bDate = format.parse(anniversary);
                resp.adate = bDate.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
		return resp;

	}
		
	/**
	 * Returns null for null, empty or "null" input. Otherwise it stores the raw JSON under
	 * CATEGORY_JSON before parsing. fbver 0 selects the keyed layout in FEEDBACKQ, and any other
	 * value selects the list layout in FEEDBACK_DYN_Q. The chosen layout is saved as 0 or 1 in
	 * GUEST_PREF_FB_VERSION.
	 */
	public static CategoryResult parseCategoryResult(String json){
		if(json == null ){
			return null;
		} else if(json.isEmpty()){
			return null;
		} else if(json.equalsIgnoreCase("null")){
			return null;
		} else {
			showServerData(json, "parseCategoryResult");
			FenviZaApplication app = FenviZaApplication.getInstance();
			app.setSharedPreferenceItem(FenviZaConstant.CATEGORY_JSON, json);
			CategoryResult result = new CategoryResult();
			try {
				JSONObject jObject = new JSONObject(json);
				// FEEDBACKQ and FEEDBACKKNWOPT are required in both layouts, and either one
				// missing makes the method return null.
				JSONArray jArrayCat = jObject.getJSONArray(FenviZaConstant.FEEDBACKQ);
				JSONArray feedbackKwnOpt = jObject.getJSONArray(FenviZaConstant.FEEDBACKKNWOPT);
				app.setSharedPreferenceInt("fbexp", jObject.optInt("fbexp"));
				JSONArray jArrayDynCat = jObject.optJSONArray(FenviZaConstant.FEEDBACK_DYN_Q);
				int jVersion = jObject.optInt("fbver");
				int max = 0;
				if(jVersion == 0) {
					max = jArrayCat.length();
					app.setSharedPreferenceInt(FenviZaConstant.GUEST_PREF_FB_VERSION, 0);
				}else
				{
					// For a nonzero fbver, FEEDBACK_DYN_Q must exist. optJSONArray returns null
					// otherwise, and the length call then throws a NullPointerException rather
					// than a JSONException.
					max = jArrayDynCat.length();
					app.setSharedPreferenceInt(FenviZaConstant.GUEST_PREF_FB_VERSION, 1);
				}
				// num_Categefories counts the entries in the chosen array, not the groups kept.
				// Groups with a weight of 0 or less are dropped, so groupKey.size() can be
				// smaller.
				result.num_Categefories = max;
				result.groupTitle = new ArrayList<String>(max);
				result.groupKey = new ArrayList<String>(max);
				result.group = new ArrayList<List<String>>(max);
				result.name = new ArrayList<List<String>>(max);
				result.feedbackKnwOpt = new ArrayList<String>(max);
				result.key_wtg = new ArrayList<Integer>();
				if(jVersion == 0) {
					// Each FEEDBACKQ entry maps category keys to objects. Each object holds
					// "value", "wgt" and "key" plus question objects under other keys. For
					// example,
					// {"food":{"key":"Food","wgt":1,"taste":{"key":"Taste","wgt":1},"temp":{"key":"Temp","wgt":0}}}
					// yields groupKey "food", groupTitle "Food", group ["taste"] and name
					// ["Taste"].
					for(int i =0; i < max; i++) {
						JSONObject feedbackQObj = jArrayCat.getJSONObject(i);
						Iterator<String> categoriesKeyIT = feedbackQObj.keys();
						while (categoriesKeyIT.hasNext()) {
							String categoryKey = categoriesKeyIT.next();
							JSONObject eachCategory = feedbackQObj.getJSONObject(categoryKey);
							Iterator<String> categoriesSubKey = eachCategory.keys();
							List<String> feedbackUnits = new ArrayList<String>();
							List<String> feedbackUnitsNames = new ArrayList<String>();
							while(categoriesSubKey.hasNext()) {
								String subKey = categoriesSubKey.next();
								// Every sub-key other than value, wgt and key must hold a JSON
								// object. A plain value there throws, and the whole result becomes
								// null.
								if(!(subKey.equalsIgnoreCase("value")) && !(subKey.equalsIgnoreCase("wgt")) && !(subKey.equalsIgnoreCase("key"))){
									JSONObject feedbackQuestion = eachCategory.getJSONObject(subKey);
									int wtg = feedbackQuestion.optInt("wgt");
									if(wtg > 0){
										feedbackUnits.add(subKey);
										feedbackUnitsNames.add(feedbackQuestion.optString("key"));
									}
								}
							}
							int wtg = eachCategory.optInt("wgt");
							// The four lists are appended together only for categories with a
							// positive weight, which keeps them index-aligned.
							if(wtg > 0){
								result.groupKey.add(categoryKey);
								result.groupTitle.add(eachCategory.optString("key"));
								result.name.add(feedbackUnitsNames);
								result.group.add(feedbackUnits);
							}
						}
					}
				} else {
					// In the list layout, each group's "key" serves as both its key and its title,
					// and its weight goes into key_wtg. Each "sub_ctg_key" string is used as both
					// the unit key and the display name. Groups with a weight of 0 or less add
					// nothing to any list.
					for(int i = 0; i < max; i++){
						JSONObject eachGroup = jArrayDynCat.getJSONObject(i);
						// getString requires "key" in every dynamic group, including groups that
						// are then dropped for their weight.
						String key = eachGroup.getString("key");
						int wgt = eachGroup.optInt("wgt");
						if(wgt > 0) {
							result.groupTitle.add(key);
							result.groupKey.add(key);
							result.key_wtg.add(wgt);
							JSONArray sub_ctg = eachGroup.getJSONArray("sub_ctg_key");
							List<String> feedbackUnitNames = new ArrayList<String>();							
							List<String> feedbackUnits = new ArrayList<String>();							
							for(int j = 0; j < sub_ctg.length(); j++){
								feedbackUnits.add(sub_ctg.getString(j));
								feedbackUnitNames.add(sub_ctg.getString(j));
							}
							result.name.add(feedbackUnitNames);
							result.group.add(feedbackUnits);
						}
					}
				}
				// Known-option strings are copied in array order. getString turns a JSON null into
				// the text "null".
				for( int k =0; k < feedbackKwnOpt.length(); k++){
					result.feedbackKnwOpt.add(feedbackKwnOpt.getString(k));
				}
			} catch (JSONException e) {
				// Logs with an empty tag, then discards any partial result.
				Log.e("", e.getLocalizedMessage());
				return null;
			}
			return result;			
		}

	}
	
	
	/**
	 * Index i of groupKey, groupTitle, group (question keys) and name (question display names)
	 * describes the same kept group. key_wtg is filled only by the dynamic layout in
	 * parseCategoryResult, and is empty otherwise.
	 */
	public static class CategoryResult {
			
		public int num_Categefories;
		public List<String> groupTitle;
		public List<String> groupKey;
		public List<List<String>> name;
		public List<List<String>> group;
		public List<String> feedbackKnwOpt;
		public List<Integer> key_wtg;
		
	}

	/**
	 * Writes an info-level start marker that carries the caller name passed in from.
	 */
	public static void showServerData(String data, String from){
		Log.i(TAG, "***********************" + from + "[START]***********************");
	}
	
	/**
	 * A null or empty array gives an empty mTables list. An entry that is not an object makes the
	 * method return null, and an entry without "name" adds an empty string.
	 */
	public static TableListResult parseTablesListResult(JSONArray tables) {
		FenviZaJSONParser parser = new FenviZaJSONParser();
		TableListResult result = parser.new TableListResult();
		ArrayList<String> mTables = new ArrayList<String>();

		try {
			if(tables != null && tables.length() >0) {
				for (int i = 0; i < tables.length(); i++) {
					mTables.add(tables.getJSONObject(i).optString("name"));
				}
			}
		} catch(JSONException exception){
			Log.i(TAG, "Exception parseTablesListResult :::: " + exception.getMessage());
			return null;
		}

		result.mTables = mTables;
		return result;
	}

	/**
	 * Returns a map from category name to its menu items, in order of first appearance, with a
	 * featured "RECOMMENDED" list first when one exists. Null, empty or "null" input, a zero
	 * "status", or any JSONException return null instead.
	 */
	public static LinkedHashMap<String, ArrayList<Menu>> parseMenuResults(String menuJson){
		if(menuJson == null || menuJson.isEmpty() || menuJson.equalsIgnoreCase("null")){
			return null;
		}else {
			LinkedHashMap<String, ArrayList<Menu>> menuItemList = new LinkedHashMap<>();
			try {
				JSONObject object = new JSONObject(menuJson);
				ArrayList<Menu> recommends;
				int status = object.optInt("status");
				if(status == 0) {
					return null;
				}
				// The "Menu" object and its "menu" array must be present. A missing one gives a
				// NullPointerException, which the JSONException catch does not cover.
				JSONObject obj = object.optJSONObject("Menu");
				
				JSONArray menuJSONArray = obj.optJSONArray("menu");
				recommends = new ArrayList<>();
				// RECOMMENDED is inserted before any category so the LinkedHashMap keeps it first.
				// It is removed after the loop if no item was featured. A category whose name is
				// exactly "RECOMMENDED" would share this list.
				menuItemList.put("RECOMMENDED", recommends);
				for(int i = 0; i < menuJSONArray.length(); i++){
					JSONObject eachMenuItem = (JSONObject) menuJSONArray.get(i);
					String name = eachMenuItem.optString(FenviZaConstant.TITLE);
					String desc = eachMenuItem.optString(FenviZaConstant.DESC);
					int isAvail = eachMenuItem.optInt(FenviZaConstant.IS_AVAIL);
					String category = eachMenuItem.optString(FenviZaConstant.CTG_NAME);
					// A missing category rating defaults to 9999, not 0.
					int categoryRating = eachMenuItem.optInt(FenviZaConstant.CTG_RATING, 9999);
					int cuisine = eachMenuItem.optInt(FenviZaConstant.CUISINE);
					int menuType = eachMenuItem.optInt(FenviZaConstant.MENU_TYPE);
					int foodType = eachMenuItem.optInt(FenviZaConstant.FOOD_TYPE);
					int spicy = eachMenuItem.optInt(FenviZaConstant.SPICE);
					int availableTime = eachMenuItem.optInt(FenviZaConstant.AVAIL_TIME);
					int minQuantity = eachMenuItem.optInt(FenviZaConstant.QUANTITY);
					// optDouble gives NaN when "cost" is missing, and that NaN goes into the
					// rounding.
					double cost = eachMenuItem.optDouble(FenviZaConstant.COST);
					double rounded = FenviZaUtility.round(cost, FenviZaConstant.ROUND_OFF);
					cost = rounded;
					String torqusId = eachMenuItem.optString(FenviZaConstant.POS_ITEM_ID);
					int posId = eachMenuItem.optInt(FenviZaConstant.POS_IDINE_CODE);
					String unitOfMeasure = eachMenuItem.optString(FenviZaConstant.POS_IDINE_UOM);
					// The discount is read as an int and then widened to float, so 12.5 becomes
					// 12.0.
					float discount = eachMenuItem.optInt(FenviZaConstant.DISCOUNT);
					String imgUrl = eachMenuItem.optString(FenviZaConstant.IMAGE_URL);
					int isFeatured = eachMenuItem.optInt("featured_item");
					int menuIndex = eachMenuItem.optInt("index");
					int priceFlag = eachMenuItem.optInt(FenviZaConstant.PRICE_FLAG);
					int isComboItem = eachMenuItem.optInt(FenviZaConstant.IS_COMBO);
					// Strips underscores from the item id to make a key, so "ab_12" gives "ab12".
					// The raw id is kept separately through setTorqusId below.
					String keyUniqueId = eachMenuItem.optString("_id").replaceAll("_", "");
					JSONArray customizationJsonArray =  eachMenuItem.optJSONArray("customization");
					MenuCustomization [] menuCustomizations = null;
					// Built up as the loops run. For each customization, it appends each custom
					// item's cleaned id and quantity, then the customization's cleaned id. Each
					// addon then appends its cleaned id followed by "0". Customization "c1" with
					// items x×2 and y×1, plus addon "a", gives "x2y1c1a0".
					String custStringUniqueId = "";
					// Customizations are parsed only when the first element is an object. An array
					// of plain strings leaves menuCustomizations null.
					if(customizationJsonArray != null && customizationJsonArray.length()>0 && customizationJsonArray.get(0) instanceof JSONObject){
						 menuCustomizations = new MenuCustomization[customizationJsonArray.length()];
						for(int j = 0; j< customizationJsonArray.length(); j++){
							JSONObject eachCustomization  = customizationJsonArray.getJSONObject(j);
							// "custItems" is required for every customization, and a missing array
							// makes the whole menu parse return null.
							JSONArray menuCustomizationArray = eachCustomization.getJSONArray("custItems");
							MenuCustItem [] menuCustomizationItems = new MenuCustItem[menuCustomizationArray.length()];
							String uniqCustomizeKey = eachCustomization.optString("_id").replaceAll("_", "");
							if(menuCustomizationArray != null) {
								for (int k = 0; k < menuCustomizationArray.length(); k++) {
									JSONObject eachItemInItemType = menuCustomizationArray.getJSONObject(k);
									String uniqueId = eachItemInItemType.optString("_id").replaceAll("_", "");
									MenuCustItem item = new MenuCustItem(
											uniqueId,
											eachItemInItemType.optDouble("cost"),
											eachItemInItemType.optInt("quantity"),
											eachItemInItemType.optString("menuitem"),
											uniqCustomizeKey,
											eachItemInItemType.optString("_id"), eachItemInItemType.optInt("priceFlag"), eachItemInItemType.optInt("isCombo"));

									menuCustomizationItems[k] = item;
									custStringUniqueId += uniqueId + eachItemInItemType.optInt("quantity");
								}
							}
							// "itemType" is required. Its "select" and "name" values describe the
							// customization, while the mandatory flag comes from the customization
							// itself.
							JSONObject eachItemType = eachCustomization.getJSONObject("itemType");
							MenuCustomization eachMenuCustomization = new MenuCustomization(
									eachItemType.optInt("select"),
									eachItemType.optString("name"),
									menuCustomizationItems, uniqCustomizeKey, eachCustomization.optInt("isMandatory"),
									eachCustomization.optString("_id")
									);
							menuCustomizations[j] = eachMenuCustomization;
							custStringUniqueId += uniqCustomizeKey;
						}
					}
					JSONArray addonJSONArray = eachMenuItem.optJSONArray("addons");
					MenuAddons [] menuAddons = null;
					// Parsed under the same first-element-is-an-object rule as customizations. An
					// addon's key segment uses a fixed quantity of 0.
					if(addonJSONArray != null && addonJSONArray.length() > 0 && addonJSONArray.get(0) instanceof JSONObject) {
						menuAddons = new MenuAddons[addonJSONArray.length()];
						for (int j= 0; j< addonJSONArray.length(); j++){
							JSONObject eachMenuAddon = addonJSONArray.getJSONObject(j);
							String uniqueAddonId = eachMenuAddon.optString("_id").replaceAll("_", "");
							MenuAddons addon = new MenuAddons(
									uniqueAddonId,
									eachMenuAddon.optDouble("cost"),
									eachMenuAddon.optInt("quantity"),
									eachMenuAddon.optString("menuitem"),
									eachMenuAddon.optString("categoryName"),
									eachMenuAddon.optInt("addonsMin"),
									eachMenuAddon.optInt("addonsMax"), eachMenuAddon.optString("_id"), eachMenuAddon.optInt("priceFlag"), eachMenuAddon.optInt("isCombo")
									);
							menuAddons[j] = 	addon;
							custStringUniqueId += uniqueAddonId + 0;
						}

					}

					// Creates the category list on first sight. Because the map is a
					// LinkedHashMap, categories keep the order in which they first appear.
					ArrayList<Menu> currentCategory = menuItemList.get(category);
					if(menuItemList.get(category) == null){
						currentCategory = new ArrayList<>();
						menuItemList.put(category, currentCategory);
					}
					Menu m = new Menu(name, desc, keyUniqueId, isAvail, category, categoryRating,
							cuisine, menuType, foodType, spicy, availableTime, 
							cost, discount, torqusId, posId, unitOfMeasure, priceFlag, isComboItem);
					m.setAddons(menuAddons);
					m.setCustomizations(menuCustomizations);
					m.setImageUrl(imgUrl);
					m.setMenuIndex(menuIndex);
					m.setMinQuantity(minQuantity);
					// Resets the cart count for a freshly parsed item.
					m.total_quantity = 0;
					m.setCustString(custStringUniqueId);
					m.setTorqusId(eachMenuItem.optString("_id"));
					// Gson maps the taxes array into ItemTax objects. m.taxes is left unset when
					// the array is missing or empty.
					JSONArray taxesJSONArray = eachMenuItem.optJSONArray("taxes");
					if(taxesJSONArray != null && taxesJSONArray.length()>0){
						Gson gson = new Gson();
						m.taxes = new ArrayList<>( Arrays.asList( gson.fromJson(taxesJSONArray.toString(), ItemTax[].class)));
					}

					currentCategory.add(m);
					// A featured item is the same Menu object in both its category list and the
					// recommended list.
					if (isFeatured == 1) {
						recommends.add(m);
					}
					// Re-sorts the category with Menu's natural ordering after each insertion.
					Collections.sort(currentCategory);

				}
				if(recommends.isEmpty()){
					menuItemList.remove("RECOMMENDED");
				} else{
					Collections.sort(recommends);
				}
			}catch(JSONException e){
				e.printStackTrace();
				return null;
			}

			return menuItemList;
		}
	}

	/**
	 * Copies restaurant configuration from the response into preferences and returns nothing.
	 * Missing root values fall back to defaults: expedition 2, payment support 2, WLA 0 and empty
	 * texts. A JSONException from a gateway block's required "enabled" ends the method silently,
	 * so the preferences written after it keep their old values.
	 */
	public static void parseRestroConfig(JSONObject response){
		try {
		String mid = "";
		String key = "";
		String channelId = "";
		String industryTypeId = "";
		String website = "";
		boolean offline = response.optBoolean("isOffline");
		int extpedition = response.optInt(FenviZaConstant.EXPEDITION, 2);
		FenviZaApplication.getInstance().setSharedPreferenceInt(FenviZaConstant.EXPEDITION, extpedition);
		int paymentSupport = response.optInt(FenviZaConstant.PAYMENT_SUPPORT, 2);
		FenviZaApplication.getInstance().setSharedPreferenceInt(FenviZaConstant.PAYMENT_SUPPORT, paymentSupport);
		FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.OO_MENU_VERSION, response.optString(FenviZaConstant.OO_MENU_VERSION));
		FenviZaApplication.getInstance().setSharedPreferenceInt(FenviZaConstant.TORQUS_WLA, response.optInt(FenviZaConstant.TORQUS_WLA, 0));
		FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.CUSTOMIZED_TEXT, response.optString(FenviZaConstant.CUSTOMIZED_TEXT, ""));
		FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.CUSTOMIZED_IMAGE_URL, response.optString(FenviZaConstant.CUSTOMIZED_IMAGE_URL, ""));

		//Order for Later
		int orderForLater = response.optInt("orderForLater",0);
		// blankettime defaults to 30 when missing, and orderForLater defaults to 0.
		int blankettime = response.optInt("blankettime",30);
		String timeSlotText = response.optString("timeSlotText","");
		FenviZaApplication.getInstance().setSharedPreferenceInt("orderForLater",orderForLater);
		FenviZaApplication.getInstance().setSharedPreferenceInt("blankettime",blankettime);
		FenviZaApplication.getInstance().setSharedPreferenceItem("timeSlotText",timeSlotText);
		// Weekly ordering slots, read by OrderForLaterDialog through parseOrderingTimeSlots.
		JSONObject timeSlots = response.optJSONObject("timeSlots");
		FenviZaApplication.getInstance().setSharedPreferenceItem("timeSlots", timeSlots != null ? timeSlots.toString() : null);

		// Stores the hard-off flag as a long: 1 when the response marks the restaurant offline, 0
		// otherwise.
		if(offline){
			FenviZaApplication.getInstance().setSharedPreferenceLong(FenviZaConstant.ORDER_HARD_OFF, 1);
		} else{
			FenviZaApplication.getInstance().setSharedPreferenceLong(FenviZaConstant.ORDER_HARD_OFF, 0);
			// When the restaurant is back online, a showing snackbar held in MenuFragment's static
			// field is dismissed and the field is cleared. A snackbar that exists but is not shown
			// is left in place.
			if(MenuFragment.snack != null
					&& MenuFragment.snack.isShown()) {
				MenuFragment.snack.dismiss();
				MenuFragment.snack = null;
			}
		}

		// The loyalty JSON is stored as text, or as null when missing. LoyaltyInfo.refresh runs
		// after the write, so it sees the new value.
		JSONObject loyaltyInfo = response.optJSONObject("loyaltyInfo");
			if(loyaltyInfo!=null)
			FenviZaApplication.getInstance().setSharedPreferenceItem("loyaltyInfo",loyaltyInfo.toString());
		else
			FenviZaApplication.getInstance().setSharedPreferenceItem("loyaltyInfo",null);
			LoyaltyInfo.refresh();

			// The "eldeno" block needs an int "enabled", otherwise getInt throws and the remaining
			// steps are skipped. Its email and secretkey strings are stored under those preference
			// names.
			if(response.has("eldeno")){
				String email="";
				String secretkey="";
				int enabled;
				JSONObject jsonObject = response.getJSONObject("eldeno");
				enabled=jsonObject.getInt("enabled");

				email=(jsonObject.optString("email") == null)? "": jsonObject.optString("email");
				secretkey=(jsonObject.optString("secretkey") == null)? "": jsonObject.optString("secretkey");
				FenviZaApplication.getInstance().setSharedPreferenceItem("email", email);
				FenviZaApplication.getInstance().setSharedPreferenceItem("secretkey", secretkey);
				FenviZaApplication.getInstance().setSharedPreferenceInt("enabled", enabled);
			}else{
				FenviZaApplication.getInstance().setSharedPreferenceInt("enabled", 0);
			}

			// "credimax" needs an int "enabled". Its merchantID and flag are stored, and
			// CREDIMAX_ENABLED is reset to 0 when the block is missing.
			if(response.has("credimax")){
				String merchantID="";
				JSONObject jsonObject = response.getJSONObject("credimax");
				int enabled=jsonObject.getInt("enabled");

				merchantID=(jsonObject.optString("merchantID") == null)? "": jsonObject.optString("merchantID");
				FenviZaApplication.getInstance().setSharedPreferenceItem("merchantID", merchantID);
				FenviZaApplication.getInstance().setSharedPreferenceInt(FenviZaConstant.CREDIMAX_ENABLED, enabled);
			}else{
				FenviZaApplication.getInstance().setSharedPreferenceInt(FenviZaConstant.CREDIMAX_ENABLED, 0);
			}

			// "razorpay" needs an int "enabled". Its key_id and flag are stored, and
			// RAZORPAY_ENABLED is reset to 0 when the block is missing.
			if(response.has("razorpay")){
				String key_id="";
				JSONObject jsonObject = response.getJSONObject("razorpay");
				int enabled=jsonObject.getInt("enabled");

				key_id=(jsonObject.optString("key_id") == null)? "": jsonObject.optString("key_id");
				FenviZaApplication.getInstance().setSharedPreferenceItem("key_id", key_id);
				FenviZaApplication.getInstance().setSharedPreferenceInt(FenviZaConstant.RAZORPAY_ENABLED, enabled);
			}else{
				FenviZaApplication.getInstance().setSharedPreferenceInt(FenviZaConstant.RAZORPAY_ENABLED, 0);
			}

			// Fills the five outer string variables that are written below. When "paytm" is
			// missing they stay empty.
			if(response.has("paytm")){
				int enabled;
				JSONObject jsonObject = response.getJSONObject("paytm");
				enabled=jsonObject.getInt("enabled");

				mid=(jsonObject.optString("MID") == null)? "": jsonObject.optString("MID");
				key=(jsonObject.optString("key") == null)? "": jsonObject.optString("key");
				channelId=(jsonObject.optString("channelIdApp") == null)? "": jsonObject.optString("channelIdApp");
				industryTypeId=(jsonObject.optString("industryTypeId") == null)? "": jsonObject.optString("industryTypeId");
				website=(jsonObject.optString("websiteApp") == null)? "": jsonObject.optString("websiteApp");
				// Writes the same "enabled" preference as the eldeno block above. After both
				// blocks run, it holds the paytm value, or 0 when "paytm" is absent.
				FenviZaApplication.getInstance().setSharedPreferenceInt("enabled", enabled);
			}else{
				FenviZaApplication.getInstance().setSharedPreferenceInt("enabled", 0);
			}

			// These five writes happen whether or not "paytm" was present. A response without it
			// therefore clears earlier values to empty strings, and getPaytmInfo will read them
			// back empty.
			FenviZaApplication.getInstance().setSharedPreferenceItem("MID", mid);
			FenviZaApplication.getInstance().setSharedPreferenceItem("key", key);
			FenviZaApplication.getInstance().setSharedPreferenceItem("channelIdApp", channelId);
			FenviZaApplication.getInstance().setSharedPreferenceItem("industryTypeId", industryTypeId);
			FenviZaApplication.getInstance().setSharedPreferenceItem("websiteApp", website);
			// These four flags come from the response root, separate from the nested blocks.
			// getPaytmInfo decides its enabled state from the PAYTM_ENABLED value written here.
			FenviZaApplication.getInstance().setSharedPreferenceInt(FenviZaConstant.PAYU_ENABLED, response.optInt(FenviZaConstant.PAYU_ENABLED, 0));
			FenviZaApplication.getInstance().setSharedPreferenceInt(FenviZaConstant.PAYPAL_ENABLED, response.optInt(FenviZaConstant.PAYPAL_ENABLED, 0));
			FenviZaApplication.getInstance().setSharedPreferenceInt(FenviZaConstant.PAYTM_ENABLED, response.optInt(FenviZaConstant.PAYTM_ENABLED, 0));
			FenviZaApplication.getInstance().setSharedPreferenceInt(FenviZaConstant.ELDENO_ENABLED, response.optInt(FenviZaConstant.ELDENO_ENABLED,0));

		} catch (JSONException e) {

		}
	}
	/**
	 * Builds one OrderItems object per entry. Its cost is the base cost plus cost × quantity for
	 * every custom item and addon. A base of 200 with a custom item 30×2 and an addon 20×1 gives
	 * 280. On a JSONException, the items parsed before the failure are returned.
	 */
	private static ArrayList<OrderItems> parseOrderItems(JSONArray orderedItems) {
		ArrayList<OrderItems> orderItems = new ArrayList<OrderItems>();
		try {
			for(int i=0; i < orderedItems.length(); i++){
				JSONObject eachItem = orderedItems.getJSONObject(i);
				JSONArray customization = eachItem.optJSONArray("customization");
				MenuCustomization [] menuCustomizations = null;
				// A missing base cost gives NaN, and NaN stays NaN through every addition below.
				Double cost = eachItem.optDouble("cost");
				if(customization != null) {
					menuCustomizations = new MenuCustomization[customization.length()];
					for (int j = 0; j < customization.length(); j++) {
						JSONObject customizationObject = customization.getJSONObject(j);

						JSONArray item = customizationObject.getJSONArray("custItems");
						// "custItems" must be present on each customization, otherwise
						// getJSONArray throws and parsing stops.
						MenuCustItem[] customItems = new MenuCustItem[item.length()];
						if (item != null) {
							for (int k = 0; k < item.length(); k++) {
								JSONObject itemObj = item.getJSONObject(k);
								double costVal =  itemObj.optDouble("cost");
								int qty = itemObj.optInt("quantity");
								cost += (costVal * qty);
								// Unlike parseMenuResults, the price flag here comes from
								// "torqusPriceFlag" and the raw "_id" is used without removing
								// underscores.
								customItems[k] = new MenuCustItem(itemObj.optString("_id"),
										itemObj.optDouble("cost"),
										itemObj.optInt("quantity"),
										itemObj.optString("menuitem"),
										customizationObject.optString("_id"),
										itemObj.optString("_id"), itemObj.optInt("torqusPriceFlag"), itemObj.optInt("isCombo"));
							}
						}

						// The select value and name come straight from the customization object,
						// not from an "itemType" child. Its "_id" fills both id arguments.
						menuCustomizations[j] = new MenuCustomization(customizationObject.optInt("select"),
								customizationObject.optString("name"),
								customItems, customizationObject.optString("_id"),
								customizationObject.optInt("isMandatory"), customizationObject.optString("_id")
						);
					}


				}
				JSONArray addons = eachItem.optJSONArray("addons");
				MenuAddons [] addons1 = null;
				if(addons != null){
					addons1 = new MenuAddons[addons.length()];
					for(int l=0; l < addons.length(); l++){
						JSONObject addon = addons.getJSONObject(l);
						double costVal =  addon.optDouble("cost");
						int qty = addon.optInt("quantity");
						cost += (costVal * qty);
						addons1[l] = new MenuAddons(
								addon.optString("_id"),
								addon.optDouble("cost"),
								addon.optInt("quantity"),
								addon.optString("menuitem"),
								addon.optString("categoryName"),
								addon.optInt("addonsMin"),
								addon.optInt("addonsMax"),
								addon.optString("_id"), addon.optInt("torqusPriceFlag"), addon.optInt("isCombo"));
					}
				}
				// Passes the summed cost from above, not the server's base "cost".
				orderItems.add(new OrderItems(eachItem.optString("_id"),
					eachItem.optString("menuitem"),
					cost, eachItem.optInt("quantity"),
							eachItem.optInt("itemId"),
					addons1, menuCustomizations));
			}
		} catch (JSONException e) {
			return orderItems;
		}

		return orderItems;
	}


	/**
	 * Shared base for result holders. Because it is an inner class, every subclass instance needs
	 * an enclosing FenviZaJSONParser.
	 */
	public class CommonResult {
        public int mResultCode;
        public String mClientMessage;
    }
	public class AuthResponse extends CommonResult {
	}
	public class LoginResult extends CommonResult {
		public String phno;
		public String name;
		public String _id;
		public String mailid;
		public Long bdate;
        public Long adate;
	}
	/**
	 * The constructor starts with an empty list, and parseTablesListResult replaces it with its
	 * own list.
	 */
	public class TableListResult extends CommonResult {
		public ArrayList<String> mTables;
		public TableListResult(){
			mTables = new ArrayList<String>();
		}
	}
	
	
	/**
	 * Filled by parseFacebookData. Fields stay at their defaults when parsing fails.
	 */
	public static class FacebookData {
		public int status;
		public String name;
		public String phoneNumber;
		public String email;
	}
	
	/**
	 * Per-restaurant data kept as parallel lists indexed like restIds, plus mUrls for home
	 * banners. All fields start null. banner and holidays must be created, by
	 * parseB2CconfigResults or saveProcessedConfig, before parseLocalityBanners or parseHolidays
	 * add to them.
	 */
	public static class B2CconfigResults {
		public List<Integer> tabs;
		public List<Integer> payReserveEnable;
		public List<Integer> minPax;
		public List<String> cities;
		public List<Integer> paxLimit;
		public List<String> restIds;
		public ArrayList<String> restNames;
		public ArrayList<String> locality;
		public List<List<String>> mngNums;
		public List<List<String>> genieMngNums;
		public List<List<String>> tableNames;
		public List<List<String>> banner;
		public List<String> mUrls;
		public List<String> mContactNos;
		public List<List<String>> timings;
		public List<String>fb_id;
		public List<String>ta_id;
		public List<String>tw_id;
		public List<String>ins_id;
		public List<String>wapp;
		public List<List<Double>> location;
		public ArrayList<List<ArrayList<Integer>>> menuVersion;
		public ArrayList<Integer> discount;
		public List<List<Long>> holidays;
		public ArrayList<List<Integer>> bookingSlotLimit;
		public List<Integer> social;
    }

	private enum TOKEN {
		resultCode,
		clientMessage
	}

	/**
	 * Builds one Reviews object per entry, and any exception ends the loop while keeping the
	 * reviews parsed so far. Every entry needs name, _id, phNo, regtime, cmt and overallRating.
	 * phNo is read with getString and then getLong, so it must be present and numeric.
	 */
	public static ArrayList<Reviews> parseReviewsResponse(JSONArray reviewsArray) {
		showServerData(reviewsArray.toString(), "parseReviewsResponse");
		ArrayList<Map<String, Integer>> rate = new ArrayList<Map<String, Integer>>();
		ArrayList<Reviews> reviews = new ArrayList<Reviews>();
		try {
			for (int i = 0; i < reviewsArray.length(); i++) {
				LinkedHashMap<String, Integer> hashmap = new LinkedHashMap<String, Integer>();
				JSONObject object = reviewsArray.getJSONObject(i);
				Reviews review = new Reviews();
				review.setCustomerName(object.getString("name"));
				review.setId(object.getString("_id"));
				if(object.getString("phNo") != null) {
                    review.setPhonenumber(object.getLong("phNo"));
				}
				review.setEmail(object.optString("email"));
				review.setRegTime(object.getString("regtime"));
				review.setReviewComments(object.getString("cmt"));
				review.setOverAllRating(object.getDouble("overallRating"));
				// When "_v" is 0, the FEEDBACKQ layout is read. Each category key is put into the
				// map with an int taken from its value, wgt or key member, and later puts for the
				// same category replace earlier ones.
				if(object.optInt("_v") == 0) {
					JSONArray locationArray = object.getJSONArray((FenviZaConstant.FEEDBACKQ));
					int length = locationArray.length();
					for (int t = 0; t < length; t++) {
						JSONObject location_ratings = locationArray.getJSONObject(t);
						Iterator<String> categoriesKeyIT = location_ratings.keys();
						while(categoriesKeyIT.hasNext()) {
							String categoryKey = categoriesKeyIT.next();
							JSONObject eachCategory = location_ratings.getJSONObject(categoryKey);
							Iterator<String> categoriesSubKey = eachCategory.keys();
							while (categoriesSubKey.hasNext()) {
								String subKey = categoriesSubKey.next();
								if(subKey.equalsIgnoreCase("value") || subKey.equalsIgnoreCase("wgt") || subKey.equalsIgnoreCase("key")){									
									hashmap.put(categoryKey, eachCategory.getInt(subKey));
								}
							}

						}
					}
				} else {
					// Any other "_v" reads the FEEDBACK_DYN_Q list, putting each entry's "key"
					// with its int "value" (0 when missing).
					JSONArray location_ratings = object.getJSONArray((FenviZaConstant.FEEDBACK_DYN_Q));
					int length = location_ratings.length();
					for (int t = 0; t < length; t++) {
						JSONObject eachLocation_ratings = location_ratings.getJSONObject(t);
						int value = eachLocation_ratings.optInt("value");
						hashmap.put(eachLocation_ratings.optString("key"), value);
					}
				}
				rate.add(hashmap);
				review.addRating(rate);
				reviews.add(review);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reviews;
	}

	/**
	 * Merges two kinds of history into one list: entries from "q" come first, then feedback
	 * entries from "fb". The restaurant label is "name - city", found by matching restId against
	 * the application's B2C config. It is an empty string when the config is null or nothing
	 * matches.
	 */
	public static ArrayList<UserTimeline> parseUserTimelineResponse(JSONObject timelineResponse) {
		showServerData(timelineResponse.toString(), "parseUserTimelineResponse");
		ArrayList<UserTimeline> recentItems = new ArrayList<UserTimeline>();
		B2CconfigResults categoryResult = FenviZaApplication.getInstance().getB2cCategoryResult();
		if (timelineResponse.has("q") && !timelineResponse.isNull("q")) {
			try {
				JSONArray regArray = timelineResponse.getJSONArray("q");
				int length = regArray.length();
				UserTimeline item;
				if(length > 0){
					for(int i =0; i < length; i++){
						JSONObject object = (JSONObject) regArray.get(i);
						int type = object.optInt("type");
						String id = object.optString(FenviZaConstant.GUEST_PREF_RESID);
						int status = object.optInt("status");
						// "src" defaults to 1 when missing.
						int source = object.optInt("src", 1);
						String restID = object.optString("restId");
						String feedbackcmnts = object.optString(FenviZaConstant.GUEST_COMMENT);
						String seated_Time = object.optString(FenviZaConstant.SEATED_TIME);
						String reservedTime = object.optString(FenviZaConstant.RES_TIME);
						String registerTime = object.optString(FenviZaConstant.REGISTER_TIME);
						String resto = "";
						if (null != categoryResult){
							// Matches case-insensitively and stops at the first hit. It reads
							// restNames and cities at the restIds index, which relies on those
							// lists being filled once per restaurant.
							for (int k = 0; k < categoryResult.restIds.size(); k++) {
								if (categoryResult.restIds.get(k).equalsIgnoreCase(restID)) {
										resto = categoryResult.restNames.get(k) + " - " + categoryResult.cities.get(k);
										break;
									}
								}
							}
						double bill = object.optDouble("bill", 0);
						int pax = object.optInt(FenviZaConstant.GUEST_COUNT);

                            item = new UserTimeline(id, status, type, feedbackcmnts, seated_Time, reservedTime, registerTime, bill, source, resto);
						JSONArray tableNamesJsonArray = object.optJSONArray("tableName");
						if (tableNamesJsonArray != null) {
							item.setTableNames(FenviZaUtility.getStringFromArray(tableNamesJsonArray));
						}
						item.setGroupCount(pax);
						item.setFeedbackComments(feedbackcmnts);
						item.setOverAllRating(0);
						// A missing "deltype" becomes -2.
						item.setDelType(object.optInt("deltype", -2));
						ArrayList<OrderItems> orderList = new ArrayList<OrderItems>();
						if (object.has("orderItems")) {
							orderList = parseOrderItems(object.getJSONArray("orderItems"));
						}
						// Pre-order details are used only when "orderItems" is missing or produced
						// no items. Both the prepaid amount and the bill then come from
						// "discBill". A JSONException inside is caught here, so the item is still
						// added.
						if(orderList.size() == 0 && object.has("preOrderDetails")){
							try {
								JSONObject prepaidJO = object.getJSONObject("preOrderDetails");
								item.setPrepaidAmt(prepaidJO.optDouble("discBill", 0));
								item.setBill(prepaidJO.optDouble("discBill", 0));
								item.setPaymentId(prepaidJO.optString("instaMojoPaymentId", null));
								if (prepaidJO.has("items")) {
									orderList = parseOrderItems(prepaidJO.getJSONArray("items"));
								}
							}catch (JSONException ignored){
								ignored.printStackTrace();
							}
						}
						item.setOrderList(orderList);
						recentItems.add(item);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(timelineResponse.has("fb") && !timelineResponse.isNull("fb")) {
			UserTimeline feedBackItem;
			try {
				JSONArray feedArray = timelineResponse.getJSONArray("fb");
				// An empty feedback array returns the "q" entries gathered so far.
				if(feedArray.length() <=0){
					return recentItems;
				}
				for(int k =0; k < feedArray.length(); k++){
					feedBackItem = new UserTimeline();
					JSONObject obj = (JSONObject) feedArray.get(k);
					String id = obj.optString(FenviZaConstant.GUEST_PREF_RESID);
					String feedbackCmt = obj.optString("cmt");
					String regtime = obj.optString("regtime");
					int type = obj.optInt("type", 0);
					String restID =obj.optString("restId");
					String resto = "";

							if (null != categoryResult){
							for (int i = 0; i < categoryResult.restIds.size(); i++) {
								if (categoryResult.restIds.get(i).equalsIgnoreCase(restID)) {
									resto = categoryResult.restNames.get(i) + " - " + categoryResult.cities.get(i);
									break;
								}
							}
						}

					double overAllRating = obj.optDouble("overallRating", 0);
					JSONArray tableNamesJsonArray = obj.optJSONArray("tbl");
					if (tableNamesJsonArray != null) {
						feedBackItem.setTableNames(FenviZaUtility.getStringFromArray(tableNamesJsonArray));
					}
					feedBackItem.setId(id);
					feedBackItem.setReservedTime(regtime);
					feedBackItem.setComments("");
					feedBackItem.setBill(obj.optDouble("bill", 0));
					// The feedback entry's source is taken from its "type" field, while its item
					// type is set to 100 on the next lines.
					feedBackItem.setSource(type);
						feedBackItem.setRestaurantName(resto);
					feedBackItem.setType(100);
					feedBackItem.setGroupCount(obj.optInt("pax", 0));
					feedBackItem.setFeedbackComments(feedbackCmt);
					feedBackItem.setOverAllRating(overAllRating);
					recentItems.add(feedBackItem);
					}
			} catch (JSONException e) {
				// A JSONException returns the entries gathered so far. Other exceptions are
				// printed, then the method continues to the same return.
				return recentItems;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		return recentItems;
	}

	/**
	 * Reads the array from the last element to the first, so the result is in reverse input order.
	 * Orders whose items parse to nothing are skipped. The first JSONException stops the loop and
	 * returns the orders built so far.
	 */
	public static ArrayList<Order> parserOrderResponse(JSONArray response) {
		ArrayList<Order> order = new ArrayList<Order>();
		try{
			for (int i = response.length() - 1; i >= 0; i--) {

				String id= "";
				String userId= "";
				String userPhoneNo= "";
				String userName= "";
				String userEmail= "";
				String orderAddress= "";
				String restId= "";
				int paymentMode = 0;
				Date time = new Date();
				int status= 0;
				double totalCost= 0;
				String paymentId= "";
				String trackingLink= "";
				String deliveryId= "";
				String driverName= "";
				String orderID= "";
				String serviceable= "";
				int etp = 0;
				int vendor = 0;
				int state = 0;
				String driverPhoneNo= "";
				int billPndg = 0;
				ArrayList<OrderItems> orderItems = new ArrayList<>();
				ArrayList<Taxes> taxes = new ArrayList<Taxes>();
				Date acceptedtime = new Date();
				Date dispatchedTime = new Date();
				Date deliveredtime = new Date();
				Date cancelledTime = new Date();
				Date modified_time = new Date();
				Date orderForLaterTime = null;

				int type= 0;
				int oldStatus= 0;
				int cancelReason= 0;
				int source= 0;
				JSONObject object = (JSONObject) response.get(i);
				id = object.optString("_id");
				// "orderItems" and "taxes" are required arrays, and a missing one stops the whole
				// parse.
				orderItems = parseOrderItems(object.getJSONArray("orderItems"));
				// The presence of "torqus_sub_total" adds two summary rows ahead of the per-tax
				// rows and marks the order through setTorqusOrder below.
				if(object.has("torqus_sub_total")){
					taxes.add(new Taxes("Total Tax", object.optDouble("wlaTax", 0), 0, ""));
					taxes.add(new Taxes("Packaging Charge", object.optDouble("wlaPackCharge", 0), 0, ""));
				}
				JSONArray taxJSONArray = object.getJSONArray("taxes");
				for(int j = 0; j<taxJSONArray.length(); j++ ){
					JSONObject tax = taxJSONArray.getJSONObject(j);
					// Tax rows with an amount of zero or less, or a missing amount (NaN compares
					// false), are left out.
					if(tax.optDouble("amount")>0){
						Taxes tax1 = new Taxes(tax.optString("name"), tax.optDouble("amount"), tax.optDouble("percent"), tax.optString("_id"));
						taxes.add(tax1);
					}
				}
				if(object.optDouble("deliveryCharge")>0){
					// The row id is the order id followed by the charge's text, so id "o1" with a
					// charge of 40 gives "o140.0".
					Taxes deliveryCharge = new Taxes("Delivery Cost",object.optDouble("deliveryCharge"),0, id + object.optDouble("deliveryCharge"));
					taxes.add(deliveryCharge);
				}
				double discound = object.optDouble("discount");
				if(discound > 0 ){
					// The discount row is labelled with the coupon code in angle brackets, for
					// example "Discount <SAVE10>".
					Taxes discountTax = new Taxes("Discount <" + object.optString("couponCode")+ ">", discound, 0, id + discound );
					taxes.add(discountTax);
				}
				// The skip check runs after the taxes list is built, so a skipped order discards
				// that list.
				if(orderItems.size()<=0){
					continue;
				}
				orderID = object.optString("orderId");
				userId = object.optString("userId");
				userName = object.optString("username");
				userPhoneNo = object.optString("userphoneno");
				userEmail = object.optString("useremail");
				restId = object.optString("resId");
				JSONObject address_json = (JSONObject) object.opt("address_json");
                if(null != address_json) {
                    // Joins address parts with commas, then adds lines for the pincode, the name
                    // and the phone. The phone drops its first two characters when it has at least
                    // two, so "001234567890" prints as "1234567890". Without an address object,
                    // orderAddress is null.
                    orderAddress = address_json.optString("address") + ", " + address_json.optString("landmark");
                    orderAddress += ", " + address_json.optString("city");
                    orderAddress += ", " + address_json.optString("state");
                    orderAddress += "\nPincode: " + address_json.optString("pincode");
                    orderAddress += "\n" + address_json.optString("name");
                    orderAddress += "\n" + (userPhoneNo.length() >= 2 ? userPhoneNo.substring(2) : userPhoneNo);
                } else {
                    orderAddress = null;
                }
				String timeEpoch = object.optString("time");
				String acceptedtimeEpoch =object.optString("acceptedtime");
				String dispatchedTimeEpoch = object.optString("dispatchedTime");
				String deliveredtimeEpoch = object.optString("deliveredtime");
				String cancelledTimeEpoch = object.optString("cancelledTime");
				String modified_timeEpoch = object.optString("modified_time");
				status = object.optInt("status");
                oldStatus = object.optInt("oldStatus");
				type = object.optInt("type");
				cancelReason = object.optInt("cancel_reason");
				source = object.optInt("source");
                totalCost = object.optDouble("totalCost");
				paymentMode = object.optInt("payment_mode");
				// A payment id is read only for a nonzero payment mode that also has
				// "payment_details".
				if(paymentMode != 0 && object.has("payment_details")){
					JSONObject paymet_details = object.optJSONObject("payment_details");
					paymentId = paymet_details.optString("uId");
				}
				String orderForLaterTimeEpoch = object.optString("orderForLaterTime");

				//Formatting data
                time = new Date();
				// Timestamps are read as UTC with a literal "Z" and milliseconds. A time that is
				// missing or fails to parse falls back to the current time. orderForLaterTime
				// differs: it stays null when empty, and becomes the current time when non-empty
				// but unparsable.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
				if(!orderForLaterTimeEpoch.isEmpty()) {
					orderForLaterTime = new Date();
					try {
						Calendar dateTime = Calendar.getInstance();
						dateTime.setTimeInMillis(format.parse(orderForLaterTimeEpoch).getTime());
						orderForLaterTime = dateTime.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
              	try {
                    Calendar dateTime = Calendar.getInstance();
                    dateTime.setTimeInMillis(format.parse(timeEpoch).getTime());
                    time = dateTime.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
                acceptedtime = new Date();
				try {
                    Calendar dateTime = Calendar.getInstance();
                    dateTime.setTimeInMillis(format.parse(acceptedtimeEpoch).getTime());
                    acceptedtime = dateTime.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}

                dispatchedTime  = new Date();
				try {
                    Calendar dateTime = Calendar.getInstance();
                    dateTime.setTimeInMillis(format.parse(dispatchedTimeEpoch).getTime());
                    dispatchedTime = dateTime.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
                deliveredtime  = new Date();
				try {
                    Calendar dateTime = Calendar.getInstance();
                    dateTime.setTimeInMillis(format.parse(deliveredtimeEpoch).getTime());
                    deliveredtime = dateTime.getTime();
				}
				catch (ParseException e) {
					e.printStackTrace();
				}
				cancelledTime  = new Date();
				try {
                    Calendar dateTime = Calendar.getInstance();
                    dateTime.setTimeInMillis(format.parse(cancelledTimeEpoch).getTime());
                    cancelledTime = dateTime.getTime();
				}
				catch (ParseException e) {
					e.printStackTrace();
				}
				modified_time  = new Date();
				try {
					Calendar dateTime = Calendar.getInstance();
					dateTime.setTimeInMillis(format.parse(modified_timeEpoch).getTime());
					modified_time = dateTime.getTime();
				}
				catch (ParseException e) {
					e.printStackTrace();
				}

				//process vendor_details
                JSONObject vendorDetails = object.optJSONObject("vendor_details");
				if(vendorDetails != null) {
				deliveryId = vendorDetails.optString("delivery_id");
				driverName = vendorDetails.optString("driver_name");
				driverPhoneNo = vendorDetails.optString("driver_phone");
				vendorDetails.optString("order_id");
				trackingLink = vendorDetails.optString("tracking_link");
				billPndg = vendorDetails.optInt("billPndg");
				state = vendorDetails.optInt("state");
				vendor = vendorDetails.optInt("vendor");
				}
				JSONObject serviceability_details = object.optJSONObject("serviceability_details");
				if(serviceability_details!=null) {
					etp = serviceability_details.optInt("etp");
					serviceable = serviceability_details.optString("serviceable");
				}
				Order e = new Order(id, userId, userName, userEmail, restId, orderAddress, time,
						orderItems, status, totalCost, paymentMode, userPhoneNo);
				// Orders from the server are marked as synced.
				e.setSynced(1);
				e.setPaymentId(paymentId);
				e.setType(type);
				e.setSource(source);
				e.setAccepted_time(acceptedtime);
				// The delivered time is set only for status 3 and the cancelled time only for
				// status 4. The accepted, dispatched and modified times are always set, even when
				// they fell back to now.
				if(status == 3) {
					e.setDelv_time(deliveredtime);
				}
				if(status == 4) {
					e.setCnl_time(cancelledTime);
				}

				e.setDispatched_time(dispatchedTime);
				e.setModified_time(modified_time);
				e.setCancel_reason(cancelReason);
				e.setOldStatus(oldStatus);
				e.setDelivery_id(deliveryId);
				e.setDriver_name(driverName);
				e.setDriver_phno(driverPhoneNo);
				e.setTracking_link(trackingLink);
				e.setBillPndg(billPndg);
				e.setState(state);
				e.setVendor(vendor);
				e.setEtp(etp);
				e.setOrderID(orderID);
				e.setServiceable(serviceable);
				e.setTaxes(taxes);
				e.setOrderForLater(orderForLaterTime);
				e.setTorqusOrder(object.has("torqus_sub_total"));
				e.setTorqusSubTotal(object.optDouble("torqus_sub_total", 0));
				order.add(e);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return order;
	}

    /**
     * The "result" object must be present, otherwise optJSONObject returns null and the first
     * getter call throws. Each upper-case key is copied as a string, with an empty string when
     * missing.
     */
    public static Paytm parsePaytmCredentials(JSONObject paytmParamsObj) {
        JSONObject object = paytmParamsObj.optJSONObject("result");
        Paytm paytm = new Paytm();
        paytm.setMid(object.optString("MID"));
        paytm.setChecksumHash(object.optString("CHECKSUMHASH"));
        paytm.setChannelId(object.optString("CHANNEL_ID"));
        paytm.setCallbackUrl(object.optString("CALLBACK_URL"));
        paytm.setIndustryTypeId(object.optString("INDUSTRY_TYPE_ID"));
        paytm.setTxnAmount(object.optString("TXN_AMOUNT"));
        paytm.setOrderId(object.optString("ORDER_ID"));
        paytm.setCustId(object.optString("CUST_ID"));
        paytm.setWebsite(object.optString("WEBSITE"));
        return  paytm;
    }

	/**
	 * Parses the text as a JSON array. Invalid text returns null, and an empty array returns an
	 * empty list. The four coupon values stay strings exactly as optString returns them.
	 */
	public static ArrayList<CouponInfo> parseCoupons(String jsonArray) {
		ArrayList<CouponInfo> couponList = new ArrayList<>();
		JSONArray coupons;
		try {
			coupons = new JSONArray(jsonArray);
			if (coupons.length() > 0) {
				for(int i =0; i < coupons.length(); i++){
					JSONObject jsonObject = coupons.getJSONObject(i);
					CouponInfo couponInfo = new CouponInfo();
					couponInfo.setCouponCode(jsonObject.optString("couponCode"));
					couponInfo.setDiscountPercent(jsonObject.optString("discountPercent"));
					couponInfo.setDiscountAmount(jsonObject.optString("discountAmount"));
					couponInfo.setMinBillAmount(jsonObject.optString("minBillAmount"));
					couponList.add(couponInfo);
				}
			}
		} catch (JSONException e) {
			return null;
		}

		return couponList;
	}

	/**
	 * Returns null on any JSONException, not a partial list. Reservations with status -1 are left
	 * out of the list, but their pre-order details are still parsed. Listed items are the same
	 * objects, so details set after the add still appear in the list.
	 */
	public static ArrayList<FutureReservationItem> parseFutureReservationResponse(JSONObject futureReservationResp) {
		ArrayList<FutureReservationItem> futureReservationResponse = null;
		FutureReservationItem item = null;
		try {
			JSONObject jo = new JSONObject(futureReservationResp.toString());

			JSONArray location_ratings = jo.optJSONArray("reservationList");
			futureReservationResponse = new ArrayList<>();

			// A missing "reservationList" gives an empty list.
			for(int i=0; location_ratings != null && i < location_ratings.length(); i++){
				JSONObject futureReservation = (JSONObject) location_ratings.get(i);
				item = new FutureReservationItem();
				item.setId(futureReservation.optString(FenviZaConstant.GUEST_PREF_RESID));
				item.setPax(futureReservation.optInt(FenviZaConstant.GUEST_COUNT));
				item.setStatus(futureReservation.optInt("rsrvStatus"));
				item.setRsrvTime(futureReservation.optString(FenviZaConstant.RES_TIME));
				if(item.getStatus() != -1) {
					futureReservationResponse.add(item);
				}
				if(futureReservation.has("preOrderDetails")){
					JSONObject object = futureReservation.getJSONObject("preOrderDetails");
					item.setPrepaidAmt(object.optDouble("discBill", 0));
					item.setPaymentId(object.optString("instaMojoPaymentId", null));
					ArrayList<OrderItems> orderList = new ArrayList<OrderItems>();
					if (object.has("items")) {
						orderList = parseOrderItems(object.getJSONArray("items"));
					}
					item.setOrderList(orderList);
				}

			}
		} catch (JSONException e) {
			Log.e("", e.getLocalizedMessage());
			return null;
		}

		return futureReservationResponse;
	}

	/**
	 * A missing "address" array gives an empty list, and a JSONException gives null. Each field
	 * defaults to an empty string when missing.
	 */
	public static ArrayList<Address> parseGetAddress(JSONObject addressResponse) {
		try {
			JSONArray location_ratings = addressResponse.optJSONArray("address");

			ArrayList<Address> addressList = new ArrayList<>();
			if(location_ratings != null) {

				for (int i = 0; i < location_ratings.length(); i++) {
					JSONObject jsonAddress = (JSONObject) location_ratings.get(i);
					Address address = new Address();
					address.setAddress(jsonAddress.optString("address"));
					address.setCity(jsonAddress.optString("city"));
					address.setLandmark(jsonAddress.optString("landmark"));
					address.setName(jsonAddress.optString("name"));
					address.setPhno(jsonAddress.optString("phno"));
					address.setPincode(jsonAddress.optString("pincode"));
					address.setState(jsonAddress.optString("state"));
					address.setId(jsonAddress.optString("_id"));
					addressList.add(address);
				}
			}
			return addressList;

		} catch (JSONException e) {
			Log.e("", e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * Replaces mUrls only when the array exists, otherwise the previous list is kept. Each URL is
	 * trimmed and then has its newlines removed, so " a\nb " becomes "ab".
	 */
	private static void parseHomeBanners(JSONArray jHomeBannerArray, B2CconfigResults parsedResult) throws JSONException {
		if(jHomeBannerArray != null) {
			parsedResult.mUrls = new ArrayList<String>();
			for (int i = 0; i < jHomeBannerArray.length(); i++) {
				parsedResult.mUrls.add(jHomeBannerArray.get(i).toString().trim().replaceAll("\n", ""));
			}
		}
	}

	/**
	 * Each call appends exactly one list to parsedResult.banner, even an empty one, and "null"
	 * strings are dropped.
	 */
	private static void parseLocalityBanners(JSONArray jsonArray, B2CconfigResults parsedResult) throws JSONException {
		if(jsonArray != null) {
			List<String> localityBanners = new ArrayList<String>();
			for (int i = 0; i<jsonArray.length(); i++) {
				if(!jsonArray.getString(i).equalsIgnoreCase("null"))
					localityBanners.add(jsonArray.getString(i).trim().replaceAll("\n", ""));
			}
			parsedResult.banner.add(localityBanners);
		}
	}

	/**
	 * Each timestamp is parsed as UTC, then moved to local midnight of that day in the device's
	 * default zone. A 20:00 UTC time, seen in a zone five and a half hours ahead, therefore lands
	 * on the next local day. Unparsable entries are skipped one by one, and the day list is
	 * appended even when empty.
	 */
	private static void parseHolidays(JSONArray jsonArray, B2CconfigResults parsedResult){
		if(jsonArray != null){
			List<Long> holidays = new ArrayList<>();
			for(int j = 0 ; j < jsonArray.length(); j++){
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
				Calendar dateTime = null;
				try {
					dateTime = Calendar.getInstance();
					if(jsonArray.get(j) != null && (!jsonArray.get(j).toString().equalsIgnoreCase("null"))) {
								dateTime.setTimeInMillis(format.parse(jsonArray.get(j).toString()).getTime());
					dateTime.set(Calendar.HOUR_OF_DAY, 0);
					dateTime.set(Calendar.MINUTE, 0);
					dateTime.set(Calendar.SECOND, 0);
					dateTime.set(Calendar.MILLISECOND, 0);
					holidays.add(dateTime.getTimeInMillis());
					}
				} catch (ParseException|JSONException e) {
					e.printStackTrace();
				}
			}
			parsedResult.holidays.add(holidays);
		}
	}

	/**
	 * Rebuilds mUrls, banner and holidays on an existing result from a config object, leaving
	 * every other list untouched. banner and holidays are replaced with new lists before the loop,
	 * so they are rebuilt rather than extended. Without RESTOS_CONF they keep their old contents.
	 */
	public static void saveProcessedConfig(B2CconfigResults parsedResult, JSONObject config) {
		try {
			parseHomeBanners(config.optJSONArray(FenviZaConstant.HOME_BANNERS), parsedResult);
			JSONArray restaurants = config.optJSONArray(FenviZaConstant.RESTOS_CONF);
			if(restaurants != null) {
				parsedResult.banner = new ArrayList<>();
				parsedResult.holidays = new ArrayList<>();
				for(int i = 0; i < restaurants.length(); i++) {
					JSONObject resto = (JSONObject) restaurants.get(i);
					parseHolidays(resto.optJSONArray("holidays"), parsedResult);
					parseLocalityBanners(resto.optJSONArray(FenviZaConstant.BANNER), parsedResult);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The slot key is the 24-hour clock as four digits: "7:30 AM" gives "0730", "7:30 PM" gives
	 * "1930" and "19:30 hrs" gives "1930". A timing without AM/PM keeps its clock part as it is.
	 */
	public static String getBookingSlotKey(String timing) {
		// Splits on whitespace, removes colons from the first part and pads three digits to four.
		// An AM/PM hour is taken modulo 12, and 12 is added for PM. "12:15 AM" gives "0015", and
		// "12:00 PM" gives "1200". An empty or blank timing gives "".
		String[] parts = timing.trim().split("\\s+");
		String key = parts[0].replaceAll(":", "");
		if(key.length() == 3){
			key = "0" + key;
		}
		if(parts.length > 1 && key.matches("\\d{4}") && (parts[1].equalsIgnoreCase("AM") || parts[1].equalsIgnoreCase("PM"))) {
			int hour = Integer.parseInt(key.substring(0, 2)) % 12 + (parts[1].equalsIgnoreCase("PM") ? 12 : 0);
			key = (hour < 10 ? "0" + hour : "" + hour) + key.substring(2);
		}
		return key;
	}

	/**
	 * Maps each slot key to the sum of "covers" in its "info" array, so covers of 2 and 4 give 6.
	 * A key that repeats in a later entry replaces the earlier total instead of adding to it. Null
	 * input gives an empty map, and a JSONException gives null.
	 */
	public static Map<String, Integer> parseBookingSlots(JSONArray bookingSlotsJson) {
		LinkedHashMap<String, Integer> bookingSlotsMap = new LinkedHashMap<String, Integer>();
		JSONArray bookingSlotSlotsJsonArray  = null;

		try {
			if(bookingSlotsJson != null && bookingSlotsJson.length() >0)
			for(int k =0 ; k < bookingSlotsJson.length(); k++) {
				JSONObject bookingSlot = bookingSlotsJson.getJSONObject(k);
				bookingSlotSlotsJsonArray = bookingSlot.optJSONArray("slots");
				if (bookingSlotSlotsJsonArray != null && bookingSlotSlotsJsonArray.length() > 0)
					for (int j = 0; j < bookingSlotSlotsJsonArray.length(); j++) {
						JSONObject timeObject = bookingSlotSlotsJsonArray.getJSONObject(j);
						String timing = timeObject.optString("timing");
						timing = getBookingSlotKey(timing);
						JSONArray slotsJsonArray = timeObject.optJSONArray("info");
						int bookingSlots = 0;
						if (slotsJsonArray != null && slotsJsonArray.length() > 0) {
							for(int p = 0; p < slotsJsonArray.length(); p++){
								JSONObject jsonObject = slotsJsonArray.getJSONObject(p);
								bookingSlots += jsonObject.optInt("covers");
							}
						}
						bookingSlotsMap.put(timing, bookingSlots);
					}
			}
		} catch (JSONException exception) {
			return null;
		}
		return bookingSlotsMap;
	}

	/**
	 * Builds one OrderTimeSlot per ITimeSlot.WEEK entry, numbering the days from 1. Every day key
	 * is required by getJSONArray, so a missing day ends the loop and only the days before it are
	 * returned.
	 */
	public static ArrayList<OrderTimeSlot> parseOrderingTimeSlots(JSONObject orderSlotsJson) {
		ArrayList<OrderTimeSlot> orderingtimeSlots = new ArrayList<>();
		JSONArray dayOfTheWeekJsonArray  = null;
		JSONArray timeRangeJsonArray = null;
		OrderTimeSlot currentOrderTimeSlot = null;
		try {

			for(int i = 0; i < ITimeSlot.WEEK.length; i++) {
				dayOfTheWeekJsonArray = orderSlotsJson.getJSONArray(ITimeSlot.WEEK[i]);
				currentOrderTimeSlot = new OrderTimeSlot(ITimeSlot.WEEK[i]);
				currentOrderTimeSlot.setDayOfWeek(i+1);
				if (dayOfTheWeekJsonArray != null) {
					for (int j = 0; j < dayOfTheWeekJsonArray.length(); j++) {
						timeRangeJsonArray = dayOfTheWeekJsonArray.getJSONObject(j).getJSONArray("range");
						for (int k = 0; k < timeRangeJsonArray.length(); k++) {
							JSONObject jsonObject = timeRangeJsonArray.getJSONObject(k);
							String fromStringTime = jsonObject.optString("from");
							String toStringTime = jsonObject.optString("to");
							// Both ends are parsed as UTC before either is added. If either one
							// fails, the whole range is skipped, which keeps the from and to lists
							// the same length.
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
							format.setTimeZone(TimeZone.getTimeZone("GMT"));
							Calendar dateTime = null;
							try {
								dateTime = Calendar.getInstance();
								dateTime.setTimeInMillis(format.parse(fromStringTime).getTime());
								Date fromDate = dateTime.getTime();
								dateTime.setTimeInMillis(format.parse(toStringTime).getTime());
								Date toDate = dateTime.getTime();
								currentOrderTimeSlot.addFromTime(fromDate);
								currentOrderTimeSlot.addToTime(toDate);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				}
				orderingtimeSlots.add(currentOrderTimeSlot);
			}
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
		return orderingtimeSlots;
	}
	
	/**
	 * Builds one CityList per entry. Its delivery groups are sorted by area, and the cities are
	 * sorted by restCity. Any exception returns the cities built so far, without the final sort.
	 */
	public static ArrayList<CityList> parseCityList(JSONArray cityList) {
		ArrayList<CityList> city = new ArrayList<CityList>();
		try {
			for (int i = 0; i < cityList.length(); i++) {
				ArrayList<String> deliveryAddress = new ArrayList<>();
				ArrayList<DeliveryGroup> deliveryGroupsList = new ArrayList<>();
				JSONObject cityObj = cityList.getJSONObject(i);
				String restName = cityObj.optString(FenviZaConstant.REST_NAME);
				String restCity = cityObj.optString(FenviZaConstant.REST_CITY);
				String rest_id = cityObj.optString(FenviZaConstant.REST_ID);
				boolean isDeliveryMDAEnabled = cityObj.optBoolean(FenviZaConstant.MDA_CHECK, false);
				boolean isDeliveryCostEnabled = cityObj.optBoolean(FenviZaConstant.DC_CHECK, false);
				JSONArray deliveryAddresses = cityObj.optJSONArray(FenviZaConstant.DELIVERY_ADDRESSES);
				// DELIVERY_ADDRESSES must exist, or the length call throws. When either the MDA or
				// the DC flag is on, entries are objects that become DeliveryGroup rows. Otherwise
				// they are plain area strings and the group list stays empty.
				for(int j = 0; j < deliveryAddresses.length(); j++){
					if(isDeliveryMDAEnabled || isDeliveryCostEnabled) {
						JSONObject deliveryAddressObj = deliveryAddresses.getJSONObject(j);
						String area = deliveryAddressObj.optString(FenviZaConstant.AREA_NAME);
						double mdaCost = deliveryAddressObj.optDouble(FenviZaConstant.MDA_COST);
						double deliveryCharge = deliveryAddressObj.optDouble(FenviZaConstant.DELIVERY_CHARGE);
						double deliveryThreshHold = deliveryAddressObj.optDouble(FenviZaConstant.DELIVERY_THRESHOLD);
						deliveryGroupsList.add(new DeliveryGroup(area, mdaCost, deliveryCharge, deliveryThreshHold));
						deliveryAddress.add(area);
					} else{
						deliveryAddress.add(deliveryAddresses.optString(j));
					}
				}


				Collections.sort(deliveryGroupsList, new Comparator<DeliveryGroup>() {
					@Override
					public int compare(DeliveryGroup lhs, DeliveryGroup rhs) {
						// A null area makes a pair compare as equal. The city comparator below
						// uses the same null rule for restCity.
						return ((lhs.area != null) && (rhs.area != null)) ? lhs.area.compareTo(rhs.area) : 0;
					}
				});
				city.add(new CityList(restName, restCity, rest_id, deliveryAddress, isDeliveryMDAEnabled,
						isDeliveryCostEnabled, deliveryGroupsList));
			}
			Collections.sort(city, new Comparator<CityList>() {
				@Override
				public int compare(CityList lhs, CityList rhs) {
					return ((lhs.restCity != null)&&(rhs.restCity != null))?lhs.restCity.compareTo(rhs.restCity):0;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return city;
	}

	/**
	 * The answer of /client/verifyCoupon has the shape of the applyCoupon answer. A null response
	 * (the request failed) gives null.
	 */
	public static Coupon parseVerifyCoupon(JSONObject couponJsonObject) {
		if (couponJsonObject == null) {
			return null;
		}
		// Delegates to the shared parser, since the two responses have the same shape.
		return parseCouponData(couponJsonObject);
	}

	/**
	 * Accepts only statuses 200 to 205 and 404, and returns null for any other status or an
	 * exception. "d", "maxB" and "mB" are read as ints, 0 when missing. The Coupon constructor
	 * receives mB before maxB. A missing "type" counts as a flat amount.
	 */
	public static Coupon parseCouponData(JSONObject couponJsonObject) {

		try {
			int cStatus = couponJsonObject.optInt("status");
			if (cStatus == 200 || cStatus == 201 || cStatus == 202 || cStatus == 203 || cStatus == 204 || cStatus == 205 || cStatus == 404) {
				String cType = couponJsonObject.optString("type");
				// 0 for a percentage discount, 1 for a flat amount
				int type = (cType != null && cType.equalsIgnoreCase("percent")) ? 0 : 1;
				int d = couponJsonObject.optInt("d");
				int maxB = couponJsonObject.optInt("maxB");
				int mB = couponJsonObject.optInt("mB");
				String cMessage = couponJsonObject.optString("message");

				return new Coupon(d, type, mB, maxB, cMessage, cStatus);
			} else {
                return null;
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses only the keyed FEEDBACKQ layout and ignores fbver. It stores nothing in preferences,
	 * and key_wtg stays empty. The filtering by positive weight and the four parallel lists follow
	 * the fbver 0 branch of parseCategoryResult. FEEDBACKQ and FEEDBACKKNWOPT are required, and a
	 * JSONException returns null.
	 */
	public static CategoryResult parseDefaultCategoryResult(String dataResp) {

		showServerData(dataResp, "parseCategoryResult");
		FenviZaApplication app = FenviZaApplication.getInstance();
		CategoryResult result = new CategoryResult();
		try {
			JSONObject jObject = new JSONObject(dataResp);
			JSONArray jArrayCat = jObject.getJSONArray(FenviZaConstant.FEEDBACKQ);
			JSONArray feedbackKwnOpt = jObject.getJSONArray(FenviZaConstant.FEEDBACKKNWOPT);
			JSONArray jArrayDynCat = jObject.optJSONArray(FenviZaConstant.FEEDBACK_DYN_Q);
			int max = jArrayCat.length();
			result.num_Categefories = max;
			result.groupTitle = new ArrayList<String>(max);
			result.groupKey = new ArrayList<String>(max);
			result.group = new ArrayList<List<String>>(max);
			result.name = new ArrayList<List<String>>(max);
			result.feedbackKnwOpt = new ArrayList<String>(max);
            result.key_wtg = new ArrayList<Integer>();
			for (int i = 0; i < max; i++) {
				JSONObject feedbackQObj = jArrayCat.getJSONObject(i);
				Iterator<String> categoriesKeyIT = feedbackQObj.keys();
				while (categoriesKeyIT.hasNext()) {
					String categoryKey = categoriesKeyIT.next();
					JSONObject eachCategory = feedbackQObj.getJSONObject(categoryKey);
					Iterator<String> categoriesSubKey = eachCategory.keys();
					List<String> feedbackUnits = new ArrayList<String>();
					List<String> feedbackUnitsNames = new ArrayList<String>();
					while(categoriesSubKey.hasNext()) {
						String subKey = categoriesSubKey.next();
						if(!(subKey.equalsIgnoreCase("value")) && !(subKey.equalsIgnoreCase("wgt")) && !(subKey.equalsIgnoreCase("key"))){
							JSONObject feedbackQuestion = eachCategory.getJSONObject(subKey);
							int wtg = feedbackQuestion.optInt("wgt");
							if(wtg > 0){
								feedbackUnits.add(subKey);
								feedbackUnitsNames.add(feedbackQuestion.optString("key"));
							}
						}
					}
					// A category is kept only with a positive weight, so num_Categefories can
					// exceed the number of groups kept.
					int wtg = eachCategory.optInt("wgt");
					if(wtg > 0){
						result.groupKey.add(categoryKey);
						result.groupTitle.add(eachCategory.optString("key"));
						result.name.add(feedbackUnitsNames);
						result.group.add(feedbackUnits);
					}
				}
			}
			for( int k =0; k < feedbackKwnOpt.length(); k++){
				result.feedbackKnwOpt.add(feedbackKwnOpt.getString(k));
			}
		} catch (JSONException e) {
			Log.e("", e.getLocalizedMessage());
			return null;
		}
		return result;
	}
}
