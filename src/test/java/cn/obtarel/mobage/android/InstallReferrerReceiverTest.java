/*
 * Checks under Robolectric how an install referrer broadcast is kept. The URL-encoded referrer
 * extra is stored decoded. A later broadcast with no referrer extra leaves the stored value as it
 * was.
 */
package cn.obtarel.mobage.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

	@Test
	public void referrerBroadcastIsStoredDecodedAndKeptWhenAbsent() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3Dshop%26utm_medium%3Dbanner"));
		// The broadcast is delivered on the main looper, so the looper must be idled before the
		// stored referrer is read.
		shadowOf(getMainLooper()).idle();
		assertEquals("utm_source=shop&utm_medium=banner", InstallReferrerReceiver.getInstallRefferrer(app));

		// This second broadcast carries no referrer extra, so the decoded value from the first one
		// must still be returned.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
		shadowOf(getMainLooper()).idle();
		assertEquals("utm_source=shop&utm_medium=banner", InstallReferrerReceiver.getInstallRefferrer(app));
	}
}
