/*
 * Applies the same input rules as for int fields, but parses as long. A minus is placed once at
 * the front. Other inserts must keep at most maxLength characters besides the sign, parse as a
 * long, and stay at or below maxValue unless it is -1.
 */
package com.lanveza.tools;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public final class LongStyledDocument extends DefaultStyledDocument {

	private static final long serialVersionUID = -6785400730029159602L;
	private int maxLength = 10;
	/**
	 * -1 switches the upper bound off; there is no lower bound, so any negative long that fits the
	 * length passes.
	 */
	private long maxValue = -1;
	private long highlightInvalid = -1;
	
	public LongStyledDocument()
	{
	}

	private LongStyledDocument(int maxLength, long maxValue)
	{
		this.maxLength = maxLength;
		this.maxValue = maxValue;
	}
	
	public LongStyledDocument(int maxLength, long maxValue, long highlightInvalid)
	{
		this(maxLength, maxValue);
		this.highlightInvalid = highlightInvalid;
	}

	public final void insertString(int offs, String str, AttributeSet a) throws BadLocationException
	{
		int length;
		String text = super.getText(0, super.getLength());
		// minus on first position for negative values is allowed
		if (str.equals("-"))
		{
			if (text.indexOf("-") != -1) {return;}
			super.insertString(0, str, a);				
			return;
		}				
				
		length = getLength();
		int maxLength = this.maxLength;
		
		if (text.contains("-")) {maxLength++;} //account for negative sign
		if (length + str.length() > maxLength) { return; }
		
			String newString;
			// The candidate is the text as it would read with str inserted at offs.
			newString = text.substring(0, offs) + str + text.substring(offs);
			try
			{
				// Text beyond long range, or a lone minus followed by a non-digit, throws here and
				// the insert is dropped.
				long newValue = Long.parseLong(newString);

				if (maxValue != -1)
				{
					if (newValue > maxValue) { return; }
				}
				
				// When highlightInvalid is not -1, a red background is set on the paragraphs of
				// the current text before the accepted insert is added.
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
