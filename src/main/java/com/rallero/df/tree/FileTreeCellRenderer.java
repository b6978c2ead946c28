/*
 * Renders each tree node the default way, then shows just the file's name.
 */
package com.rallero.df.tree;

import java.awt.Component;
import java.io.File;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a node's file name rather than its full path.
 */
@SuppressWarnings("serial")
public class FileTreeCellRenderer extends DefaultTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Values must be FileTreeNodes; the cast throws otherwise.
        File file = ((FileTreeNode) value).file;
        // A node without a file, such as the hidden root, keeps the default text.
        if (file != null) {
            setText(file.getName());
        }
        return this;
    }
}
