/*
 * Shows the invoice file tree beside a tab pane that holds at most one invoice. Selecting a file
 * first offers to save unsaved changes in the shown invoice. It then loads the .inv file beside
 * the selected PDF into a fresh tab. Selecting a directory clears the tabs. Both cases pass the
 * selected file to Actions.
 */
package com.rallero.df;

import com.rallero.df.tree.FileTreeNode;
import com.rallero.df.util.Utils;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;

@SuppressWarnings("serial")
public class InvoiceListPanel extends JPanel implements TreeSelectionListener {
	JTabbedPane tabs;
	FileTreePanel fileTreePanel;
	JSplitPane splitPane;
	
	public InvoiceListPanel(JTabbedPane tabs) {
		super(new BorderLayout());
		this.tabs = tabs;
		fileTreePanel = new FileTreePanel( DFact.getHomeDir(), this);
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, fileTreePanel, tabs);
		splitPane.setOneTouchExpandable(true);
		// The tree sits on the left, 210 pixels wide, and one click can snap the divider open or
		// shut.
		splitPane.setDividerLocation(210);
		splitPane.setDividerSize(12);
	    
		add("Center", splitPane);
	}
	
	
	public void invoiceSelected(TreeNode node) {
		// This class adds only InvoicePanel instances to tabs. The value is null when no tab is
		// open.
		final InvoicePanel cip = (InvoicePanel)tabs.getSelectedComponent();
		try {
			if(cip != null && cip.invoice != null && cip.invoice.hasChanged()) {
				int res = JOptionPane.showConfirmDialog(this, "Det finns ändringar i "+cip.headerPanel.nrField.getText()+".\nVill du spara ändringarna?", "Spara", JOptionPane.YES_NO_OPTION);
				if(res == JOptionPane.YES_OPTION) {
						// Saved here, on the event thread, before the newly selected file is
						// loaded below. The save selects its own node, so this one is selected again.
						cip.save();
						FileTreePanel.getInstance().selectNode(new File(node.toString()).getName());
					
				}
			}
		} catch(Exception ex) {
			JOptionPane.showMessageDialog(DFact.getFrame(), "invoiceSelected():" +ex.getMessage(), 
                    "Fel",
                    JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}
		final String file = node.toString();
		
		File f = new File(file);
		if(!f.exists()) return;
		
		// The tree shows the PDF; the invoice data lives in the matching .inv file
		String inv = file.substring(0,file.length()-".pdf".length());
		inv += ".inv";
		
		try {
			Invoice i = InvoicePanel.load(inv);
			final InvoicePanel ip = new InvoicePanel(i);
			
			
			// Removes any earlier tab, so one invoice is open at a time.
			tabs.removeAll();
			tabs.addTab(i.getFnr(), ip);
			tabs.setSelectedComponent(ip);
			// Only once the invoice is shown, so a failed load leaves the shown invoice's file.
			DFact.selectedFile = f;
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	public void loadInvoice(File file) {
		if(!file.exists()) return;
		// Unlike invoiceSelected(), this sets selectedFile before the load is tried, and it shows
		// no save prompt.
		DFact.selectedFile = file;
		
		try {
			Invoice i = Utils.loadInvoice(file);
			final InvoicePanel ip = new InvoicePanel(i);
			
			
			tabs.removeAll();
			tabs.addTab(i.getFnr(), ip);
			tabs.setSelectedComponent(ip);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		FileTreeNode node = (FileTreeNode)e.getPath().getLastPathComponent();
		File file = new File(node.toString());
		if(!file.isDirectory()) {
			invoiceSelected(node);
			Actions.getInstance((DFact) DFact.getFrame()).setSelectedTreeFile(file);
		} else {
			tabs.removeAll();
			Actions.getInstance((DFact) DFact.getFrame()).setSelectedTreeFile(file);
			// A directory holds no invoice, so the title goes back to the program's default.
			DFact.getFrame().setTitle("Acme Software - Direkt Faktura 1.0.1");
		}
	}
	
	
}
