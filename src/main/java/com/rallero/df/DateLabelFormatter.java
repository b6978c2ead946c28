/*
 * Converts yyyy-MM-dd text to a date and a Calendar back to such text, both through one shared
 * SimpleDateFormat.
 */
package com.rallero.df;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JFormattedTextField.AbstractFormatter;

/**
 * Shows the date pickers' value as yyyy-MM-dd.
 */
@SuppressWarnings("serial")
public class DateLabelFormatter extends AbstractFormatter {

    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public Object stringToValue(String text) throws ParseException {
        return format.parseObject(text);
    }

    @Override
    public String valueToString(Object value) throws ParseException {
        // Null gives an empty field; any other value must be a Calendar, or the cast throws.
        return value == null ? "" : format.format(((Calendar) value).getTime());
    }
}
