/*
 * Builds a combo model from the given names in natural String order.
 */
package com.rallero.df;

import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo model holding the given names in sorted order.
 */
@SuppressWarnings("serial")
public class SortedComboBoxModel extends DefaultComboBoxModel<String> {

    public SortedComboBoxModel(Vector<String> items) {
        super(sorted(items));
    }

    private static Vector<String> sorted(Vector<String> items) {
        // Sorting a copy leaves the caller's vector in its own order.
        Vector<String> v = new Vector<String>(items);
        Collections.sort(v);
        return v;
    }
}
