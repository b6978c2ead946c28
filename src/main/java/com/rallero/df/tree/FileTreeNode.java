package com.rallero.df.tree;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import javax.swing.tree.TreeNode;

/**
 * A file or folder in the tree. The hidden root holds the given roots and has no file. A folder's
 * children are read again from disk when the folder has changed since they were read, so a reload
 * of the model shows files saved since. Nodes of the same file are equal, so tree paths built
 * before a reload still match.
 */
public class FileTreeNode implements TreeNode {

    public File file;
    private File[] roots;
    private FileTreeNode parent;
    private List<FileTreeNode> children;
    private long listed;

    public FileTreeNode(File[] roots) {
        this.roots = roots;
    }

    private FileTreeNode(File file, FileTreeNode parent) {
        this.file = file;
        this.parent = parent;
    }

    private List<FileTreeNode> list() {
        long modified = file == null ? 0 : file.lastModified();
        if (children == null || modified != listed) {
            File[] files = file == null ? roots : file.listFiles();
            children = new ArrayList<>();
            if (files != null) {
                files = files.clone();
                Arrays.sort(files);
                for (File f : files) {
                    children.add(new FileTreeNode(f, this));
                }
            }
            listed = modified;
        }
        return children;
    }

    @Override
    public TreeNode getChildAt(int childIndex) {
        return list().get(childIndex);
    }

    @Override
    public int getChildCount() {
        return list().size();
    }

    @Override
    public TreeNode getParent() {
        return parent;
    }

    @Override
    public int getIndex(TreeNode node) {
        return list().indexOf(node);
    }

    @Override
    public boolean getAllowsChildren() {
        return file == null || file.isDirectory();
    }

    @Override
    public boolean isLeaf() {
        return !getAllowsChildren();
    }

    @Override
    public Enumeration<FileTreeNode> children() {
        return Collections.enumeration(list());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FileTreeNode && Objects.equals(file, ((FileTreeNode) obj).file);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(file);
    }

    /**
     * The absolute path, which InvoiceListPanel uses as the file to open.
     */
    @Override
    public String toString() {
        return file == null ? "" : file.getAbsolutePath();
    }
}
