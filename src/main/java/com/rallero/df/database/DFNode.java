/*
 * Builds a tree of named nodes, each able to carry a byte array, with child-to-parent links set as
 * children are added; nodes are serializable, so writing a root writes its whole subtree with it.
 * Identity rests on a random UUID fixed when the node is built, so equals and hashCode match only
 * nodes sharing that id, and a node read back from serialization keeps the id it was written with.
 */
package com.rallero.df.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

public class DFNode implements Serializable {

   public static final long serialVersionUID = 1L;
   
   // Unique id of this node
   private final String uid  = UUID.randomUUID().toString();
   
   // Name of this node
   private String name;

   // Creation time in milliseconds
   private long timestamp;
   
   // Data contained in node
   private byte[] data;
   
   // Parent
   private DFNode parent;
   
   // Children
   private ArrayList<DFNode> children;
   
   public DFNode(String name) {
      this(name, false, null);
   }
   
   public DFNode(String name, byte[] data) {
      this(name, false, data);
   }
   
   public DFNode(String name, boolean folder) {
      this(name, folder, null);
   }
   
   /**
    * Every constructor ends here, so each node starts with an empty child list, its creation time
    * in milliseconds and data that may be null.
    */
   public DFNode(String name, boolean folder, byte[] data) {
      this.name = name;
      children = new ArrayList<DFNode>();
      timestamp = System.currentTimeMillis();
      this.data = data;
   }
   
   public final byte[] getData() {
      return data;
   }
   
   public void setData(byte[] data) {
      this.data = data;
   }
   
   public int hashCode() {
      return Objects.hashCode(uid);
   }
   
   public boolean equals(Object obj) {
      if (obj == null) {
         return false;
      }
      if (!(obj instanceof DFNode)) {
         return false;
      }
      
      DFNode n = (DFNode)obj;
      // Comparing ids rather than names keeps two nodes with the same name distinct, and
      // removeNode, which finds its target through equals, drops only the node with that id.
      return n.uid.equals(this.uid);
   }
   
   public final String getName() {
      return name;   
   }
   
   public void addNode(DFNode node) {
      // Points the child back at this node before appending it, so getParent returns the node it
      // was most recently added to.
      node.setParent(this);
      children.add(node);
   }
   
   public void removeNode(DFNode node) {
      children.remove(node);
   }
   
   protected void setParent(DFNode parent) {
      this.parent = parent;
   }
   
   public final DFNode getParent() {
      return parent;
   }
   
   public final DFNode[] getChildren() {
      // Returns a new array, so changing it leaves the child list unchanged, though the nodes in
      // it are the same objects.
      return children.toArray(new DFNode[children.size()]);  
   }
   
}
