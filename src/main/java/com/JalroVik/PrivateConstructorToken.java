/*
 * Stateless token; package code creates it through the byte-taking constructor.
 */
package com.JalroVik;

public final class PrivateConstructorToken {
	private PrivateConstructorToken() {}

	PrivateConstructorToken(final byte unused) {
		this();
	}
}
