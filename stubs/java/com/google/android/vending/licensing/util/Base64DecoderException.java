// Stands in for the licensing library's Base64 decoding error.
package com.google.android.vending.licensing.util;

public class Base64DecoderException extends Exception {
	public Base64DecoderException(String message) {
		super(message);
	}
}
