/*
 * Table model over rows of Vectors. It makes column 4 and every row past index 13 read-only,
 * beeping on each refused edit. Non-numeric input is blanked in columns after the second. A
 * four-argument setter writes directly into the row vectors.
 */
package com.rallero.df;

import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class VFTableModel extends DefaultTableModel {

    Vector data;

    public VFTableModel(Vector data, Vector columnNames) {
        super(data, columnNames);
        this.data = data;
    }

    public VFTableModel(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int mColIndex) {
        // For example, an edit at row 14 or in column 4 is refused with a beep.
        if (mColIndex == 4 || rowIndex > 13) {
            Toolkit.getDefaultToolkit().beep();
            return false;
        }
        return true;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        try {
            // The parse only validates the input; the original text is what gets stored. The value
            // must be a String, and a comma is allowed as the decimal separator.
            Double.parseDouble(((String) value).replace(',', '.'));
        } catch (NumberFormatException ex) {
            if (col > 1) {
                value = "";
            }
        }
        super.setValueAt(value, row, col);
    }

    /**
     * Uses the vector given to the Vector constructor and skips the numeric check. An update event
     * fires only when fire is true.
     */
    public void setValueAt(Object value, int row, int col, boolean fire) {
        Vector v = (Vector) data.get(row);
        v.removeElementAt(col);
        v.insertElementAt(value, col);
        if (fire) {
            fireTableCellUpdated(row, col);
        }
    }

}
