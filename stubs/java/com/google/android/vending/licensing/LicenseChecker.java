// Stands in for the licensing library's checker. Its licence server cannot be reached, so every
// check is refused.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	public static boolean checkAccess(Context context, String publicKey, byte[] salt) {
		return false;
	}
}
