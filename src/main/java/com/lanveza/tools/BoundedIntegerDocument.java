/*
 * Restricts a Swing text field to integer text: each insert is tried on a copy of the current text
 * and passed on to PlainDocument only if the result stays within maxLength characters, parses as
 * an int and lies within the bounds set.
 */
package com.lanveza.tools;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class BoundedIntegerDocument extends PlainDocument {

    private static final long serialVersionUID = -6785400730029159602L;
    private int maxLength = 10;
    /**
     * A value of -1 switches that bound's check off; the default constructor keeps a length of 10
     * with no bounds.
     */
    private int maxValue = -1;
    private int minValue = -1;

    public BoundedIntegerDocument() {
    }

    public BoundedIntegerDocument(int maxLength, int maxValue) {
        this.maxLength = maxLength;
        this.maxValue = maxValue;
    }

    @Override
    public final void insertString(int offs, String str, AttributeSet a)
            throws BadLocationException {
        int length = getLength();
        // The length is checked before parsing, so with maxLength 3 and text 12, pasting 34 gives
        // 4 characters and is dropped at once.
        if (length + str.length() > maxLength) {
            return;
        }
        // The candidate is the text as it would read with str inserted at offs.
        String newString = getText(0, offs) + str + getText(offs, length - offs);
        try {
            // Text that is not an int, such as a lone minus or a number beyond int range, throws
            // here and the insert is dropped.
            int newValue = Integer.parseInt(newString);
            if (maxValue != -1 && newValue > maxValue) {
                return;
            }
            if (minValue != -1 && newValue < minValue) {
                return;
            }
        } catch (NumberFormatException e) {
            return;
        }
        super.insertString(offs, str, a);
    }
}
