package com.gallavik.toolbox.spirtechmodule.utils.security;

import android.os.Build;

import java.security.MessageDigest;

import com.gallavik.toolbox.spirtechmodule.utils.GallavikTools;

/**
 * Device identity, derived from android.os.Build so that it stays the same across runs.
 */
public class SecurityHelper {

	/** The preference key under which the device id is kept */
	public static final String kUniqueDeviceId = "uniqueDeviceId";

	public static String getDeviceUniqueId() {
		return digest("id|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT);
	}

	/**
	 * The key that the secure preferences are encrypted with.
	 */
	public static String getDevicePrivateKey() {
		return digest("key|" + Build.BOARD + "|" + Build.BRAND + "|" + Build.DEVICE + "|" + Build.FINGERPRINT);
	}

	private static String digest(String text) {
		try {
			return GallavikTools.bytesToHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
