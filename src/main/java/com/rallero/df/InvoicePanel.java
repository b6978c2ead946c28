/*
 * A Swing panel for editing one invoice: the header fields, the receiver's contact panel, the logo
 * with a VAT rate chooser, and a six-column line table whose last row holds the totals. Editing a
 * cell fires tableChanged, which derives the row's other amounts using the shared multiplier moms
 * and then refreshes the totals row through setTotal. The combo box, the popup menu and row
 * selection all change moms, and recalcMoms reapplies it to the selected rows. save() builds or
 * updates an Invoice from the fields, settles its contact through checkContactOK, writes the PDF
 * through createPdf, then serializes the .inv file and logs the action. createPdf calls
 * getContent, which fills the per-rate fields that the getMM methods read, so it must run before
 * them.
 */
package com.rallero.df;

import com.rallero.df.contacts.Contact;
import com.rallero.df.contacts.ContactPanel;
import com.rallero.df.contacts.Contacts;
import com.rallero.df.log.Log;
import com.rallero.df.pdf.PDFDocument;
import com.rallero.df.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.Set;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Registers itself on its own table model, so every change to a cell arrives in tableChanged.
 */
public class InvoicePanel extends JPanel implements TableModelListener {

	JScrollPane scrollPane;
	JTable table;
	/**
	 * dataValues holds one Vector of six Strings per table row, DFact.numRows rows in all, with
	 * the totals row last; pack() edits it in place.
	 */
	Vector columnNames, dataValues;
	BufferedImage logo;
	/**
	 * VAT as a multiplier on the ex-VAT amount, so 1.25 means 25 percent; tableChanged and
	 * recalcMoms use it to derive the amounts.
	 */
	double moms = 1.25;
	HeaderPanel headerPanel;
	ContactPanel contactPanel;
	Invoice invoice;
	JPanel imgPanel;
	int tableRowHeight = 25;
	JComboBox momsBox;

	JSplitPane splitPane;

	JCheckBox[] kategories;

	public InvoicePanel() {
		this(null);
	}

	public InvoicePanel(Invoice invoice) {
		this(invoice, null);
	}

	public InvoicePanel(Invoice invoice, Vector dataVals) {

		super(new BorderLayout());
		
		this.invoice = invoice;

		// Only the outer Vector is copied, so the row Vectors are shared with the caller; when an
		// invoice is given, invoice.getData() replaces this copy further down.
		if (dataVals != null) {
			dataValues = new Vector();
			for (Object obj : dataVals)
				dataValues.add(obj);
		}

		JPanel head = new JPanel(new BorderLayout());

		// If the configured logo can't be read, a white 400x148 image showing the company name
		// stands in for it, and that image is also written as a JPEG into the DFact folder under
		// the user's home; any failure there is ignored.
		try {
			logo = ImageIO.read(new File(VFProps
					.getProperty("logo")));
		} catch (Exception ex) {
			try {
				String companyName = VFProps
						.getProperty("companyname");
				logo = new BufferedImage(400, 148,
						BufferedImage.TYPE_INT_RGB);
				Graphics g = logo.getGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, 400, 150);
				g.setColor(Color.BLACK);
				g.setFont(new Font("Arial Black", Font.BOLD, 20));
				// The name is centered on x = 200, the middle of the image, so a name 120 pixels
				// wide starts at x = 140.
				int w = g.getFontMetrics().stringWidth(companyName);
				g.drawString(companyName, 200 - (w / 2), 80);
				ImageIO.write(logo, "jpg", new File(System
						.getProperty("user.home")
						+ File.separatorChar
						+ "DFact"
						+ File.separatorChar + "defaultLogo.jpg"));
			} catch (Exception e) {
			}
		}

		imgPanel = new JPanel(new BorderLayout()) {

			@Override
			public void paintComponent(Graphics g) {

				// The logo is drawn 10 pixels from the top and centered horizontally, with a black
				// frame of the same size around it.
				Dimension dim = getSize();
				g.drawImage(logo, (dim.width / 2) - (logo.getWidth(this) / 2),
						10, this);
				g.setColor(Color.BLACK);
				g.drawRect((dim.width / 2) - (logo.getWidth(this) / 2), 10,
						logo.getWidth(this), logo.getHeight(this));

			}

			@Override
			public synchronized Dimension getPreferredSize() {
				// The extra 10 pixels of height match the top offset used in paintComponent.
				if (logo != null)
					return new Dimension(logo.getWidth(this), logo
							.getHeight(this) + 10);
				else
					return new Dimension(400, 148);
			}

		};

		JLabel momsLabel = new JLabel("Moms:");
		JPanel momsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		Vector v = new Vector();
		
		// The Moms property is a comma-separated list such as "25,12,6", and each entry becomes an
		// item like "25%"; the code that selects index 0, 1 or 2 takes these to be 25, 12 and 6
		// percent in that order.
		String[] moms = VFProps.getProperty("Moms").split(",");

		for(String m : moms) v.add(m + "%");
		
		momsBox = new JComboBox(v);
		momsBox.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				// Stores the newly chosen multiplier and reapplies it to the selected rows.
				setMoms(getMoms());
				recalcMoms();
			}
			
		});
		
		String pkats = VFProps.getProperty("kategorier");
		if(pkats != null){
		// Each name in the comma-separated kategorier property gets a checkbox placed before the
		// Moms label; selecting one only prints its name to standard output.
		for(final String s : pkats.split(",")){
			final JCheckBox kb = new JCheckBox(s);
			kb.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					if(kb.isSelected()) System.out.println(s);
				}

			});
			
			momsPanel.add(kb);
			
		}
		}
		
		momsPanel.add(momsLabel);
		momsPanel.add(momsBox);
		momsPanel.add(new JLabel("          "));

		imgPanel.add(BorderLayout.SOUTH, momsPanel);

		headerPanel = new HeaderPanel();
		head.add(BorderLayout.WEST, headerPanel);

		contactPanel = new ContactPanel(this);
		head.add(BorderLayout.EAST, contactPanel);
		head.add(BorderLayout.CENTER, imgPanel);

		if (invoice != null) {
			
			// Each stored receiver address line goes into the contact panel at consecutive
			// indexes, in the map's iteration order, and the panel becomes read-only only when
			// such a map exists.
			String adr = "";
			if(invoice.getReceiverAdress() != null){
				Set<String> keys = invoice.getReceiverAdress().keySet();
				int n=0;
				for(String s : keys){
					adr = invoice.getReceiverAdress().get(s);
					contactPanel.setContactString(adr, n++);
				}
			contactPanel.setEditable(false);
			}
			// The invoice number is shown whenever an invoice is given, including one without
			// receiver addresses.
			headerPanel.nrField.setText(invoice.getFnr());

		}

		columnNames = new Vector();
		columnNames.add("Text");
		columnNames.add("Antal");
		columnNames.add("a' pris");
		columnNames.add("Ex. moms");
		columnNames.add("Moms");
		columnNames.add("Netto");

		// A new invoice gets DFact.numRows blank rows unless the caller passed rows; a loaded
		// invoice edits the Vector returned by getData().
		if (invoice == null) {
			if (dataValues == null) {
				dataValues = new Vector();
				addRows(DFact.numRows, dataValues);
			}
		} else {
			dataValues = invoice.getData();
			
			if(invoice.getContact() != null){
				contactPanel.setContact(invoice.getContact());
			}
			
			// Both dates must be present, in yyyy-MM-dd form, for either picker to be set;
			// Calendar.MONTH is zero-based and is passed on unchanged, and a parse failure only
			// prints its trace.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			try {
			if (invoice.getDatum() != null && invoice.getTomDatum() != null) {
				Calendar cal = new GregorianCalendar();
				cal.setTime(format.parse(invoice.getDatum()));
				headerPanel.datePanel.getModel().setDate(
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
				cal.setTime(format.parse(invoice.getTomDatum()));
				headerPanel.toDatePanel.getModel().setDate(
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
			}
			} catch(Exception ex){
				ex.printStackTrace();
			}

			headerPanel.bgField.setText(invoice.getBg());
			headerPanel.swishField.setText(invoice.getSwish());
			headerPanel.kontaktField.setText(invoice.getKontakt());

		}

		// When editing starts in any column but Text, the shared editor's field is blanked, so
		// typing replaces the old number instead of being appended to it.
		table = new JTable(dataValues, columnNames) {

			public boolean editCellAt(int row, int column, EventObject e) {

				if (super.editCellAt(row, column, e)) {

					if (column > 0) {

						DefaultCellEditor editor = (DefaultCellEditor) table
								.getDefaultEditor(Object.class);

						((JTextField) editor.getComponent()).setText("");

					}

					return true;

				}

				return false;

			}

		};

		// Installing the model rebuilds the table's columns, so the widths, renderers and model
		// listener below must all be set after this line.
		table.setModel(new VFTableModel(dataValues, columnNames));

		table.setSelectionBackground(new Color(223, 223, 255));
		table.setSelectionForeground(Color.BLACK);

		DefaultCellEditor editor = (DefaultCellEditor) table
				.getDefaultEditor(Object.class);

		Component editorComponent = editor.getComponent();
		editorComponent.setFont(new Font("Verdana", Font.PLAIN, 14));
		table.setFont(new Font("Verdana", Font.PLAIN, 14));
		table.getTableHeader().setFont(new Font("Verdana", Font.PLAIN, 14));

		table.getTableHeader().setOpaque(false);
		table.getTableHeader().setBackground(Color.LIGHT_GRAY);

		table.setRowHeight(tableRowHeight);

		// Antal is fixed at 60 pixels and the four amount columns at 90 each, which leaves the
		// remaining width to Text.
		int cw = 90;
		table.getColumnModel().getColumn(1).setMinWidth(cw - 30);
		table.getColumnModel().getColumn(1).setMaxWidth(cw - 30);

		table.getColumnModel().getColumn(2).setMinWidth(cw);
		table.getColumnModel().getColumn(2).setMaxWidth(cw);

		table.getColumnModel().getColumn(3).setMinWidth(cw);
		table.getColumnModel().getColumn(3).setMaxWidth(cw);

		table.getColumnModel().getColumn(4).setMinWidth(cw);
		table.getColumnModel().getColumn(4).setMaxWidth(cw);

		table.getColumnModel().getColumn(5).setMinWidth(cw);
		table.getColumnModel().getColumn(5).setMaxWidth(cw);

		table.getColumnModel().getColumn(1).setResizable(false);

		table.getColumnModel().getColumn(2).setResizable(false);

		table.getColumnModel().getColumn(3).setResizable(false);

		table.getColumnModel().getColumn(4).setResizable(false);

		table.getColumnModel().getColumn(5).setResizable(false);

		DefaultTableCellRenderer rightRenderer = new VFCellRenderer();

		rightRenderer.setHorizontalAlignment(JLabel.RIGHT);

		table.getColumnModel().getColumn(2).setCellRenderer(rightRenderer);

		table.getColumnModel().getColumn(3).setCellRenderer(rightRenderer);

		table.getColumnModel().getColumn(4).setCellRenderer(rightRenderer);

		table.getColumnModel().getColumn(5).setCellRenderer(rightRenderer);

		// The listener is added to the VFTableModel installed above; one added before setModel
		// would stay on the discarded default model.
		table.getModel().addTableModelListener(this);

		DefaultTableCellRenderer centerRenderer = new VFCellRenderer();
		centerRenderer.setHorizontalAlignment(JLabel.CENTER);
		table.getColumnModel().getColumn(1).setCellRenderer(centerRenderer);

		// Enter ends the current edit and is consumed, so the table's own Enter handling does not
		// also run.
		table.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent evt) {

				if (evt.getKeyCode() == KeyEvent.VK_ENTER) {

					if (table.getCellEditor() != null) {

						table.getCellEditor().stopCellEditing();

						evt.consume();

					}

				}

			}

		});

		table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					public void valueChanged(ListSelectionEvent event) {
						// Guesses the row's rate from its amounts and selects it in the combo box.
						// Rows whose Netto or Ex. moms can't be parsed, such as blank rows, are
						// skipped without a message.
						if (table.getSelectedRow() > -1) {
							try {
								double tot = Double.parseDouble(table
										.getValueAt(table.getSelectedRow(), 5)
										.toString().replace(",", "."));
								double netto = Double.parseDouble(table
										.getValueAt(table.getSelectedRow(), 3)
										.toString().replace(",", "."));
								// For example, Netto 125.00 and Ex. moms 100.00 give 125 / 1.25 =
								// 100, which selects 25%; the rates are tried in the order 25, 12,
								// 6 and the first one within 1 unit of Ex. moms wins.
								if (aprox(tot / 1.25, netto)) {
									getMomsBox().setSelectedIndex(0);
								} else if (aprox(tot / 1.12, netto)) {
									getMomsBox().setSelectedIndex(1);
								} else if (aprox(tot / 1.06, netto)) {
									getMomsBox().setSelectedIndex(2);
								} else {
									JOptionPane.showMessageDialog(null,
											"Ingen momssats passar inmatade värden", "Fel", JOptionPane.ERROR_MESSAGE);
								}
							} catch (NumberFormatException e) {
							}
						}

					}

				});

		JPopupMenu popupMenu = new JPopupMenu();
		final JMenuItem menuItemClear = new JMenuItem("Ta bort..");

		popupMenu.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

				// Removing is disabled when the first selected row is the totals row.
				menuItemClear
						.setEnabled(table.getSelectedRow() < DFact.numRows - 1);
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}

		});

		menuItemClear.addActionListener(new ActionListener() {

			// Blanks all six cells of each selected row, moves blank rows down with pack(), then
			// rebuilds the totals. The cells are blanked without change events, which would
			// otherwise recompute the row and set its Antal to 1.
			public void actionPerformed(ActionEvent e) {

				int[] rows = table.getSelectedRows();

				for (int i = 0; i < rows.length; i++) {

					((VFTableModel) table.getModel()).setValueAt("", rows[i], 0, false);
					((VFTableModel) table.getModel()).setValueAt("", rows[i], 1, false);
					((VFTableModel) table.getModel()).setValueAt("", rows[i], 2, false);
					((VFTableModel) table.getModel()).setValueAt("", rows[i], 3, false);
					((VFTableModel) table.getModel()).setValueAt("", rows[i], 4, false);
					((VFTableModel) table.getModel()).setValueAt("", rows[i], 5, false);
				}
				pack();

				setTotal();

				table.repaint();

			}

		});

		// The submenu only changes the combo box selection, and the combo box's listener then
		// applies the rate.
		JMenu momsMenu = new JMenu("Moms");
		JMenuItem m25 = new JMenuItem("25%");
		m25.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				getMomsBox().setSelectedIndex(0);				
			}
			
		});
		JMenuItem m12 = new JMenuItem("12%");
		m12.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				getMomsBox().setSelectedIndex(1);				
			}
			
		});
		JMenuItem m06 = new JMenuItem("6%");
		m06.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				getMomsBox().setSelectedIndex(2);				
			}
			
		});

		momsMenu.add(m25);
		momsMenu.add(m12);
		momsMenu.add(m06);

		popupMenu.add(momsMenu);
		popupMenu.addSeparator();
		popupMenu.add(menuItemClear);
		table.setComponentPopupMenu(popupMenu);

		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(BorderLayout.CENTER, new FooterPanel());

		add(BorderLayout.SOUTH, bottomPanel);
		
		// A voided invoice shows MakuleradPanel below the header instead of the table.
		if(invoice != null && invoice.isMakulerad()){
			splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, head,
					new MakuleradPanel());
		}
		else{
			scrollPane = new JScrollPane(table);
			splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, head,
					scrollPane);
		}
		
		splitPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		splitPane.setDividerLocation(250);

		add(BorderLayout.CENTER, splitPane);

		// Selecting the first row at startup also runs the rate guess for that row.
		table.setRowSelectionInterval(0, 0);
		
	}
	
	public double getMoms(){
		// The selected item must parse as a number once its percent sign is removed; otherwise a
		// NumberFormatException reaches the caller.
		String m = (String) momsBox.getSelectedItem();
		m = m.replace('%', ' ').trim();
		// percentage to multiplier, e.g. "6" -> 1.06
		return 1.0 + Double.parseDouble(m) / 100.0;
		
	}
	
	
	public JComboBox getMomsBox(){
		return momsBox;
	}

	/**
	 * Only the logo panel is repainted, and the new image is drawn from the next paint on.
	 */
	public void setLogoImage(BufferedImage logo) {
		this.logo = logo;
		imgPanel.repaint();
	}

	public void setMoms(double d) {
		this.moms = d;
	}

	/**
	 * Keeps a margin of 2 pixels at the top and bottom and 10 pixels at the sides around the
	 * panel's content.
	 */
	public Insets getInsets() {

		return new Insets(2, 10, 2, 10);

	}

	public Invoice getInvoice() {

		return invoice;

	}

	/**
	 * True when the two values differ by strictly less than 1: aprox(100, 100.99) is true, while
	 * aprox(100, 101) is false.
	 */
	public boolean aprox(double d1, double d2) {

		return d1 + 1 > d2 && d1 - 1 < d2;

	}

	/**
	 * Every empty row is removed and a blank row is inserted at DFact.numRows - 2. The row count
	 * stays constant and the totals row stays last. Cells must hold Strings. The rows are walked
	 * from the bottom, so a removal doesn't move a row that is still to be checked.
	 */
	void pack() {

		for (int r = table.getRowCount() - 1; r >= 0; r--) {
			boolean hit = false;
			for (int c = 0; c < table.getColumnModel().getColumnCount(); c++) {
				// A cell counts as empty when it is null or of zero length, so a single non-empty
				// cell keeps the row.
				String val = (String) table.getValueAt(r, c);
				if (val != null && val.length() > 0)
					hit = true;
			}
			if (!hit) {
				dataValues.removeElementAt(r);

				// With DFact.numRows at 20, an empty row 4 is removed, rows 5 to 19 move up by
				// one, and the new blank row goes in at index 18, just above the totals row, which
				// is now back at 19.
				dataValues.insertElementAt(getEmptyRow(), DFact.numRows - 2);
			}
		}

	}

	/**
	 * A fresh row of six empty Strings, one per column; the caller inserts it.
	 */
	Vector getEmptyRow() {

		Vector v = new Vector();
		v.add("");
		v.add("");
		v.add("");
		v.add("");
		v.add("");
		v.add("");
		return v;
	}

	/**
	 * Appends rows blank rows to data, each its own Vector of six empty Strings.
	 */
	void addRows(int rows, Vector data) {

		for (int i = 0; i < rows; i++) {
			Vector v = new Vector();
			v.add("");
			v.add("");
			v.add("");
			v.add("");
			v.add("");
			v.add("");
			data.add(v);
		}
	}

	/**
	 * Only the first row of the event is handled. Each branch skips the totals row, reads the
	 * edited value (a comma is accepted as the decimal sign, as in amounts formatted with a
	 * Swedish locale), derives the other amounts with moms, and then refreshes the totals. Parse
	 * failures leave the row unchanged, except in the a' pris branch.
	 */
	public void tableChanged(TableModelEvent e) {

		int c = e.getColumn();
		int r = e.getFirstRow();

		VFTableModel model = (VFTableModel) table.getModel();

		// Netto was entered, so Ex. moms becomes Netto / moms and Moms becomes the difference.
		// With moms at 1.25, Netto 125 gives 100.00 and 25.00.
		if (r < DFact.numRows - 1 && c == 5) {
			try {

				double val = Double.parseDouble(((String) table.getValueAt(r,
						c)).replace(',', '.'));
				// Writing Ex. moms through the table, rather than through the model with false,
				// re-enters this method in the column 3 branch, which derives Moms and Netto again
				// from the rounded value.
				table.setValueAt(String.format("%.2f", val / moms), r, c - 2);
				model.setValueAt(String.format("%.2f", val - val / moms), r,
						c - 1, false);

				setTotal();

				// A Netto typed directly has no quantity or unit price, so both cells are cleared
				// without events.
				model.setValueAt("", r, 1, false);
				model.setValueAt("", r, 2, false);

			} catch (Exception e1) {
			}
		}

		// Ex. moms was entered: Moms is val * moms - val and Netto is val * moms, so 100 at 1.25
		// gives 25.00 and 125.00. Moms is written through the table and Netto through the model
		// without an event.
		if (r < DFact.numRows - 1 && c == 3) {
			try {
				
				double val = Double.parseDouble(((String) table.getValueAt(r,
						c)).replace(',', '.'));

				table.setValueAt(String.format("%.2f", val * moms - val), r,
						c + 1);
				model.setValueAt(String.format("%.2f", val + val * moms - val),
						r, c + 2, false);

				setTotal();

			} catch (Exception e1) {
			}
		}

		// Antal was entered: Ex. moms is a' pris * Antal, so 3 at 40.00 with moms at 1.12 gives
		// 120.00, Moms 14.40 and Netto 134.40. A blank a' pris fails to parse and leaves the row
		// unchanged.
		if (r < DFact.numRows - 1 && c == 1) {
			try {
				
				double apris = Double.parseDouble(((String) table.getValueAt(r,
						c + 1)).replace(',', '.'));
				double antal = Double.parseDouble(((String) table.getValueAt(r,
						c)).replace(",", "."));
		
				double val = apris * antal;

				model.setValueAt(String.format("%.2f", val * moms), r, 5, false);
				model.setValueAt(String.format("%.2f", val * moms - val), r, 4,
						false);
				model.setValueAt(String.format("%.2f", val), r, 3, false);

				setTotal();

			} catch (Exception e1) {
			}

		}

		// a' pris was entered; it uses the same arithmetic as the Antal branch.
		if (r < DFact.numRows - 1 && c == 2) {
			try {
				
				double antal = Double.parseDouble(((String) table.getValueAt(r,
						c - 1)).replace(',', '.'));
				double apris = Double.parseDouble(((String) table.getValueAt(r,
						c)).replace(',', '.'));

				double val = apris * antal;

				model.setValueAt(String.format("%.2f", val * moms), r, 5, false);
				model.setValueAt(String.format("%.2f", val * moms - val), r, 4,
						false);
				model.setValueAt(String.format("%.2f", val), r, 3, false);

				setTotal();

			} catch (Exception ex) {
				// With Antal blank or unparseable, it is set to 1 through the table, which
				// re-enters the Antal branch; for example, a' pris 100 at 1.25 then gives Ex. moms
				// 100.00, Moms 25.00 and Netto 125.00.
				table.setValueAt("1", r, 1);

			}
		}

		table.repaint();

	}

	/**
	 * Sets each total, Ex. moms, Moms and Netto, to the sum of its column, so that rows at
	 * different rates add up. For example, 100.00 at 25% and 200.00 at 6% give 300.00, 37.00 and
	 * 337.00.
	 */
	void setTotal() {

		for (int c = 3; c < 6; c++) {
			// Writing into the totals row fires tableChanged again, but every branch there
			// requires r < DFact.numRows - 1, so the chain ends here.
			table.setValueAt(String.format("%.2f", addColumnValues(0, c)),
					DFact.numRows - 1, c);
		}

	}

	/**
	 * Sums column col over every row except the totals row; cells that fail to parse, whether
	 * blank, null or not numeric, add nothing.
	 */
	double addColumnValues(int row, int col) {

		double total = 0;

		for (int i = 0; i < DFact.numRows - 1; i++) {

			String val = (String) table.getValueAt(i, col);

			try {
				total += Double.parseDouble(val.replace(',', '.'));
			} catch (Exception e) {
			}

		}

		return total;

	}

	/**
	 * Splits a price into a whole amount and the rounding adjustment; rest at 0.49 or above rounds
	 * up. For example, 123.60 gives "124" and "+0.40", and 123.30 gives "123" and "-0.30".
	 */
	public static String[] roundPrice(double price) {
		
		String[] res = new String[2];
		
		double rest = price - (int)price;
		
		if(rest >= 0.49) {
			res[0] = "" + ((int)price+1);
			res[1] = "+" + String.format("%.2f", (1-rest));
			}
		else {
			res[0] = "" + ((int)price);
			res[1] = "-" + String.format("%.2f", rest);
			}
		
		return res;
		
	}
	
	/**
	 * Reapplies the current rate to each selected row that is not the totals row, keeping its
	 * Netto: Netto 125.00 at 1.12 gives Ex. moms 111.61 and Moms 13.39. Rows whose Netto can't be
	 * parsed are skipped.
	 */
	public void recalcMoms(){
		
		moms = getMoms();
		
		VFTableModel model = (VFTableModel) table.getModel();
		int[] rows = table.getSelectedRows();
		
		int c = 5;
		for (int r : rows){
		if (r < DFact.numRows - 1) {
			try {
				double val = Double.parseDouble(((String) table.getValueAt(r,
						c)).replace(',', '.'));
				table.setValueAt(String.format("%.2f", val / moms), r, c - 2);
				model.setValueAt(String.format("%.2f", val - val / moms), r,
						c - 1, false);

				setTotal();
			} catch (NumberFormatException e) {
			}
		}
		}
		
	}

	/**
	 * Loads the invoice, remembers where it came from so that a later save() writes back to the
	 * same path, and shows that path in the frame title.
	 */
	public static Invoice load(String file) throws Exception {
		
		Invoice loaded = Utils.loadInvoice(file);
		
		loaded.setFilePath(file);

		DFact.getFrame().setTitle(
				DFact.version + " file:" + file);
		
		return loaded;
	}

	/**
	 * Ensures that a non-voided invoice without a contact gets one from the name typed in the
	 * contact panel. Returns false, which makes save() abort, when the name is blank or the user
	 * cancels the duplicate-name question.
	 */
	private boolean checkContactOK(Invoice target) {
		
		Contact exist = null;
		
		if(target.getContact() == null && !target.isMakulerad()){
		
			if(contactPanel.namnField.getText().trim().length() < 1){
				JOptionPane.showMessageDialog(this, "Fakturan har ingen mottagare.", "Fel", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else if((exist = Contacts.getInstance().nameExists(contactPanel.namnField.getText())) != null ){

				int n = JOptionPane.showConfirmDialog(this, "'"+contactPanel.namnField.getText()+"' finns redan som kontakt. Vill du använda den kontakten?", "Mottagare", 
					JOptionPane.YES_NO_CANCEL_OPTION);
					
				// Yes reuses the stored contact, No stores a second contact with the same name
				// built from the fields, and Cancel or closing the dialog aborts.
				switch(n){
				case JOptionPane.YES_OPTION:

					target.setContact(exist);

					break;
				case JOptionPane.NO_OPTION:
					Contact c = new Contact(contactPanel.namnField.getText());
					c.setAdress(contactPanel.adressField.getText());
					c.setPostaddress(contactPanel.postField.getText());
					
					target.setContact(c);
					Contacts.add(c);
					try {
						// A failure to store the contacts is only printed; the invoice still gets
						// the new contact and the save goes on.
						Contacts.store();
						
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					break;
				default:
					return false;
				}
			}
			else{
				Contact c = new Contact(contactPanel.namnField.getText());
				c.setAdress(contactPanel.adressField.getText());
				c.setPostaddress(contactPanel.postField.getText());
				target.setContact(c);
				Contacts.add(c);
				try {
					Contacts.store();
					
					} catch (IOException ex) {
						ex.printStackTrace();
					}
			}
		}
		
		return true;
	}
	
	// MAIN SAVE FUNCTION
	public String save() {

		// Returns the written PDF path, or null when the contact check is refused or writing
		// fails.
		Invoice target = null;
		String file = null;
		
		// LOG_MAKULERA is set below for a voided invoice.
		int logMode = invoice == null ? Log.LOG_NEW : Log.LOG_UPDATE;
		
		// A new invoice takes every header field and the table rows, and its .inv file is named
		// after the invoice number in DFact.currentDir.
		if(invoice == null){
			target = new Invoice();
			
			target.setBg(headerPanel.bgField.getText());
			target.setDatum(headerPanel.toDate(headerPanel.datePanel));
			target.setTomDatum(headerPanel.toDate(headerPanel.toDatePanel));
			target.setKontakt(headerPanel.kontaktField.getText());
			target.setSwish(headerPanel.swishField.getText());

			target.setData(dataValues);
			target.setFnr(headerPanel.nrField.getText());			
			target.setContact(contactPanel.getContact());
			
			file = DFact.currentDir.getAbsolutePath() + File.separatorChar + target.getFnr() + ".inv";
			target.setFilePath(file);

		}
		
		else{
			
			// A loaded invoice keeps its own path and number; its rows need no copying because the
			// table edits the Vector that came from invoice.getData().
			target = invoice;
		
			// A voided invoice keeps its stored fields, so only the PDF and the file are
			// rewritten.
			if(!target.isMakulerad()){
			
			target.setDatum(headerPanel.toDate(headerPanel.datePanel));
			target.setTomDatum(headerPanel.toDate(headerPanel.toDatePanel));
			target.setContact(contactPanel.getContact());
			target.setBg(headerPanel.bgField.getText());
			target.setSwish(headerPanel.swishField.getText());
			target.setKontakt(headerPanel.kontaktField.getText());
			
			}
			
			else{
				logMode = Log.LOG_MAKULERA;
			}
			
			file = target.getFilePath();
					
			
		}
		
		if(!checkContactOK(target)) return null;
		
		String pdfFile = null;

		try {
			
			// The PDF is created first. If it or the .inv file can't be written, the log is not
			// updated, an error is shown and null is returned.
			pdfFile = createPdf(target);
			
			DFact.getFrame().setTitle(
					DFact.version + " file:" + file);
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream(file));
			out.writeObject(target);			
			out.flush();
			out.close();

			// DFact.selectedFile and the log are updated only after the .inv file has been written
			// without error.
			DFact.selectedFile = new File(file);
			
			Log.getInstance().log(logMode, target);

		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, "Kunde inte spara fakturan: " + ex.getMessage(), "Fel", JOptionPane.ERROR_MESSAGE);
			return null;
		}

		// Refreshes the file tree and selects the new PDF; a NullPointerException here is printed
		// and does not make the save fail.
		try {
			FileTreePanel.getInstance().reload();
			FileTreePanel.getInstance().selectNode(target.getFnr()+".pdf");
		} catch (NullPointerException ex) {
			ex.printStackTrace();
			
		}
		
		return pdfFile;
	}

	// CREATE PDF
	private String createPdf(final Invoice target) throws Exception {

		// The page is laid out in createPage from the given invoice; the pdf object is created
		// anew for each call.
		PDFDocument pdf = new PDFDocument() {

			public void createPage() throws Exception {

				drawCenteredImage(VFProps.getProperty("logo"), 0.9f, translateY(180));

				setTextFont(fontBold);
				setTextFontSize(10);
				drawString("FAKTURA: " + target.getFnr(), xmargin,
						translateY(60));

				if (target.isMakulerad())
					drawMakuleradString();

				setTextFont(fontPlain);
				setTextFontSize(10);

				String[] head = { "Fakturadatum: " + target.getDatum(),
						"Förfallodatum: " + target.getTomDatum(),
						"Bankgiro: " + target.getBg(),
						"Swish: " + target.getSwish(),
						"Er kontakt: " + target.getKontakt() };

				// Stored receiver address lines take precedence over the contact. With neither,
				// the user is told, and the PDF is still produced without a receiver block.
				if(target.getReceiverAdress() != null){
					drawTextRect(target.getReceiverAdress(), rect
						.getWidth()
						- xmargin - 200, translateY(210), 200f);
				}
				else if(target.getContact() != null){
					drawTextRect2(target.getContact(), rect
							.getWidth()
							- xmargin - 200, translateY(210), 200f);
				}
				else{
					JOptionPane.showMessageDialog(DFact.getFrame(), "Ingen kontakt finns för fakturan");
				}

				drawStrings(head, xmargin, translateY(210));

				// Each column's x position is measured back from the right edge, and Netto takes
				// the last position.
				Vector<Column> cols = new Vector();

				cols.add(new Column("Text", rect.getWidth() - xmargin - 300f));

				cols.add(new Column("Antal", rect.getWidth() - xmargin - 260f,
						Column.ALIGN_CENTER));

				cols.add(new Column("a pris",
						rect.getWidth() - xmargin - 220f, Column.ALIGN_RIGHT));
				cols.add(new Column("Ex. moms",
						rect.getWidth() - xmargin - 170f, Column.ALIGN_RIGHT));

				cols.add(new Column("Moms",
						rect.getWidth() - xmargin - 120f, Column.ALIGN_RIGHT));

				cols.add(new Column("Netto", Column.ALIGN_RIGHT));

				Vector data = getContent(target.getData());

				drawGrid(getXmargin(), translateY(330), data,
						cols);
				
				String namn = VFProps.getProperty("Namn");

				String adress = VFProps.getProperty("Adress");

				String postAdress = VFProps.getProperty("PostAdress");

				String bg = VFProps.getProperty("BankGiro");

				String momsnr = VFProps.getProperty("Momsnr");

				// A missing Telefon or Email property throws at split, and save() reports that as
				// a failed save.
				String[] telefon = VFProps.getProperty("Telefon").split(",");

				String[] email = VFProps.getProperty("Email").split(",");
				
				setTextFontSize(7);
				// Prints each rate's VAT sum, followed by its ex-VAT base in parentheses when the
				// base is nonzero.
				drawString("Moms 25% " + getMM25() + "  Moms 12% " + getMM12() + "  Moms 6% " + getMM6(), xmargin, 85f);
				
				cos.drawLine(xmargin, 80f, rect.getWidth()
						- xmargin, 80);

				setTextFontSize(8);

				drawString(namn, xmargin, 60f);

				drawString(adress, xmargin, 60f - getRowBreak());

				drawString(postAdress, xmargin, 60f - getRowBreak() * 2);

				// The footer columns move right by 95, 80, 90 and 80 points from the left margin;
				// phone numbers and e-mail addresses are listed one per line under their headings.
				float x = xmargin + 95f;

				drawString("Telefon", x, 60f);

				int n = 1;
				for (String s : telefon) {
					drawString(s, x, 60f - getRowBreak() * n);
					n++;
				}

				x += 80;

				drawString("E-mail", x, 60f);

				n = 1;

				for (String s : email) {
					drawString(s, x, 60f - getRowBreak() * n);
					n++;
				}

				x += 90;

				drawString("Momsreg.nr", x, 60f);
				drawString(momsnr, x, 60f - getRowBreak());

				x += 80;

				drawString("Bankgiro", x, 60f);
				drawString(bg, x, 60f - getRowBreak());

				drawString("Innehar F-skatt", x+70, 60f);
				
			}

		};

		String outputFileName = target.getPdfPath();

		// The due date is handed to the document before the page is drawn.
		pdf.ffdatum = target.getTomDatum();

		pdf.createPage();

		pdf.save(outputFileName);

		return outputFileName;

	}

	/**
	 * For example, one row with Ex. moms 100.00 and Moms 25.00 gives "25.0 (100.0)"; the numbers
	 * use double's default formatting.
	 */
	public String getMM25(){
		return "" + mm25 + " " + (mm25_t == 0 ? "" : "(" + mm25_t + ")");
	}
	
	public String getMM12(){
		return "" + mm12 + " " + (mm12_t == 0 ? "" : "(" + mm12_t + ")");
	}
	
	public String getMM6(){
		return "" + mm6 + " "+ (mm6_t == 0 ? "" : "(" + mm6_t + ")");
	}
	
	/**
	 * Per-rate VAT sums and their ex-VAT bases; getContent resets and refills them for each PDF.
	 */
	double mm25 = 0;
	double mm12 = 0;
	double mm6 = 0;
	double mm25_t = 0;
	double mm12_t = 0;
	double mm6_t = 0;
	
	/**
	 * Copies each row into a new Vector of the same Strings, which is what the PDF grid draws, and
	 * sums Moms and Ex. moms by rate along the way.
	 */
	public Vector getContent(Vector data) {

		mm25 = 0;
		mm25_t = 0;
		mm6 = 0;
		mm6_t = 0;
		mm12 = 0;
		mm12_t = 0;
		
		Vector dat = new Vector();

		for (int r = 0; r < data.size(); r++) {
			
			Vector row = (Vector) data.get(r);
			Vector nr = new Vector();
			for (int c = 0; c < row.size(); c++) {
				
				String val = (String) row.get(c);
				nr.add(val);
								
			}
			
			// The last two rows are not summed; rows whose amounts fail to parse, or whose ratio
			// matches none of 5, 9, 17 or 18, are copied but counted under no rate.
			if(r < data.size()-2){
				try{
					String e = (String) nr.get(3);
					e = e.replace(',', '.');
					String m = (String)nr.get(4);
					m = m.replace(',', '.');
					String t = (String)nr.get(5);
					t = t.replace(',', '.');
					
					double mm = Double.parseDouble(m);
					double ee = Double.parseDouble(e);
					double tot = Double.parseDouble(t);
					
					// the ratio of total to VAT identifies the rate: 25% -> 5, 12% -> 9, 6% -> 17/18
					int rate = round(tot/mm);
					
					if(rate == 5){
						mm25 += mm;
						mm25_t+=ee;
					}
					if(rate == 9){
						mm12 += mm;
						mm12_t+=ee;
					}
					if(rate == 17 || rate == 18){
						mm6 += mm;
						mm6_t+=ee;
					}
				}catch(Exception e){}
			}
			dat.add(nr);
		}

		return dat;
	}
	
	/**
	 * Rounds half away from zero, so 4.5 gives 5, 4.4 gives 4 and -2.5 gives -3.
	 */
	public static int round(double d)
	{
	    double dAbs = Math.abs(d);
	    int i = (int) dAbs;
	    double result = dAbs - i;
	    if(result<0.5){
	        return d<0 ? -i : i;            
	    }else{
	        return d<0 ? -(i+1) : i+1;          
	    }
	}
	
}
