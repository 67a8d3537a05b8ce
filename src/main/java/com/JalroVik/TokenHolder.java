/*
 * Holds one shared PrivateConstructorToken, created when the class initializes.
 */
package com.JalroVik;

final class TokenHolder {
	public final static PrivateConstructorToken token =
			new PrivateConstructorToken((byte) 0);
}
