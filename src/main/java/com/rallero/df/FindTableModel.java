package com.rallero.df;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Read-only model over FindPanel's row vectors, which FindPanel fills and clears in place.
 */
@SuppressWarnings({"serial", "rawtypes", "unchecked"})
public class FindTableModel extends DefaultTableModel {

    public FindTableModel(Vector data, Vector columns) {
        super(data, columns);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
