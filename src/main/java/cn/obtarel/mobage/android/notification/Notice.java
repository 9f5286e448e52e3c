/*
 * Holds one notice as read from the server's JSON: its ID, title, how many times it may be shown,
 * priority, icon URL, two page URLs and a delay. The JSON constructor fills the fields from the
 * keys below. The getters and setters let other code read and change the fields, and the static
 * getters hand out the key names.
 */
package cn.obtarel.mobage.android.notification;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice {
	private static final String KEY_NOTICEID = "notice_id";
	private static final String KEY_TITTLE = "title";
	private static final String KEY_SHOWCOUNT = "show_count";
	private static final String KEY_PRIORITY = "priority";
	private static final String KEY_ICONURL = "icon_url";
	private static final String KEY_NOTICEURL = "notice_url";
	private static final String KEY_NOTICEURL2 = "notice_url2";
	private static final String KEY_TIMEINTERVAL = "time_interval";
	
	private String noticeID=null;
	private String tittle=null;
	private int showCount = 0;
	private int priority = 0;
	private String iconURL = null;
	private String noticeURL = null;
	private String noticeURL2 = null;
	
	/**
	 * Seconds; the helper multiplies it by 1000 before using it as a delay.
	 */
	private int time_interval=0;
	
	public Notice() {
	}
	
	/**
	 * Reads the keys in order inside one try, so the first required key that is missing or of the
	 * wrong type throws. The catch then leaves that field and every later field at its default.
	 * For example, a missing "priority" keeps noticeID, title and showCount but leaves priority,
	 * both URLs and time_interval at null or 0. A null object gives a notice with all defaults.
	 */
	public Notice(JSONObject jsonObj) {
		if (jsonObj != null) {
			try {
				noticeID = jsonObj.getString(KEY_NOTICEID);
				tittle = jsonObj.getString(KEY_TITTLE);
				showCount = jsonObj.getInt(KEY_SHOWCOUNT);
				priority = jsonObj.getInt(KEY_PRIORITY);
				iconURL = jsonObj.getString(KEY_ICONURL);
				noticeURL = jsonObj.getString(KEY_NOTICEURL);
				// The second URL is optional: when the key is absent, optString returns null
				// instead of throwing.
				noticeURL2 = jsonObj.optString(KEY_NOTICEURL2, null);
				time_interval=jsonObj.getInt(KEY_TIMEINTERVAL);
			} catch (JSONException e) {
			}
		}
	}

	public int getTime_interval() {
		return time_interval;
	}
	public void setTime_interval(int time_interval) {
		this.time_interval = time_interval;
	}
	public String getNoticeID() {
		return noticeID;
	}
	public void setNoticeID(String noticeID) {
		this.noticeID = noticeID;
	}
	public String getTittle() {
		return tittle;
	}
	public void setTittle(String tittle) {
		this.tittle = tittle;
	}
	public int getShowCount() {
		return showCount;
	}
	public void setShowCount(int showCount) {
		this.showCount = showCount;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public String getIconURL() {
		return iconURL;
	}
	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}
	public String getNoticeURL() {
		return noticeURL;
	}
	public void setNoticeURL(String noticeURL) {
		this.noticeURL = noticeURL;
	}
	


	public String getNoticeURL2() {
		return noticeURL2;
	}

	public void setNoticeURL2(String noticeURL) {
		this.noticeURL2 = noticeURL;
	}

	public static String getKeyNoticeid() {
		return KEY_NOTICEID;
	}
	public static String getKeyTittle() {
		return KEY_TITTLE;
	}
	public static String getKeyShowcount() {
		return KEY_SHOWCOUNT;
	}
	public static String getKeyPriority() {
		return KEY_PRIORITY;
	}
	public static String getKeyIconurl() {
		return KEY_ICONURL;
	}
	public static String getKeyNoticeurl() {
		return KEY_NOTICEURL;
	}
	
	
}
