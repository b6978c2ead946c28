package com.rallero.df.mail;

import com.rallero.df.VFProps;
import com.rallero.df.log.Log;

import java.io.File;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one message over SMTP with the mail.smtp.* settings; username and password are the login.
 */
public class MailSender {

    /**
     * The text is the body and the attachment, when given, a file part under its own name. A
     * failure is thrown to the caller; a sent message is logged.
     */
    public static void send(String[] to, String from, File attachment, String subject, String text) throws Exception {
        Properties props = new Properties();
        for (String key : new String[]{"host", "port", "auth", "starttls.enable"}) {
            props.setProperty("mail.smtp." + key, VFProps.getProperty("mail.smtp." + key, ""));
        }
        MimeMessage msg = new MimeMessage(Session.getInstance(props));
        msg.setFrom(new InternetAddress(from));
        for (String s : to) {
            msg.addRecipient(Message.RecipientType.TO, new InternetAddress(s.trim()));
        }
        msg.setSubject(subject, "UTF-8");

        MimeMultipart content = new MimeMultipart();
        MimeBodyPart body = new MimeBodyPart();
        body.setText(text, "UTF-8");
        content.addBodyPart(body);
        if (attachment != null) {
            MimeBodyPart file = new MimeBodyPart();
            file.attachFile(attachment);
            content.addBodyPart(file);
        }
        msg.setContent(content);

        Transport.send(msg, VFProps.getProperty("mail.smtp.username"), VFProps.getProperty("mail.smtp.password"));
        Log.getInstance().logMailSent(String.join(";", to), attachment != null ? attachment.getAbsolutePath() : "");
    }
}
