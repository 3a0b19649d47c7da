// Stand-in for the sign-in service's SDK dialog error.
package com.facebook.android;

public class DialogError extends Throwable {
}
