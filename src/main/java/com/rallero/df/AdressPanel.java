package com.rallero.df;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

/**
 * Recipient editor: a combo of stored names above a two-column table of field label and value.
 */
public class AdressPanel extends JPanel {

    JTextArea extra;
    JTable table;
    String[] vals = {"Namn", "Adress", "Postadress", "Telefon", "Mobil", "Epost"};
    /**
     * Each row is a two-element Vector of label and value. The table model is built on this
     * vector, so clearing or refilling it changes what the table shows.
     */
    Vector<Vector> data = new Vector();
    JComboBox<String> list;

    public AdressPanel() {
        super(new BorderLayout());

        Imbed top = new Imbed(new JLabel("Mottagare: "));
        this.list = new JComboBox(AdressMap.getInstance().getKeys());
        // Index 0 is a placeholder, not a stored name. loadData treats any name starting with "--"
        // as this placeholder.
        list.insertItemAt("-- Välj mottagare --", 0);
        list.setSelectedIndex(0);
        list.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    loadData((String) list.getSelectedItem());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        top.add(list);
        add("North", top);

        JButton saveBtn = new JButton("Spara");
        saveBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        JButton closeBtn = new JButton("Stäng");
        closeBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ((JDialog) AdressPanel.this.getParent().getParent().getParent().getParent()).dispose();
            }
        });
        Imbed i = new Imbed(saveBtn, new FlowLayout(FlowLayout.RIGHT));
        i.add(closeBtn);

        JButton remBtn = new JButton("Ta bort");
        remBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The removal changes only the in-memory map. adress.dat is rewritten only by a
                // later save, which stores the remaining records and none for the placeholder.
                AdressMap.getInstance().map.remove(list.getSelectedItem());
                ((DefaultComboBoxModel) list.getModel()).removeAllElements();
                Set<String> keys = AdressMap.getInstance().map.keySet();
                for (String key : keys) {
                    ((DefaultComboBoxModel) list.getModel()).addElement(key);
                }
                // The combo is rebuilt from the map keys, so the placeholder has to be put back at
                // index 0 each time.
                list.insertItemAt("-- Välj mottagare --", 0);
                list.setSelectedIndex(0);
            }
        });
        i.add(remBtn);
        add("South", i);

        Vector cols = new Vector();
        cols.add("");
        cols.add("");
        // Must run before the model is created, because the model takes the rows it starts with
        // from data.
        setData();
        table = new JTable(new DefaultTableModel(data, cols) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // The labels of the first three rows (Namn, Adress, Postadress) are fixed. "Namn"
                // must stay as the label, since AdressMap keys records by it. The later labels and
                // all values can be edited.
                if (row < 3 && column == 0) {
                    return false;
                }
                return true;
            }
        });
        table.setFont(new Font("Verdana", Font.PLAIN, 14));
        table.getColumnModel().getColumn(0).setMinWidth(100);
        table.getColumnModel().getColumn(0).setMaxWidth(100);
        table.setRowHeight(20);
        add("Center", new JScrollPane(table));
    }

    /**
     * Commits a cell still being edited, then builds one record from the table rows in order, with
     * label as key and value as value. If two rows share a label, the later row wins. Any stored
     * record with the same Namn is replaced; the placeholder leaves no Namn row and adds no record.
     * Then the file is written and the file tree, where the main window has one, reloaded.
     */
    private void save() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        LinkedHashMap<String, String> map = new LinkedHashMap();

        for (Vector<String> r : this.data) {
            map.put(r.get(0), r.get(1));
        }
        if (map.get("Namn") != null) {
            AdressMap.getInstance().put(map, true);
        }
        AdressMap.getInstance().save();

        if (FileTreePanel.getInstance() != null) {
            FileTreePanel.getInstance().reload();
        }
    }

    /**
     * Drops a pending cell edit, then refills the table with the fields of the named record and
     * tells the table. For the placeholder, val is null, so the caught NullPointerException leaves
     * the table empty. A null name, as the emptied combo gives while Ta bort rebuilds it, changes
     * nothing.
     */
    private void loadData(String namn) {
        HashMap<String, String> val = AdressMap.getInstance().map.get(namn);
        if (val != null || namn != null && namn.startsWith("--")) {
            if (table.isEditing()) {
                table.getCellEditor().cancelCellEditing();
            }
            data.clear();
            try {
                for (String s : val.keySet()) {
                    Vector<String> v = new Vector();
                    v.add(namn.startsWith("--") ? "" : s);
                    v.add(val.get(s));
                    data.add(v);
                }
            } catch (NullPointerException e) {
            }
        }
        ((DefaultTableModel) table.getModel()).fireTableDataChanged();
    }

    private void setData() {
        this.data.clear();
        for (String s : vals) {
            Vector<String> v = new Vector();
            v.add(s);
            v.add("");
            data.add(v);
        }
    }

    /**
     * The dialog is modal, so this call blocks until the dialog is closed.
     */
    public static void showDialog(JFrame parent) {
        JDialog d = new JDialog(parent, true);
        d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        d.setTitle("Sök");
        d.setLayout(new BorderLayout());
        d.add("Center", new AdressPanel());
        d.setSize(800, 400);
        d.setLocationRelativeTo(parent);
        d.setVisible(true);
    }

    public static void main(String argv[]) throws Exception {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        AdressPanel.showDialog(null);
    }
}
