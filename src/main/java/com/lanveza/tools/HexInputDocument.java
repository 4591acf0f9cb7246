/*
 * Caps a Swing text field at size characters. In hex mode each insert is first upper-cased and let
 * through only if it is all digits or all letters A to F, so a typed f becomes F.
 */
package com.lanveza.tools;

import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class HexInputDocument extends PlainDocument
{
    private static final long serialVersionUID    = 1L;
    private int               size;
    private boolean           hexMode;
    private String decimalPattern = "([0-9]+)";
    private String hexPattern = "([A-F]+)";

    public HexInputDocument(int size, boolean hexMode)
    {
	
	this.size = size;
	this.hexMode = hexMode;
    }

    public final void insertString(int offs, String str, AttributeSet a) throws BadLocationException
    {

	if (str != null && hexMode)
	{
	    str = str.toUpperCase();
	    if (!Pattern.matches(decimalPattern, str) && !Pattern.matches(hexPattern, str)) { return; }
	}

	// A null string is ignored, and the length cap holds in both modes.
	if (str != null) {if ((getLength() + str.length()) <= size){super.insertString(offs, str, a);}}
    }	
}
