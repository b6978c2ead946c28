package com.rallero.df;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Setting name and value over SettingsPanel's row vectors. Only the value can be edited, and an
 * edit is written into the row vector that SettingsPanel.save reads.
 */
@SuppressWarnings({"serial", "rawtypes", "unchecked"})
public class PropsTableModel extends DefaultTableModel {

    public PropsTableModel(Vector data, Vector columns) {
        super(data, columns);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 1;
    }
}
