/*
 * An empty public class with no members or behaviour.
 */
package com.rallero.df;

public class VFCellEditor {
}
