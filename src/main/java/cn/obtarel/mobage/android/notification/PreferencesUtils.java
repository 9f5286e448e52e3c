/*
 * Stores notice bookkeeping in one private preferences file: the highest notice ID already seen
 * under "last_read", and each notice's read count under its own ID as the key. Absent values read
 * as 0.
 */
package cn.obtarel.mobage.android.notification;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.obtarel.mobage.android.lang.MLog;

public class PreferencesUtils {
	public static final String PRE_TAG = "preference";
	public static final String KEY_lastread = "last_read";
	public static final String KEY_readid = "notice_read_id";

	/**
	 * The id parameter is the preference key, which callers pass as KEY_lastread.
	 */
	public static int getLastReadID(Activity activity, String id) {
		int ret=activity.getSharedPreferences(PRE_TAG, Activity.MODE_PRIVATE).getInt(id, 0);
		return ret;
	}

	public static void setLastReadID(Activity activity, String id, int read) {
		SharedPreferences settings = activity.getSharedPreferences(PRE_TAG,
				Activity.MODE_PRIVATE);
		Editor edit = settings.edit();
		edit.putInt(id, read);
		edit.commit();
	}

	public static boolean isNoticeReadID(Activity activity, String id) {
		SharedPreferences settings = activity.getSharedPreferences(PRE_TAG,
				Activity.MODE_PRIVATE);
		// setNoticeReadID counts the reads under the same key.
		boolean ret = settings.getInt(id, 0) > 0;
		return ret;
	}

	/**
	 * Reads the current count and writes it back plus one, so a first read stores 1; commit writes
	 * before returning.
	 */
	public static void setNoticeReadID(Activity activity, String id) {
		MLog.d("@","@read+1");
		SharedPreferences settings = activity.getSharedPreferences(PRE_TAG,
				Activity.MODE_PRIVATE);
		Editor edit = settings.edit();
		edit.putInt(id, getNoticeReadCount(activity, id)+1);
		edit.commit();
	}
	public static int getNoticeReadCount(Activity activity, String id) {
		SharedPreferences settings = activity.getSharedPreferences(PRE_TAG,
				Activity.MODE_PRIVATE);
		int count = settings.getInt(id,0);
		return count;
	}
	
}
