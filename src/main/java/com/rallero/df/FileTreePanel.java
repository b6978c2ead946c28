/*
 * Shows a single root directory as a JTree and lets the user total the invoice files under a
 * chosen folder. The constructor builds the tree, the "Summa" button and a right-click menu hook.
 * It then calls reload, which uses expandCurrent to open the folder for DFact.currentYearDir and
 * DFact.currentMonth. The constructor stores the last-built panel in a static instance, which the
 * button handler and selectNode read through getInstance. sumAll walks the file system
 * recursively, once for each amount kind, and find walks the tree nodes.
 */
package com.rallero.df;

import com.rallero.df.tree.FileTreeCellRenderer;
import com.rallero.df.tree.FileTreeNode;
import com.rallero.df.util.Utils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

@SuppressWarnings("serial")
public class FileTreePanel extends JPanel {

    protected static FileSystemView fsv = FileSystemView.getFileSystemView();
    /**
     * Set at the end of the constructor, so getInstance returns null until one panel has been
     * built, and afterwards returns the most recent one.
     */
    private static FileTreePanel instance;
    public JTree tree;
    private FileTreeNode rootTreeNode;
    private File[] roots;


    public static FileTreePanel getInstance() {
        return instance;
    }

    /**
     * The tree model's root is a FileTreeNode built from a one-element array holding root, and it
     * is hidden. The listener receives selection changes, and only one node can be selected at a
     * time.
     */
    public FileTreePanel(File root, TreeSelectionListener listener) {
        super();
        setLayout(new BorderLayout());

        this.roots = new File[]{root};
        rootTreeNode = new FileTreeNode(roots);
        tree = new JTree(rootTreeNode);
        tree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION
        );
        tree.setCellRenderer(new FileTreeCellRenderer());
        tree.setRootVisible(false);
        tree.addTreeSelectionListener(listener);
        JScrollPane jsp = new JScrollPane(tree);
        jsp.setBorder(new EmptyBorder(0,0,0,0));
        add(jsp, BorderLayout.CENTER);
        reload();
        
        JButton addSumBtn = new JButton("Summa");
        addSumBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				File f = new File(System.getProperty("user.home")+File.separatorChar+"DFact");
				try {
					// With no selection, getSelectionPath returns null and the
					// NullPointerException sends the sum to the panel's root directory.
					TreePath tp = FileTreePanel.getInstance().tree.getSelectionPath();
					f = ((FileTreeNode)tp.getLastPathComponent()).file;
					// A selected file is replaced by its parent folder, so the sum always covers a
					// whole directory.
					if (f.isDirectory() == false) {
						f = f.getParentFile();
					}
				} catch (NullPointerException ex) {
					f = root;
				}
				// Each call walks the whole subtree separately, one per mode. For example,
				// invoices of 100 and 50 total give tot 150.
				double tot = sumAll(f,0,0);
				double mm = sumAll(f,0,1);
				double netto = sumAll(f,0,2);
				String msg = "Totalt: "+String.format("%.2f",tot)+"\nMoms: "+String.format("%.2f",mm)+"\nNetto: "+String.format("%.2f",netto);
				JOptionPane.showMessageDialog(DFact.getFrame(), msg, "Summering", JOptionPane.INFORMATION_MESSAGE);
			}
		});
        add(BorderLayout.SOUTH, addSumBtn);
        
        instance = this;

        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mousePressed(e);
                // The context menu opens only on the right button, and only while
                // DFact.selectedFile is non-null.
                if (e.getButton() == MouseEvent.BUTTON3 && DFact.selectedFile != null) {
                    Actions.getInstance((DFact) DFact.getFrame()).getTreeMenu().show(tree, e.getX(), e.getY());
                }
            }
        });

    }
    
    /**
     * After the model reload, the month folders under the current-year node are collected. The
     * path to the first one is expanded, so at least one must match or get(0) throws
     * IndexOutOfBoundsException.
     */
    public void reload() {
    	((DefaultTreeModel)tree.getModel()).reload();
    	ArrayList<FileTreeNode> nodes = new ArrayList<>();
    	expandCurrent((FileTreeNode)rootTreeNode.getChildAt(0), nodes);
    	tree.expandPath(getPath(nodes.get(0)));
    }

    /**
     * Selects the first leaf whose file name equals name. If nothing matches, tp.get(0) throws
     * IndexOutOfBoundsException.
     */
    public void selectNode(String name) {
        ArrayList<FileTreeNode> tp = new ArrayList<>();
        FileTreePanel.getInstance().find(null, tp, name);
        FileTreePanel.getInstance().tree.setSelectionPath(getPath(tp.get(0)));
    }
    
    /**
     * Walks up the parents and inserts each at the front. For node C under B under A, this gives
     * the path [A, B, C]; a null node gives null.
     */
    public static TreePath getPath(TreeNode treeNode) {
        List<Object> nodes = new ArrayList<>();
        if (treeNode != null) {
            nodes.add(treeNode);
            treeNode = treeNode.getParent();
            while (treeNode != null) {
                nodes.add(0, treeNode);
                treeNode = treeNode.getParent();
            }
        }

        return nodes.isEmpty() ? null : new TreePath(nodes.toArray());
    }
    
    public void expandCurrent(FileTreeNode node, ArrayList<FileTreeNode> list) {
        if (node == null) node = rootTreeNode;
        for (int i = 0; i < node.getChildCount(); i++) {
        	FileTreeNode n = (FileTreeNode)node.getChildAt(i);
        	// Only a child whose absolute path equals DFact.currentYearDir is searched. Any
        	// subdirectory name that is not an integer makes parseInt throw NumberFormatException.
        	if (n.file.getAbsolutePath().equals(DFact.currentYearDir.getAbsolutePath())) {
        		for (int j=0;j<n.getChildCount();j++) {
        			FileTreeNode nn = (FileTreeNode)n.getChildAt(j);
        			if (nn.file.isDirectory())
        				if (Integer.parseInt(nn.file.getName())==DFact.currentMonth)
        					list.add(nn);
        		}
        	}
        }
    }
    
    /**
     * Depth-first: each directory node is searched recursively. Each file node whose name equals
     * find is appended, provided its parent node has a non-null file.
     */
    public void find(FileTreeNode node, ArrayList<FileTreeNode> list, String find) {
        if (node == null) node = rootTreeNode;
        for (int i = 0; i < node.getChildCount(); i++) {
        	FileTreeNode n = (FileTreeNode)node.getChildAt(i);
            if (n.file.isDirectory()) {
            	find(n, list, find);
            } else {
            	if (n.file.getName().equals(find)) {
            		if (node.file != null)
            			list.add(n);
            	}
            }
        }
    }
    
    /**
     * sum is an accumulator threaded through the recursion, and the result is sum plus the chosen
     * amount of each .inv file found. Mode 0 adds totals, 1 adds Moms and 2 adds amounts excluding
     * Moms; other modes add nothing. Invoices for which isMakulerad is true are skipped, and files
     * that fail to load are printed and skipped.
     */
    public double sumAll(File path, double sum, int mode) {
    	double add = sum;
    	File[] files = path.listFiles();
    	for (File f : files) {
    		if (f.isDirectory()) {
    			add = sumAll(new File(f.getAbsolutePath()), add, mode);
    		} else {
    			if (f.getName().toLowerCase().endsWith(".inv")) {
					try {
						Invoice inv = Utils.loadInvoice(f);
						if (!inv.isMakulerad()) {
	    					switch (mode) {
		    					case 0: add+=inv.getTotalAmount(); break;
		    					case 1: add+=inv.getMomsAmount(); break;
		    					case 2: add+=inv.getExMomsAmount(); break;
	    					}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
    			}
    		}
    	}
    	return add;
    }


}
