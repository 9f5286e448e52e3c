/*
 * onCreate takes one of two paths, chosen by EXTRA_URL. A page view reuses the SDK of
 * GlobalVAR.mobage. A full launch builds the SDK from the settings, publishes its Mobage and this
 * activity in GlobalVAR, and asks the SDK to check the sign-in. The result comes back through a
 * listener and goes on the UI thread to Mobage.handleNgcoreCommand, or to the client's alert on
 * error. The toolbar buttons and the back key act through the MobageWebViewClient in mClient.
 */
package cn.obtarel.mobage.android;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import cn.obtarel.mobage.android.lang.MLog;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * The launcher. It reads the registration settings (res/xml/market.xml), creates the SDK and the
 * Mobage, signs in and starts the game; it stays under the game as the Mobage's activity. Started by
 * MobageAPI with a page address (EXTRA_URL), it shows that page instead, without signing in again.
 */
public class MobageActivity extends Activity {
	private static final String TAG = "MobageActivity";
	/** The intent extra holding the address of the page to show. */
	static final String EXTRA_URL = "url";
	static final String LOGIN_PATH = "/_login";

	private RegisterInfo registerInfo;
	private WebView mWebView;
	private MobageWebViewClient mClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobage);
		// This is read first because the Mobage built below takes its web server and game activity
		// from it.
		registerInfo = readRegisterInfo();
		CookieSyncManager.createInstance(getApplicationContext());
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		String userAgent = mWebView.getSettings().getUserAgentString();
		findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mClient.onClickBackButton(v);
			}
		});
		findViewById(R.id.reload_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mClient.onClickReloadButton(v);
			}
		});

		String url = getIntent().getStringExtra(EXTRA_URL);
		if (url != null) {
			// A page view needs GlobalVAR.mobage from an earlier full launch. Its own Mobage is
			// not published, so GlobalVAR keeps pointing at the launcher's.
			mClient = new MobageWebViewClient(new Mobage(this, GlobalVAR.mobage.getSDK(), userAgent), mWebView);
			mWebView.setWebViewClient(mClient);
			mClient.urlConnection(url);
			return;
		}

		SDK sdk = new SDK();
		sdk.setGameId(registerInfo.getGameId());
		sdk.setGameKey(registerInfo.getGameKey());
		sdk.setApiServer(registerInfo.getApiServer());
		// The device id is the Settings.Secure ANDROID_ID, and it goes with the game id into the
		// sign-in path.
		sdk.setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		final Mobage mobage = new Mobage(this, sdk, userAgent);
		GlobalVAR.mobage = mobage;
		GlobalVAR.mobageActivity = this;
		mClient = new MobageWebViewClient(mobage, mWebView);
		mWebView.setWebViewClient(mClient);

		sdk.checkLogin(this, getApplicationContext(),
				LOGIN_PATH + "?game_id=" + sdk.getGameId() + "&device_id=" + sdk.getDeviceId(),
				new SDK.CheckLoginListner() {
					public void onFinish(final String url) {
						// runOnUiThread puts the command, and the alert below, on the UI thread
						// whichever thread calls the listener.
						runOnUiThread(new Runnable() {
							public void run() {
								mobage.handleNgcoreCommand(url, mClient);
							}
						});
					}

					public void onError(final String message) {
						MLog.e(TAG, "sign-in failed: " + message);
						runOnUiThread(new Runnable() {
							public void run() {
								mClient.showConnectionAlertDialog(message);
							}
						});
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is true from onResume to onPause, so it holds only while this activity is in
		// front.
		GlobalVAR.isMobageVisible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		GlobalVAR.isMobageVisible = false;
	}

	/** The back key goes back in the page while it can, and otherwise closes the activity. */
	@Override
	public void onBackPressed() {
		if (mClient.canGoBackWebView()) {
			mClient.onClickBackButton();
		} else {
			super.onBackPressed();
		}
	}

	public RegisterInfo getRegisterInfo() {
		return registerInfo;
	}

	private RegisterInfo readRegisterInfo() {
		RegisterInfo info = new RegisterInfo();
		XmlResourceParser parser = getResources().getXml(R.xml.market);
		try {
			String tag = null;
			// Each start tag names the key for the text that follows it. An end tag clears the
			// name, so text after a closing tag is not stored. A repeated tag keeps its last
			// value.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					tag = parser.getName();
				} else if (type == XmlPullParser.TEXT && tag != null) {
					info.values.put(tag, parser.getText().trim());
				} else if (type == XmlPullParser.END_TAG) {
					tag = null;
				}
			}
		} catch (Exception e) {
			// A read error is logged and the settings parsed up to that point are returned. The
			// getters then give null for any missing key.
			MLog.e(TAG, "market.xml read error", e);
		} finally {
			parser.close();
		}
		return info;
	}

	/**
	 * The game's registration settings from res/xml/market.xml.
	 */
	public static class RegisterInfo {
		/**
		 * Keyed by tag name; for example <game_id>12</game_id> stores game_id=12.
		 */
		final HashMap<String, String> values = new HashMap<String, String>();

		public String getGameId() {
			return values.get("game_id");
		}

		public String getGameKey() {
			return values.get("game_key");
		}

		public String getVersion() {
			return values.get("version");
		}

		public String getWebServer() {
			return values.get("web_server");
		}

		public String getApiServer() {
			return values.get("api_server");
		}

		public String getGameActivity() {
			return values.get("game_activity");
		}
	}
}
