package com.rallero.df.util;

import com.rallero.df.DFact;
import com.rallero.df.Invoice;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Static helpers shared by the panels: invoice files, the system's file handler and small checks.
 */
public class Utils {

    /**
     * Reads an Invoice as InvoicePanel.save writes it, with an ObjectOutputStream.
     */
    public static Invoice loadInvoice(File file) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
        try {
            return (Invoice) in.readObject();
        } finally {
            in.close();
        }
    }

    public static Invoice loadInvoice(String file) throws IOException, ClassNotFoundException {
        return loadInvoice(new File(file));
    }

    /**
     * Opens a file, folder or URL with the system's handler, as Contacts.exportMail does. A
     * failure is shown.
     */
    public static void exec(String target) {
        try {
            Runtime.getRuntime().exec(new String[]{"rundll32", "url.dll,FileProtocolHandler", target});
        } catch (IOException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(DFact.getFrame(), "Kunde inte öppna " + target + ": " + ex.getMessage(), "Fel", JOptionPane.ERROR_MESSAGE);
        }
    }

    public static void exec(File file) {
        exec(file.getAbsolutePath());
    }

    public static void openDefaultWebBrowser(String url) {
        exec(url);
    }

    /**
     * Replaces the target if it exists.
     */
    public static void copyFile(File from, File to) throws IOException {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Returns the chosen file, or null when the dialog is cancelled.
     */
    public static File showOpenFileDialog(Component parent, File dir) {
        JFileChooser fc = new JFileChooser(dir);
        if (fc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            return fc.getSelectedFile();
        }
        return null;
    }

    /**
     * Surrounding spaces are allowed, so "a@b.se; c@d.se" split on ';' passes.
     */
    public static boolean validateEmail(String email) {
        return email != null && email.trim().matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }
}
