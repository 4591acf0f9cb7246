/*
 * Pairs a numeric code with its text, both set once by the constructor.
 */
package com.lanveza.radio;

public final class Description {
	private int code;
	private String text;
	
	public Description(final int code, final String text) {
		this.code = code;
		this.text = text;
	}
	
}
