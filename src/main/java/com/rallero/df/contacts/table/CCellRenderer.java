package com.rallero.df.contacts.table;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of the String cells in CPanel's contacts table.
 */
@SuppressWarnings("serial")
public class CCellRenderer extends DefaultTableCellRenderer {
}
