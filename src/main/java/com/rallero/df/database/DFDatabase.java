package com.rallero.df.database;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

/**
 * Singleton that creates database files on disk; each file holds one serialized DFNode tree.
 */
public class DFDatabase {

   private static DFDatabase instance;
   
   private DFDatabase() {
      
   }
   
   /**
    * Create a new database file
    * @param name of database
    * @param home directory to create, where the database should be created
    * @return created database file, or null if the directory already exists or could not be created
    */
   public File createDomain(String name, File home) {
      
      // mkdir creates only the last directory, so the parent must already exist. A directory that
      // already exists also gives null, so a domain is never written over.
      if (!home.exists() && home.mkdir()) {
         // Create a new database with a root node
         DFNode rootNode = new DFNode("DFDBRoot",true);
      
         // Write database file to disk
         return store(rootNode, new File(home.getAbsolutePath() + File.separatorChar + name + ".dfdb"));
      } else {
         return null;
      }
   }
   
   /**
    * Java serialization writes every node reachable from node through its parent and children. Any
    * failure is printed and gives null.
    */
   protected File store(DFNode node, File physicalDatabaseFile) {
      try (ObjectOutputStream objspol = new ObjectOutputStream(new FileOutputStream(physicalDatabaseFile))) {
         objspol.writeObject(node);
         objspol.flush();
         return physicalDatabaseFile;
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }
   
   /**
    * Created on the first call and reused afterwards.
    */
   public static DFDatabase getInstance() {
      if (instance == null) {
         instance = new DFDatabase();
      }
      return instance;
   }
   
   public static void main(String argv[]) throws Exception {
      DFDatabase db = DFDatabase.getInstance();
      File home = new File(System.getProperty("user.home") + File.separatorChar + "DFDB");
      File dbFile = db.createDomain("Testdatabas", home);
      System.out.println(dbFile.getAbsolutePath());
   }

}
