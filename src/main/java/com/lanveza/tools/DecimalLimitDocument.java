/*
 * Limits a Swing text field to a decimal number. A dot is taken once, and a minus only when the
 * range goes below zero. Any other input must leave text that parses as a double no larger than
 * maxValue, with at most decimalPlaces digits after the dot.
 */
package com.lanveza.tools;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class DecimalLimitDocument extends PlainDocument
{

	private static final long serialVersionUID = -4845962131002781697L;
	private double minValue;
	private double maxValue;
	private int decimalPlaces;
	
	public DecimalLimitDocument(double minValue, double maxValue, int decimalPlaces)
	{
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.decimalPlaces = decimalPlaces;
	}
	
	public final void insertString(int offs, String str, AttributeSet a) throws BadLocationException
	{
				
		if (str.equals("."))
		{
			// The dot is placed without any range or digit check; only a dot already in the text
			// blocks it.
			String text = super.getText(0, super.getLength());
			if (text.indexOf(".") != -1) {return;} // "." permitted only once
			
			super.insertString(offs, str, a);
			return;
		}

		// A minus is accepted only when the range allows negatives, and only once, always at the front.
		if (str.equals("-"))
		{
			if(minValue < 0)
			{
				String text = super.getText(0, super.getLength());
				if (text.indexOf("-") != -1) {return;} // "-" permitted only once
				
				super.insertString(0, str, a);				
				return;
			}else
			{
				return;
			}
		}
		
		
		
		String text;
		try
		{
			text = super.getText(0, super.getLength());
			String input = text.substring(0,offs) + str + text.substring(offs);
			Double inputValue = Double.parseDouble(input);
			
			if (input.indexOf(".") != -1)
			{
				// With decimalPlaces 2, typing 1 after 3.14 gives 3.141, and its three digits
				// after the dot make the insert be dropped.
				String afterFloat = input.substring(input.indexOf(".") + 1);				
				if (!(inputValue > maxValue))
				{					
					if (afterFloat.length() <= decimalPlaces)
					{
						super.insertString(offs, str, a);
						return;
					}
				}
				return;
			}
			// Text that fails to parse as a double throws before this point, and the catch below
			// drops it silently.
			if (!(inputValue > maxValue))
				{super.insertString(offs, str, a);}
		}
		catch (NumberFormatException e){}
	}
	


}
