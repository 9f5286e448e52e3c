package cn.obtarel.mobage.android;

import android.os.Bundle;

import java.security.MessageDigest;

public class Utils {

	/**
	 * Returns the query of url as a Bundle. The values are left as they stand, not decoded; a name
	 * without '=' gets the empty string.
	 */
	public static Bundle parseUrl(String url) {
		Bundle bundle = new Bundle();
		int start = url.indexOf('?');
		if (start < 0) {
			return bundle;
		}
		for (String pair : url.substring(start + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				bundle.putString(pair, "");
			} else {
				bundle.putString(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return bundle;
	}

	/**
	 * The hash sent with a score: the SHA-1 of score, game key and user id, in lower-case hex.
	 */
	public static String getScoreHashString(SDK sdk, String score) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest((score + sdk.getGameKey() + sdk.getUserId()).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
