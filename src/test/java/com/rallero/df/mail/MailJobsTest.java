/*
 * Sends mail through the program's mail code to a GreenMail SMTP server that runs in this JVM.
 * Before each test the server is started on a free local port and stopped after it. The setup
 * writes host, port, user and password into the shared VFProps properties so the mail code reaches
 * that server. One test changes the password to force a login failure. Received messages are
 * checked for subject, sender, recipients, parts and the attached PDF, and the log shows whether a
 * send was recorded. The last test saves the settings dialog and reads the values back from
 * if.properties.
 */
package com.rallero.df.mail;

import static com.rallero.df.Gui.answer;
import static com.rallero.df.Gui.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.rallero.df.DFact;
import com.rallero.df.Gui;
import com.rallero.df.VFProps;
import com.rallero.df.WindowTest;
import com.rallero.df.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.Properties;

import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * E-mail over SMTP, to a GreenMail server in this JVM, and the mail settings.
 */
public class MailJobsTest extends WindowTest {

    /**
     * A new server is made for each test and stopped in stopServer, so no messages carry over
     * between tests.
     */
    GreenMail server;

    @Before
    public void startServer() throws Exception {
        int port;
        // Port 0 makes the system pick a free port; the socket is closed again so GreenMail can
        // bind the same number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // The login and the address are the same, and "hemligt" matches mail.smtp.password below;
        // the second test's "fel" makes the server refuse the login.
        server.setUser("faktura@example.com", "faktura@example.com", "hemligt");
        server.start();
        Properties p = VFProps.getProperties();
        p.setProperty("mail.smtp.host", "127.0.0.1");
        p.setProperty("mail.smtp.port", "" + port);
        p.setProperty("mail.smtp.username", "faktura@example.com");
        p.setProperty("mail.smtp.password", "hemligt");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static MailDialog mailDialog() throws Exception {
        // Both dialog tests open a dialog titled "Skicka", and the cast gives them its fields.
        return (MailDialog) Gui.dialog("Skicka");
    }

    @Test
    public void invoicePdfIsMailedWithTheTitleAsSubjectAndLogged() throws Exception {
        // The PDF is saved first, so the toolbar action opens the mail dialog with that file
        // attached, as attachLabel shows.
        File pdf = Gui.saveInvoice(f, "Mail AB", HOURS);
        Gui.tool(f, "Skicka e-post...");
        MailDialog d = mailDialog();
        assertEquals(pdf.getPath(), d.attachLabel.getText());
        edt(() -> {
            d.toField.setText("kund@example.com");
            d.subjectField.setText("Faktura från oss");
            d.textArea.insert("Hej Kund!", 0);
        });
        Gui.press(d, "Skicka");
        // A send that succeeds closes the dialog.
        assertFalse(d.isShowing());

        // The test waits up to 10 s for one message.
        assertTrue(server.waitForIncomingEmail(10000, 1));
        MimeMessage m = server.getReceivedMessages()[0];
        assertEquals("Faktura från oss", m.getSubject());
        assertEquals("faktura@example.com", m.getFrom()[0].toString());
        assertEquals("kund@example.com", m.getAllRecipients()[0].toString());
        // Part 0 is the text, which starts with the typed greeting, and part 1 is the attached
        // PDF.
        MimeMultipart parts = (MimeMultipart) m.getContent();
        assertTrue(((String) parts.getBodyPart(0).getContent()).startsWith("Hej Kund!"));
        Part attached = parts.getBodyPart(1);
        assertEquals(pdf.getName(), attached.getFileName());
        // Only four bytes are read. ISO-8859-1 maps each byte to one character, so a PDF's "%PDF"
        // header compares as text.
        byte[] head = new byte[4];
        try (InputStream in = attached.getInputStream()) {
            in.read(head);
        }
        assertEquals("%PDF", new String(head, "ISO-8859-1"));
        assertTrue(Log.getInstance().getLogAsString().contains("E-POST SKICKAT:kund@example.com Bifogad fil:" + pdf.getPath()));
    }

    @Test
    public void badAddressIsRefusedAndAServerErrorIsShownWithTheDialogKeptOpen() throws Exception {
        SwingUtilities.invokeLater(() -> new MailDialog(null, null).setVisible(true));
        MailDialog d = mailDialog();
        // The addresses are split at ';', and only the second, "kund@" with no domain, is named in
        // the error.
        edt(() -> d.toField.setText("kund@example.com;kund@"));
        Gui.press(d, "Skicka");
        assertTrue(answer("OK").contains("'kund@' har fel format"));

        // With the wrong password the server answers with the SMTP code 535. The dialog stays
        // open, and nothing is delivered or logged.
        VFProps.getProperties().setProperty("mail.smtp.password", "fel");
        edt(() -> d.toField.setText("kund@example.com"));
        Gui.press(d, "Skicka");
        assertTrue(answer("OK").contains("535"));
        assertTrue(d.isShowing());
        assertEquals(0, server.getReceivedMessages().length);
        assertFalse(Log.getInstance().getLogAsString().contains("E-POST SKICKAT"));
        Gui.press(d, "Stäng");
    }

    @Test
    public void withoutAttachmentOnlyTheTextIsSent() throws Exception {
        // The leading space in the second address is still accepted, and a null attachment gives a
        // multipart with only the text part.
        MailSender.send(new String[]{"a@example.com", " b@example.com"}, "faktura@example.com", null, "Ämne", "Bara text");
        // GreenMail keeps one received message per recipient, so this single send is awaited as
        // two.
        assertTrue(server.waitForIncomingEmail(10000, 2));
        MimeMessage m = server.getReceivedMessages()[0];
        assertEquals(2, m.getAllRecipients().length);
        MimeMultipart parts = (MimeMultipart) m.getContent();
        assertEquals(1, parts.getCount());
        assertEquals("Bara text", parts.getBodyPart(0).getContent());
    }

    @Test
    public void mailSettingsAreStored() throws Exception {
        // The menu item opens the MailSettings dialog that the test fills in.
        Gui.menu(f, "Inställningar för e-post...");
        MailSettings ms = Gui.find(Gui.dialogWith(MailSettings.class), MailSettings.class);
        edt(() -> {
            ms.hostField.setText("smtp.example.com");
            ms.portField.setText("587");
            ms.passwordField.setText("lösen");
            ms.userField.setText("jag@example.com");
            ms.footerField.setText("Hälsningar|Jag");
            ms.authField.setText("false");
        });
        Gui.press(ms, "Spara");
        Properties p = new Properties();
        // The values are read from the file, not from VFProps, to show that Spara wrote them to
        // disk.
        try (InputStream in = new FileInputStream(new File(DFact.getHomeDir(), "if.properties"))) {
            p.load(in);
        }
        assertEquals("smtp.example.com", p.getProperty("mail.smtp.host"));
        assertEquals("587", p.getProperty("mail.smtp.port"));
        assertEquals("lösen", p.getProperty("mail.smtp.password"));
        assertEquals("jag@example.com", p.getProperty("mail.smtp.username"));
        assertEquals("Hälsningar|Jag", p.getProperty("mail.smtp.footer"));
        assertEquals("false", p.getProperty("mail.smtp.auth"));
        // CheckProps accepts the saved values.
        assertTrue(MailSettings.checkProps());
    }
}
