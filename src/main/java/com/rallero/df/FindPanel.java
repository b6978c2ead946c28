/*
 * Runs a search dialog over every ".inv" file under DFact.getHomeDir(). Hits are shown in a table
 * of a fixed number of rows, and the column totals go in the row after the last hit. findFiles
 * fills three row-aligned collections together: the table rows, foundFiles (the PDF beside each
 * invoice) and invoices (passed to the report button). The n counter holds their shared next
 * index. The search button calls clear and then doSearch, which resets the counters and totals.
 * Double-clicking a filled row opens its PDF through Utils.exec.
 */
package com.rallero.df;

import com.rallero.df.pdf.RapportMaker;
import com.rallero.df.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.jdatepicker.impl.JDatePanelImpl;
import org.jdatepicker.impl.JDatePickerImpl;
import org.jdatepicker.impl.UtilDateModel;

@SuppressWarnings({"rawtypes", "unchecked"})
public class FindPanel extends JPanel {

	public static final long serialVersionUID = 1L;

	// Index i holds the PDF of table row i, so it must stay in step with n.
	Vector<File> foundFiles = new Vector<>();
	// Next free table row; after a search it is the hit count and the row that receives the
	// totals.
	int n = 0;
	double sTot = 0;
	double eTot = 0;
	double mTot = 0;
	// Makes the hit-limit message appear at most once per search.
	boolean showMax = true;

	ArrayList<Invoice> invoices = new ArrayList<>();

    JTextField seekField;
    JButton seekBtn;
    JTable table;
    Vector data;
    Vector columns;
    JComboBox<String> filterBox;
    JCheckBox fromBox, toBox;

    // Fixed row count: the table is created with exactly this many rows and never grows.
    int tsize = 100;
    JButton rapportBtn;
    JDatePanelImpl fromDatePanel, toDatePanel;

    public FindPanel() {
		super(new BorderLayout());

		String[] vals = new String[]{"Mottagare", "Fakt. datum", "Förf. datum", "Text"};
		filterBox = new JComboBox<>(vals);
		filterBox.setFont(new Font("Verdana", Font.PLAIN, 14));

		setFont(new Font("Verdana", Font.PLAIN, 14));

		this.seekField = new JTextField(20);
		JPanel top = new Imbed(seekField);
		seekBtn = new JButton("Sök");

		seekField.setFont(new Font("Verdana", Font.PLAIN, 14));
		seekBtn.setFont(new Font("Verdana", Font.PLAIN, 14));

		top.add(seekBtn);
		addDatePickers(top);
		
		rapportBtn = new JButton("Skapa rapport");
		rapportBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					RapportMaker rm = new RapportMaker();
					File f = rm.createRapport(getFoundInvoices());
					rm.show(f);
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(FindPanel.this, "Kunde inte skapa rapport", "Fel", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		top.add(rapportBtn);
		
		add(BorderLayout.NORTH, top);

		// Each of the tsize rows is pre-filled with seven empty strings so that setValueAt can
		// write into any row below tsize.
		this.data = new Vector();
		for (int i = 0; i < tsize; i++) {
		    Vector r = new Vector();
		    r.add("");
		    r.add("");
		    r.add("");
		    r.add("");
		    r.add("");
		    r.add("");
		    r.add("");
		    data.add(r);
		}

		this.columns = new Vector();
		columns.add("Faktura");
		columns.add("Fakt. datum");
		columns.add("Mottagare");
		columns.add("Text");
		columns.add("Ex. moms");
		columns.add("Moms");
		columns.add("Totalt");

		this.table = new JTable(new FindTableModel(data, columns));
		table.setFont(new Font("Verdana", Font.PLAIN, 14));
		table.setRowHeight(20);
		table.getTableHeader().setFont(new Font("Verdana", Font.PLAIN, 14));
		table.getTableHeader().setOpaque(false);
		table.getTableHeader().setBackground(Color.LIGHT_GRAY);

		// Every column except column 3 (Text) has a width cap, so the text column takes the
		// remaining width.
		table.getColumnModel().getColumn(0).setMaxWidth(100);
		table.getColumnModel().getColumn(1).setMaxWidth(110);
		table.getColumnModel().getColumn(1).setMinWidth(110);
		table.getColumnModel().getColumn(2).setMaxWidth(220);
		table.getColumnModel().getColumn(2).setMinWidth(220);
		table.getColumnModel().getColumn(4).setMaxWidth(110);
		table.getColumnModel().getColumn(4).setMinWidth(110);
		table.getColumnModel().getColumn(5).setMaxWidth(110);
		table.getColumnModel().getColumn(5).setMinWidth(110);
		table.getColumnModel().getColumn(6).setMaxWidth(110);
		table.getColumnModel().getColumn(6).setMinWidth(110);
		
		add(BorderLayout.CENTER, new JScrollPane(table));		
		DefaultTableCellRenderer rightRenderer = new VFCellRenderer();
		rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		table.getColumnModel().getColumn(4).setCellRenderer(rightRenderer);
		table.getColumnModel().getColumn(5).setCellRenderer(rightRenderer);
		table.getColumnModel().getColumn(6).setCellRenderer(rightRenderer);
		table.setSelectionBackground(new Color(200,200,200));
		table.setSelectionForeground(Color.BLACK);

		table.addMouseListener(new MouseAdapter() {
		    @Override
		    public void mousePressed(MouseEvent me) {
		        JTable table =(JTable) me.getSource();
		        Point p = me.getPoint();
		        int row = table.rowAtPoint(p);
		        // Double-click opens that row's PDF; single clicks only select.
		        if (me.getClickCount() == 2) {
			        showPDF(row);
		        }
		    }
		});
		// seek-----------------------------------------------
		seekBtn.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
			// Blanks the previous hits before the new search writes its rows.
			clear();
			table.repaint();
			doSearch();
		    }
		});
		
		seekField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				super.keyPressed(e);
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					seekBtn.doClick();
			}
		});


		JButton closeBtn = new JButton("Stäng");
		closeBtn.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
			((JDialog) getParent().getParent().getParent().getParent()).dispose();
		    }
		});
		add(BorderLayout.SOUTH, new Imbed(closeBtn,new FlowLayout(FlowLayout.RIGHT)));
    }

    // Resets only the row counter and cell contents; foundFiles, invoices and the totals are reset
    // in doSearch.
    public void clear() {
		n = 0;
		for (int i = 0; i < tsize; i++) {
		    Vector r = (Vector) data.get(i);
		    r.clear();
		    r.add("");
		    r.add("");
		    r.add("");
		    r.add("");
		    r.add("");
		    r.add("");
		    r.add("");
		}
    }

    void showPDF(int row) {
        String val = (String) table.getValueAt(row, 0);
        // An empty invoice-number cell marks a row without a hit, so there is no PDF to open.
        if (val.length() < 1) {
            return;
        }

        File file = foundFiles.get(row);
		Utils.exec(file);
    }

    void addDatePickers(JPanel panel) {
    	Calendar cal = new GregorianCalendar();
        // Model for the components.
    	
		final UtilDateModel fromModel = new UtilDateModel();
        // Both pickers start on today's date but stay disabled. match reads a bound only while its
        // checkbox is ticked.
        fromModel.setSelected(true);

		final UtilDateModel toModel = new UtilDateModel();
        toModel.setSelected(true);

        Properties p = new Properties();
        p.put("text.today", "Today");
        p.put("text.month", "Month");
        p.put("text.year", "Year");

        // Create the datepicker.
        fromDatePanel = new JDatePanelImpl(fromModel, p);
        final JDatePickerImpl fromDatePicker = new JDatePickerImpl(fromDatePanel, new DateLabelFormatter());
        fromDatePanel.getModel().setDate(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
        
        toDatePanel = new JDatePanelImpl(toModel, p);
        final JDatePickerImpl toDatePicker = new JDatePickerImpl(toDatePanel, new DateLabelFormatter());
        toDatePanel.getModel().setDate(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
        
        setDateEnabled(toDatePicker, false);
        setDateEnabled(fromDatePicker, false);

        fromBox = new JCheckBox("Från", false);
        fromBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	setDateEnabled(fromDatePicker, fromBox.isSelected());
            }
        });
        
        JPanel im = new Imbed(fromBox);
        im.add(fromDatePicker);

        toBox = new JCheckBox("Till", false);
        toBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	setDateEnabled(toDatePicker, toBox.isSelected());
            }
        });
        
        im.add(toBox);
        im.add(toDatePicker);
        panel.add(im);

    }

    // Enables or disables each direct child of the picker, which turns it on or off as a whole.
    void setDateEnabled(Container cont, boolean b) {
    	for (Component c : cont.getComponents()) {
    		c.setEnabled(b);
    	}
    }

    // The totals are written into row n, just below the hits. For example, three hits fill rows 0
    // to 2 and put the sums in row 3.
    public void doSearch() {
		n = 0;
		sTot = 0;
		eTot = 0;
		mTot = 0;
		showMax = true;
		foundFiles.clear();
		invoices.clear();
		findFiles(DFact.getHomeDir());
		table.setValueAt(sTot, n, 6);
		table.setValueAt(mTot, n, 5);
		table.setValueAt(eTot, n, 4);
    }
    
    public List<Invoice> getFoundInvoices() {
    	return invoices;
    }

    public void findFiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
		    if (f.isDirectory()) {
			findFiles(f);
		    } else {
			if (f.getAbsolutePath().toLowerCase().endsWith(".inv")) {
			    Invoice i = loadFile(f);
			    if (i != null) {
			    	if (!i.isMakulerad()) {
			    		if (match(i)) {
			    			// Keeps one row free for the totals: with tsize 100, hits fill rows 0
			    			// to 98 and row 99 holds the sums. The return ends only this
			    			// directory's loop. Callers further up keep scanning, but each later
			    			// hit fails the same check without showing the message again.
			    			if (n + 2 > tsize) {
			    				if (showMax) {
			    					JOptionPane.showMessageDialog(this, "Max antal träffar uppnåtts (" + tsize
			    							+ "). Begränsa din sökning.");
			    					showMax = false;
			    				}
			    				return;
			    			}
			    			invoices.add(i);
			    			table.setValueAt(i.getFnr(), n, 0);
			    			table.setValueAt(i.getDatum(), n, 1);
			    			// The receiver column shows getReceiverName when an address map
			    			// exists, otherwise the contact's name.
			    			if (i.getReceiverAdress() != null) {
			    				table.setValueAt(i.getReceiverName(), n, 2);
			    			} else {
			    				table.setValueAt(i.getContact().getNamn(), n, 2);
			    			}
			    			table.setValueAt(i.getText(), n, 3);
			    			table.setValueAt(i.getExMomsAmount(), n, 4);
			    			eTot += i.getExMomsAmount();
			    			mTot += i.getMomsAmount();
			    			table.setValueAt(i.getMomsAmount(), n, 5);
			    			table.setValueAt(i.getTotalAmount(), n, 6);
			    			sTot += i.getTotalAmount();
			    			// The PDF is expected in the same folder as the .inv file, named after
			    			// the invoice number.
			    			foundFiles.add(new File(dir.getAbsolutePath() + File.separatorChar + i.getFnr() + ".pdf"));
			    			n++;
			    		}
			    	}
			    }

			}
		    }
		}
    }

    // Case-insensitive substring match against the invoice number, receiver address values,
    // contact name and text. An empty search matches everything. The bounds are compared by day,
    // without the pickers' time of day, so a date equal to a bound is kept.
    boolean match(Invoice i) {
		Date datum = Invoice.toDate(i.getDatum());
		String search = seekField.getText().trim();
		String fnr = i.getFnr();
		// b starts from the invoice-number test, and each later field can only turn it true.
		boolean b = fnr.toLowerCase().indexOf(search.toLowerCase()) > - 1;
		// mottagare1 -------------------------------------
		if (i.getReceiverAdress() != null) {
			String[] mott = mapToArray(i.getReceiverAdress());
		    for (String s : mott) {
			if (s.trim().length() > 0) {
			    if (s.trim().toLowerCase().indexOf(search.toLowerCase()) > -1) {
				b = true;
			    }
			}
		    }
		}

		// mottagare2 -------------------------------------
		if (i.getContact() != null) {
			String s = i.getContact().getNamn();
			if (s.trim().length() > 0) {
				if (s.trim().toLowerCase().indexOf(search.toLowerCase()) > -1) {
					b = true;
				}
			}
		}

		// text ------------------------------------
		if (i.getText().toLowerCase().indexOf(search.toLowerCase()) > -1) {
			b = true;
		}
		// if empty search
		if (search.length() == 0) {
		    b = true;
		}

		// The date bounds are checked only for invoices that already matched the text, and each
		// ticked bound can turn the result false.
		if (b) {
			// check dates
			if (fromBox.isSelected()) {
				// "%tF" renders the picker value as year-month-day, which is parsed back so that
				// the bound has no time of day.
				if (Invoice.toDate(String.format("%tF", fromDatePanel.getModel().getValue())).after(datum)) {
					b = false;
				}
			}
			if (toBox.isSelected()) {
				if (Invoice.toDate(String.format("%tF", toDatePanel.getModel().getValue())).before(datum)) {
					b = false;
				}
			}

		}
		return b;
    }

    // Returns the map's values in keySet iteration order; match only checks whether any value
    // contains the search text.
    private String[] mapToArray(Map<String, String> map) {
		String[] lines = new String[map.size()];
		Set<String> keys = map.keySet();
		int n = 0;
		for (String s : keys) {
		    lines[n++] = map.get(s);
		}
		return lines;
    }

    // Any exception while loading is printed and null is returned, and findFiles skips null
    // results.
    public Invoice loadFile(File file) {

		Invoice i = null;
		try {
			i = Utils.loadInvoice(file);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return i;
    }

    // The dialog is modal, so setVisible blocks the caller until the dialog is closed or disposed.
    public static void showDialog(JFrame parent) {
		JDialog d = new JDialog(parent, true);
		d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		d.setTitle("Sök");
		d.setLayout(new BorderLayout());
		d.add(BorderLayout.CENTER, new FindPanel());
		d.setSize(1200, 600);
		d.setLocationRelativeTo(parent);
		d.setVisible(true);
    }

    public static void main(String[] argv) throws Exception {
		showDialog(null);
    }

}
