package cn.obtarel.mobage.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;

import cn.obtarel.mobage.android.lang.MLog;

import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Ties the SDK to the MobageActivity that shows its pages, and carries out the server's ngcore commands.
 */
public class Mobage {
	private static final String TAG = "Mobage";
	/** The name of the session cookie the web server reads. */
	static final String SESSION_COOKIE = "sid";

	private final MobageActivity mActivity;
	private final SDK mSDK;
	private final String mUserAgent;
	SDKSession mSession;

	Mobage(MobageActivity activity, SDK sdk, String userAgent) {
		mActivity = activity;
		mSDK = sdk;
		mUserAgent = userAgent;
	}

	public String getWebServer() {
		return mActivity.getRegisterInfo().getWebServer();
	}

	public String getUserAgent() {
		return mUserAgent;
	}

	public SDK getSDK() {
		return mSDK;
	}

	public Activity getMobageActivity() {
		return mActivity;
	}

	/**
	 * Carries out an ngcore:// command. The sign-in command,
	 * ngcore:///login?status=..&user_id=..&session_id=.., gives the SDK its user and session, puts the
	 * session cookie into the CookieManager for the web server and starts the game.
	 */
	public void handleNgcoreCommand(String url, MobageWebViewClient client) {
		MLog.d(TAG, "handleNgcoreCommand:" + url);
		if (url.startsWith("ngcore:///login")) {
			Bundle params = Utils.parseUrl(url);
			mSDK.setUserId(params.getString("user_id"));
			mSDK.setSessionId(params.getString("session_id"));
			BasicClientCookie cookie = new BasicClientCookie(SESSION_COOKIE, mSDK.getSessionId());
			cookie.setDomain(getWebServer());
			cookie.setPath("/");
			CookieManager.getInstance().setCookie("http://" + getWebServer(),
					cookie.getName() + "=" + cookie.getValue() + "; path=" + cookie.getPath());
			SDKSession session = new SDKSession();
			session.setStatus(params.getString("status"));
			session.setCookie(cookie);
			mSession = session;
			MLog.d(TAG, "session:" + session);
			startGame();
		} else {
			MLog.w(TAG, "unknown command=" + url);
		}
	}

	/**
	 * Starts the game activity named in the registration settings with the SDK as the "sdk" extra. A
	 * running game is brought back to the front.
	 */
	public void startGame() {
		Intent intent = new Intent();
		intent.setClassName(mActivity, mActivity.getRegisterInfo().getGameActivity());
		intent.putExtra(SDK.EXTRA_KEY_SDK, mSDK);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		mActivity.startActivity(intent);
	}
}
