/*
 * Asks the user for a folder and writes a zip of the whole DFact home folder there, with the
 * current date and time in its name. On success the path is shown in a dialog and logged; an
 * IOException is shown as an error dialog instead.
 */
package com.rallero.df;

import com.rallero.df.log.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class Backup {

    public static void doBackup() {
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(new File("."));
        chooser.setDialogTitle("Välj backup destinantion");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);

        if (chooser.showOpenDialog(DFact.getFrame()) == JFileChooser.APPROVE_OPTION) {
            // The time part uses underscores between hour, minute and second, so the file name
            // holds no colons, and backups made in different seconds get different names.
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
            String d = sd.format(new Date());
            try {
                String zipFile = chooser.getSelectedFile().getAbsolutePath() + File.separatorChar + "dfactbackup_" + d + ".zip";
                ZipExample.zip(DFact.getHomeDir().getAbsolutePath(), zipFile);
                JOptionPane.showMessageDialog(DFact.getFrame(), "Backup skapad: " + zipFile, "Backup", JOptionPane.INFORMATION_MESSAGE);
                Log.getInstance().logBackup(zipFile);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(DFact.getFrame(), ex.getMessage(), "Fel", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            }
        } else {
            System.out.println("No Selection ");
        }
    }
}
