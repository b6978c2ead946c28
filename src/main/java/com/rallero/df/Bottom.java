/*
 * Button bar under an invoice panel, with a footer panel above it. View, print and mail follow one
 * pattern: they take DFact.selectedFile, and when it is null or gone they ask whether to save,
 * call the panel's save and use the path it returns. A No or a closed dialog stops the action.
 * Print and mail go on only when that path ends in .pdf, then print the file or open a mail dialog
 * for the panel's contact. Save only calls the panel's save.
 */
package com.rallero.df;

import com.rallero.df.mail.MailDialog;
import com.rallero.df.pdf.PDFFactory;
import com.rallero.df.util.Utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class Bottom extends JPanel {

    /**
     * Invoice panel whose header number, contact and save method the buttons use.
     */
    InvoicePanel iPanel;

    public Bottom(InvoicePanel panel) {
        super(new BorderLayout());
        this.iPanel = panel;
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        JButton viewBtn = new JButton("Visa som PDF");
        viewBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    File file = DFact.selectedFile;
                    if (file == null || !file.exists()) {
                        // The question names the invoice by the number in the header field.
                        int res = showMessageDialog("Fakturan är inte sparad som PDF.\nVill du spara faktura " + iPanel.headerPanel.nrField.getText() + " som PDF nu?");
                        // No, or closing the dialog, cancels the action.
                        if (res != JOptionPane.YES_OPTION) {
                            return;
                        }
                        // save returns the path of the file it wrote, which takes the place of the
                        // missing file.
                        file = new File(iPanel.save());
                    }
                    Utils.exec(file);
                } catch (Exception ex) {
                    // Errors from saving or opening are only printed as a stack trace.
                    ex.printStackTrace();
                }
            }
        });
        btnPanel.add(viewBtn);

        JButton printBtn = new JButton("Skriv ut...");
        printBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    File file = DFact.selectedFile;
                    if (file == null || !file.exists()) {
                        int res = showMessageDialog("Fakturan är inte sparad.\nVill du spara faktura " + iPanel.headerPanel.nrField.getText() + " nu?");
                        if (res != JOptionPane.YES_OPTION) {
                            return;
                        }
                        file = new File(iPanel.save());
                    }
                    // Only a path ending in .pdf is sent to the printer; for any other path the
                    // click does nothing more.
                    if (file.toString().endsWith(".pdf")) {
                        PDFFactory.printPage(file.getAbsolutePath());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        btnPanel.add(printBtn);

        JButton mailBtn = new JButton("Skicka mail...");
        mailBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    File file = DFact.selectedFile;
                    if (file == null || !file.exists()) {
                        int res = showMessageDialog("Fakturan är inte sparad.\nVill du spara faktura " + iPanel.headerPanel.nrField.getText() + " nu?");
                        if (res != JOptionPane.YES_OPTION) {
                            return;
                        }
                        file = new File(iPanel.save());
                    }
                    // The mail dialog opens only for a PDF, and it gets its recipient from the
                    // panel's contact, not from the file.
                    if (file.toString().endsWith(".pdf")) {
                        new MailDialog(iPanel.contactPanel.getContact()).setVisible(true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        btnPanel.add(mailBtn);

        JButton saveBtn = new JButton("Spara");
        saveBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                iPanel.save();
            }
        });
        btnPanel.add(saveBtn);
        // Footer fields sit above the row of buttons.
        add("North", new FooterPanel());
        add("South", btnPanel);
    }

    /**
     * Returns YES_OPTION, NO_OPTION or CLOSED_OPTION.
     */
    int showMessageDialog(String message) {
        return JOptionPane.showConfirmDialog(iPanel, message, "Spara", JOptionPane.YES_NO_OPTION);
    }
}
