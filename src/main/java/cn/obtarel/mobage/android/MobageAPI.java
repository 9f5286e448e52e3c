/*
 * Each launcher builds a page address from a path and query and passes it to launchDashboardURL,
 * which starts MobageActivity with that address as EXTRA_URL. The web server name and the game id
 * come from GlobalVAR.mobage, so these calls need a launcher MobageActivity to have run first in
 * the same process.
 */
package cn.obtarel.mobage.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.obtarel.mobage.android.lang.MLog;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Opens MobageActivity on a page of the web server.
 */
public class MobageAPI {
	private static final String TAG = "MobageAPI";

	public static void launchDashboard(Activity activity, Context context) {
		launchDashboardURL(activity, context, page("/"));
	}

	public static void launchDashboardWithHomePage(Activity activity, Context context) {
		launchDashboardURL(activity, context, page("/_home"));
	}

	public static void launchDashboardWithGameTopPage(Activity activity, Context context) {
		launchDashboardURL(activity, context, page("/_game_top?game_id=" + gameId()));
	}

	public static void launchDashboardWithGameTopPageToolbar(Activity activity, Context context) {
		launchDashboardURL(activity, context, page("/_game_top?game_id=" + gameId() + "&from=toolbar"));
	}

	public static void launchDashboardWithGameRankingPage(Activity activity, Context context, String rankingId) {
		launchDashboardURL(activity, context, page("/_ranking?game_id=" + gameId() + "&ranking_id=" + rankingId));
	}

	public static void launchDashboardWithUserPage(Activity activity, Context context, String userId) {
		launchDashboardURL(activity, context, page("/_user?user_id=" + userId));
	}

	public static void launchMessagePageToolbar(Activity activity, Context context) {
		launchDashboardURL(activity, context, page("/_message"));
	}

	public static void launchDashboardWithGroupToolbar(Activity activity, Context context, String groupId) {
		launchDashboardURL(activity, context, page("/_group?group_id=" + groupId));
	}

	/**
	 * The page for a saved score; data holds the "score" and "score_str" sent to the server.
	 */
	public static void launchDashboardWithSaveFinishDataPage(Activity activity, Context context,
			HashMap<String, String> data) {
		// Only score_str is URL-encoded, with the platform's default charset; for example "1 000"
		// becomes "1+000". The score, like the ids in the other launchers, is inserted as given.
		launchDashboardURL(activity, context, page("/_score_finish?game_id=" + gameId()
				+ "&score=" + data.get("score") + "&score_str=" + URLEncoder.encode(data.get("score_str"))));
	}

	/**
	 * Opens MobageActivity on url.
	 */
	public static void launchDashboardURL(Activity activity, Context context, String url) {
		MLog.d(TAG, "launch:" + url);
		// The intent names MobageActivity through context, but it is started from activity.
		Intent intent = new Intent(context, MobageActivity.class);
		intent.putExtra(MobageActivity.EXTRA_URL, url);
		activity.startActivity(intent);
	}

	private static String page(String path) {
		return "http://" + GlobalVAR.mobage.getWebServer() + path;
	}

	private static String gameId() {
		return GlobalVAR.mobage.getSDK().getGameId();
	}
}
