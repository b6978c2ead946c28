/*
 * Appends timestamped lines for invoice actions, backups and sent mail to df.log in the
 * application's home directory, Base64-encoding each line, and reads the file back decoded. One
 * lazily created instance holds the file path and date format. The log, logBackup and logMailSent
 * methods build a label with details and hand it to write, which reopens the file in append mode
 * for every line. getLog and getLogAsString both decode line by line, the first into a temporary
 * file and the second into a string.
 */
package com.rallero.df.log;

import com.rallero.df.DFact;
import com.rallero.df.Invoice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

import org.bouncycastle.util.encoders.Base64;

/**
 * Simple logging
 *
 */
public class Log {

   public final static int LOG_NEW = 0;
   public final static int LOG_UPDATE = 1;
   public final static int LOG_MAKULERA = 2;
   public final static int LOG_BACKUP = 3;

   private static Log instance;
   private File logFile;
   private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   
   private Log() {
      logFile = new File(DFact.getHomeDir().getAbsolutePath() + File.separatorChar + "df.log");
   }
   
   /**
    * Log action
    * @param mode
    * @param i
    */
   public void log (int mode , Invoice i) {      
      // Only the first three modes produce a line; LOG_BACKUP or any other value writes nothing,
      // since backups are logged through logBackup.
      switch (mode) {
      case LOG_NEW:
         write("SKAPAD: " + i.getFnr() + " " + i.getFilePath());
         break;
      case LOG_UPDATE:
         write("ÄNDRAD:" + i.getFnr() + " " + i.getFilePath());
         break;
      case LOG_MAKULERA:
         write("MAKULERAD:" + i.getFnr() + " " + i.getFilePath());
         break;
      }
   }
   
   /**
    * Log backup
    * @param file
    */
   public void logBackup(String file) {
      write("BACKUP:" + file);
   }
   
   /**
    * Log mail sent
    * @param recipient
    * @param attach
    */
   public void logMailSent(String recipient, String attach) {
      write("E-POST SKICKAT:" + recipient + " Bifogad fil:" + attach);
   }
   
   /**
    * Write to log
    * @param line
    */
   public void write(String line) {
      try {
         // The true flag appends, so earlier entries are kept across calls and runs.
         FileWriter fr = new FileWriter(logFile,true);
         // The formatted time is followed directly by the bracketed text, with no separator
         // between them.
         String logString = df.format(new Date()) + "[" + line + "]";
         // Base64 output has no line breaks, so each entry stays on one line, which is what lets
         // the readers decode the file one line at a time.
         fr.write(new String(Base64.encode(logString.getBytes())));
         fr.write("\n");
         fr.close();
      } catch (Exception ex) {
         // A failed write is reported in a modal error dialog over the main frame and is not
         // passed on to the caller.
         JOptionPane.showMessageDialog(DFact.getFrame(), "Kan inte skriva till logfil:" + ex.getMessage(), "Fel", JOptionPane.ERROR_MESSAGE);
         ex.printStackTrace();
      }
   }
   
   /**
    * Get the decoded log as a temporary file
    * @return temporary file with the log, or null on failure
    */
   public File getLog() {
      StringBuilder sb = new StringBuilder();
      File f = null;
      try {
         BufferedReader in = new BufferedReader( new InputStreamReader(new FileInputStream(logFile)));
         String line = null;
         while((line = in.readLine()) != null) {
            sb.append(new String(Base64.decode(line)) + "\n");
         }
         in.close();
         // If reading fails before this point, f stays null and null is returned; the temporary
         // file is removed when the JVM exits.
         f = File.createTempFile("dflog", ".txt");
         f.deleteOnExit();
         FileOutputStream fos = new FileOutputStream(f);
         fos.write(sb.toString().getBytes());
         fos.flush();
         fos.close();
      } catch(IOException ex) {
         ex.printStackTrace();
      }
      return f;
   }
   
   /**
    * Get log as readable string
    * @return log as a string
    */
   public String getLogAsString() {
      StringBuilder sb = new StringBuilder();
      try {
         BufferedReader in = new BufferedReader( new InputStreamReader(new FileInputStream(logFile)));
         String line = null;
         while((line = in.readLine()) != null) {
            sb.append(new String(Base64.decode(line)) + "\n");
         }
         in.close();
      } catch(IOException ex) {
         ex.printStackTrace();
      }
      // After an IOException, the text decoded so far is returned, or an empty string if the file
      // could not be opened.
      return sb.toString();
   }

   /**
    * Created on first call, and that is when the log path is taken from the home directory.
    */
   public static Log getInstance() {
      if (instance == null) {
         instance = new Log();
      }
      return instance;
   }
   
}
