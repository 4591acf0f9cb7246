/*
 * Limits a styled Swing text field to an int with at most maxLength digits plus an optional
 * leading minus, and to no more than maxValue when that is not -1. Each digit insert is tried on a
 * copy of the text first; a minus goes straight to the front.
 */
package com.lanveza.tools;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public final class IntegerStyledDocument extends DefaultStyledDocument {

	private static final long serialVersionUID = -6785400730029159602L;
	private int maxLength = 10;
	private int maxValue = -1;
	private int highlightInvalid = -1;
	
	public IntegerStyledDocument()
	{
	}

	/**
	 * Private, so callers that set bounds must pass highlightInvalid through the public
	 * three-argument constructor.
	 */
	private IntegerStyledDocument(int maxLength, int maxValue)
	{
		this.maxLength = maxLength;
		this.maxValue = maxValue;
	}
	
	public IntegerStyledDocument(int maxLength, int maxValue, int highlightInvalid)
	{
		this(maxLength, maxValue);
		this.highlightInvalid = highlightInvalid;
	}

	public final void insertString(int offs, String str, AttributeSet a) throws BadLocationException
	{
		int length;
		String text = super.getText(0, super.getLength());
		
		if (str.equals("-"))
		{
			if (text.indexOf("-") != -1) {return;}
			// A minus typed anywhere lands at offset 0 without being parsed, so the text may hold
			// just a minus until digits follow.
			super.insertString(0, str, a);				
			return;
		}				
				
		length = getLength();
		int maxLength = this.maxLength;
		
		// The sign doesn't use up the limit: with maxLength 3, the text -12 may still take one
		// more digit and become -123.
		if (text.contains("-")) {maxLength++;} //Account for minus sign if present
		if (length + str.length() > maxLength) { return; }
		
			String newString;
			newString = text.substring(0, offs) + str + text.substring(offs);
			try
			{
				int newValue = Integer.parseInt(newString);
				if (maxValue != -1)
				{
					if (newValue > maxValue) { return; }
				}
				
				if (highlightInvalid != -1)
				{
					SimpleAttributeSet attrs = new SimpleAttributeSet();
					StyleConstants.setBackground(attrs, Color.RED);
					setParagraphAttributes(0, getLength(), attrs, false);
				}
			}catch(NumberFormatException e) {return;}
			super.insertString(offs, str, a);
	}
}
