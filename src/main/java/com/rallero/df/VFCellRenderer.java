/*
 * Renders table cells, showing numeric text in columns after the second with two decimals; other
 * values pass through unchanged.
 */
package com.rallero.df;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class VFCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object o, boolean isSelected, boolean hasFocus, int row, int column) {

        if (o != null && o.toString().length() > 0 && column > 1) {
            try {
                // A comma is accepted as the decimal separator. For example, "3,5" parses as 3.5
                // and displays as "3.50", with the separator following the default locale. Text
                // that does not parse is left as it is.
                double d = Double.parseDouble(o.toString().replace(',', '.'));
                o = String.format("%.2f", d);
            } catch (Exception e) {
                //ignore
            }
        }

        super.getTableCellRendererComponent(table, o, isSelected, hasFocus, row, column);
        return this;
    }

}
