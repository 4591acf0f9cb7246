/*
 * Its constructor takes a code and a text, and instances hold no fields.
 */
package com.lanveza.radio;

public final class Notice {
	
	public Notice(final int code, final String text) {
		
	}
}
