/*
 * Drives the launcher activity's WebView client directly, after the launcher has started its next
 * activity against the local platform server. It checks that an ngcore login link sets the SDK
 * user and the session cookie and starts the next activity. It checks that file links are handed
 * out as views, that HTTP auth answers with stored credentials or reports the challenge, and that
 * SSL errors are cancelled.
 */
package cn.obtarel.mobage.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import host.PlatformServer;
import host.Play;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobageWebViewClientTest {

	/**
	 * Records the decision the client makes on an SSL error; only cancel is overridden.
	 */
	static class Handled extends SslErrorHandler {
		String result;

		@Override
		public void cancel() {
			result = "cancel";
		}
	}

	/**
	 * Records whether the client answered an auth request with credentials, joined as
	 * user:password, or cancelled it.
	 */
	static class Auth extends HttpAuthHandler {
		String result;

		@Override
		public void proceed(String user, String password) {
			result = user + ":" + password;
		}

		@Override
		public void cancel() {
			result = "cancel";
		}
	}

	@Test
	public void ngcoreFileAuthAndSslAreHandled() throws Exception {
		PlatformServer.start().reset();
		MobageActivity launcher = Robolectric.buildActivity(MobageActivity.class).setup().get();
		Play.awaitStartedActivity(launcher);
		WebView webView = (WebView) launcher.findViewById(R.id.web_view);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// The login link's user_id becomes the SDK user, and its session_id is stored as the sid
		// cookie for the web host.
		assertTrue(client.shouldOverrideUrlLoading(webView, "ngcore:///login?status=ok&user_id=777&session_id=abc"));
		assertEquals("777", GlobalVAR.mobage.getSDK().getUserId());
		assertTrue(CookieManager.getInstance().getCookie("web.obtarel.example/").contains("sid=abc"));
		assertEquals("com.gallaria.idp.ADragPaperActivity",
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		// A file link that wraps an http address is opened as a view of the http address it
		// contains.
		assertTrue(client.shouldOverrideUrlLoading(webView, "file://http://web.obtarel.example/dl/game.apk"));
		Intent view = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://web.obtarel.example/dl/game.apk", view.getDataString());
		// From here, starting an intent that no activity resolves throws
		// ActivityNotFoundException, so the plain sdcard link must be reported handled without
		// such a throw escaping.
		shadowOf(launcher.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(webView, "file:///sdcard/game.apk"));

		// Answers stored credentials only for the realm members, so the staff request below finds
		// none.
		WebView stored = new WebView(launcher) {
			@Override
			public String[] getHttpAuthUsernamePassword(String host, String realm) {
				return "members".equals(realm) ? new String[] {"player", "secret"} : null;
			}
		};
		JSONObject challenge = new JSONObject();
		// The callback field is private; setting it to a JSONObject lets the test read what the
		// client writes for a challenge it cannot answer.
		Field callback = MobageWebViewClient.class.getDeclaredField("mOnAuthChallengeCallback");
		callback.setAccessible(true);
		callback.set(client, challenge);
		Auth auth = new Auth();
		client.onReceivedHttpAuthRequest(stored, auth, "web.obtarel.example", "members");
		assertEquals("player:secret", auth.result);
		auth = new Auth();
		client.onReceivedHttpAuthRequest(stored, auth, "web.obtarel.example", "staff");
		assertEquals("cancel", auth.result);
		assertEquals("web.obtarel.example", challenge.getString("host"));
		assertEquals("staff", challenge.getString("realm"));

		Handled ssl = new Handled();
		// The error passed is null, yet the handler must still be cancelled.
		client.onReceivedSslError(webView, ssl, null);
		assertEquals("cancel", ssl.result);
	}
}
