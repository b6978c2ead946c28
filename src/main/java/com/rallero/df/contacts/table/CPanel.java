/*
 * A panel listing every stored contact in an editable table, with a name search and a switch that
 * shows only contacts with e-mail. Contacts are loaded when the panel is built and handed to a
 * CTableModel. Header clicks sort that model's list, and the search walks the same list to find a
 * row index. The model fires no change events, so each action here refreshes the table itself.
 * showPanel wraps the panel in a modal, centred dialog.
 */
package com.rallero.df.contacts.table;

import com.rallero.df.DFact;
import com.rallero.df.Imbed;
import com.rallero.df.contacts.Contact;
import com.rallero.df.contacts.Contacts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class CPanel extends JPanel {
	
	JTable table;
	JTextField textField;
	JButton okBtn;
	JCheckBox emailOnlyBox;

	public CPanel() {
		this(false);
	}
	
	public CPanel(boolean emailOnly) {
		super(new BorderLayout());
		
		// The store is reloaded each time a panel is built, before the model takes its list.
		Contacts.load();
		
		final CCellRenderer renderer = new CCellRenderer();
		CTableModel model = new CTableModel(Contacts.getContacts());
		model.showEmailOnly(emailOnly);
		table = new JTable(model);
		// The model reports String for every column, so this renderer applies to all five.
		table.setDefaultRenderer(String.class, renderer);
		
		table.getTableHeader().setFont(new Font("Verdana", Font.PLAIN, 14));
		table.getTableHeader().setOpaque(false);
		table.getTableHeader().setBackground(Color.LIGHT_GRAY);
		table.setRowHeight(24);
		table.setFont(new Font("Verdana", Font.PLAIN, 14));
		
		// Each click sorts ascending by the clicked column. Outside any column, columnAtPoint
		// gives -1, and every value then compares as equal.
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Sort model
				int col = table.columnAtPoint(e.getPoint());
				((CTableModel)table.getModel()).sort(col);
				table.updateUI();
			}
		});
		
		// Equal minimum and maximum fix the Telefon and E-post columns at these widths.
		setColumnWidth(3, 140);
		setColumnWidth(4, 220);
		
		JScrollPane scroll = new JScrollPane(table);
		add("Center", scroll);


		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		textField = new JTextField(30);
		textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				super.keyPressed(e);
				
				// Enter runs the search by clicking the search button.
				if(e.getKeyCode() == KeyEvent.VK_ENTER)
					okBtn.doClick();
			}
		});
		okBtn = new JButton("Sök");
		okBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int n = 0;
				// Search is a case-insensitive substring match on the name, and only the first
				// match is selected. n counts rows of the list the model shows, with or without
				// the e-mail filter.
				for(Contact c: ((CTableModel)table.getModel()).contacts) {
					// Both sides are lowercased, so "ann" finds "Johanna", and an empty search
					// text matches the first row.
					if(c.getNamn().toLowerCase().indexOf(textField.getText().toLowerCase()) > -1) {
						table.getSelectionModel().setSelectionInterval(n, n);
						table.scrollRectToVisible(new Rectangle(table.getCellRect(n, 0, true)));
						break;
					}
					n++;
				}
			}
		});
		// The box starts in the same state as the filter passed to the model.
		emailOnlyBox = new JCheckBox("Visa bara kontakter med e-post", emailOnly);
		emailOnlyBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((CTableModel)table.getModel()).showEmailOnly(emailOnlyBox.isSelected());
				// The model has no listener support, so after the list is swapped the table must
				// be revalidated and repainted by hand to show the new row count.
				table.invalidate();
				table.validate();
				table.updateUI();
				table.repaint();
			}
		});
		topPanel.add(new Imbed(new Component[]{textField, okBtn, emailOnlyBox}));
		
		add("North", topPanel);
	}
	
	
	/**
	 * col must be an existing column (0 to 4). Equal minimum and maximum stop the user from
	 * resizing it.
	 */
	public void setColumnWidth(int col, int width) {
		table.getColumnModel().getColumn(col).setMinWidth(width);
		table.getColumnModel().getColumn(col).setMaxWidth(width);
	}
	

	/**
	 * The dialog is modal, so this call returns only after it is closed. For a 1920×1080 screen,
	 * the 1000×500 dialog lands at (460, 290).
	 */
	public static void showPanel(Frame parent, boolean emailOnly) {
		JDialog dia = new JDialog(parent, true);
		dia.setTitle(DFact.version);
		dia.add("Center", new CPanel(emailOnly));
		
		dia.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		int w = 1000;
		int h = 500;
		
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		dia.setSize(w, h);
		dia.setLocation(dim.width/2-w/2, dim.height/2-h/2);
		dia.setVisible(true);
	}
	
	
	public static void main(String[] argv) throws Exception {
		// Standalone start with the Nimbus look and no parent frame.
		UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
		
		showPanel(null, false);
	}

}
