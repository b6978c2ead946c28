/*
 * Builds a modal dialog for composing and sending one e-mail with recipients, subject, body and an
 * optional attached file. Before any widget is built it checks the SMTP settings and, if they are
 * incomplete, opens the modal settings dialog, then continues either way. The body starts with
 * blank lines followed by a footer read from the properties. Send may prompt for a missing
 * password, checks each address, hands everything to MailSender.send and closes only if that call
 * returns normally.
 */
package com.rallero.df.mail;

import com.rallero.df.DFact;
import com.rallero.df.Imbed;
import com.rallero.df.VFProps;
import com.rallero.df.contacts.Contact;
import com.rallero.df.contacts.table.CPanel;
import com.rallero.df.util.Utils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Dialog to show when sending an e-mail.
 */
public class MailDialog extends JDialog {
	/**
	 * Recipients are typed as one string separated by ';'. Send trims the whole string and then
	 * splits it, so spaces around each ';' stay in the addresses.
	 */
	JTextField toField;
	JTextField subjectField;
	JTextArea textArea;

	JButton attachBtn;

	/**
	 * Passed to MailSender.send as it stands; it is null when no file was given or chosen, and
	 * each pick in the file chooser replaces it.
	 */
	File attach;
	JLabel attachLabel;

	/**
	 * Points at this dialog so the anonymous listener can use it as the file chooser's parent,
	 * since "this" inside the listener is the listener itself.
	 */
	Dialog dia;


	public MailDialog() {
		this(null);
	}

	public MailDialog(Contact c) {
		this(c, null);
	}

	public MailDialog(Contact c,File attachedFile) {
		super(DFact.getFrame(), true);

    	// The settings dialog is modal, so the constructor waits here until it closes; whether or
    	// not the user saved, the mail dialog is still built.
    	if(!MailSettings.checkProps()) {
    		MailSettings.showDialog();
    	}

		attach=attachedFile;
		dia=this;

		// Host and sender are read here, after the settings dialog has closed, so values saved
		// there already appear in the title.
		setTitle("Skicka e-mail - SMTP: "+VFProps.getProperty("mail.smtp.host")+" Från:"+VFProps.getProperty("mail.smtp.username"));
		setLayout(new BorderLayout());
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		toField = new JTextField(40);
		// The field is filled only when a contact with an e-mail address is given; otherwise it
		// starts empty.
		if(c!=null && c.getEmail()!=null) {
			toField.setText(c.getEmail());
		}

		subjectField = new JTextField(40);
		subjectField.setText(VFProps.getProperty("mail.smtp.attachment.name"));

		// Three rows: recipient, subject and attachment.
		JPanel head = new JPanel(new GridLayout(3,0));

        JButton mailListBtn = new JButton("Skapa e-postlista..");
        mailListBtn.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
        	  CPanel.showPanel(DFact.getFrame(), true);
          }
        });

        head.add(new Imbed(new Label("Till:   "), toField));
        head.add(new Imbed(new Label("Titel:"), subjectField));

        JLabel l = new JLabel();
        l.setIcon(new ImageIcon(getClass().getResource("/com/rallero/df/resources/pdf.png")));

        attachBtn = new JButton("Lägg till fil..");
        attachBtn.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
        	  // The new file replaces any earlier choice, and the label switches to its full path.
        	  attach = Utils.showOpenFileDialog(dia, new File(System.getProperty("user.home")));
        	  attachLabel.setText(attach.getAbsolutePath());
          }
        });

        // A run of spaces gives the label some width while no file is attached.
        String empty = "                                ";
        attachLabel = new JLabel( attach!=null ? attach.getAbsolutePath() : empty);

        head.add(new Imbed("Bifogad fil:", attachLabel,attachBtn));

        add("North", head);

		textArea = new JTextArea();
		textArea.setFont(new Font("Verdana",Font.PLAIN,12));

		// The footer property holds several lines separated by '|'; for example "Regards|Shop"
		// becomes two lines. The eight newlines written first leave room for the message above the
		// footer.
		String [] footer = VFProps.getProperty("mail.smtp.footer").split("\\|");
		textArea.append("\n\n\n\n\n\n\n\n");
		for(String f : footer) {
			textArea.append(f+"\n");
		}

		add("Center", new JScrollPane(textArea));


		JButton sendBtn = new JButton("Skicka");
	    sendBtn.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent e) {
	        try {

	        	// A password that is missing or still the "xxxx" placeholder is asked for. It is
	        	// put only into the in-memory properties, so later sends in the same session reuse
	        	// it without asking.
	        	if(VFProps.getProperty("mail.smtp.password")==null || 
	        			VFProps.getProperty("mail.smtp.password").equals("xxxx")) {
	        		String pwd = JOptionPane.showInputDialog("Lösenord till SMTP server:");
	        		VFProps.getProperties().put("mail.smtp.password",pwd);
	        	}

	        	String [] resv = toField.getText().trim().split(";");

	        	// One badly formed address cancels the whole send, and the dialog stays open with
	        	// its text kept.
	        	if(!validate(resv)){
	            	 return;
	             }

	        	 MailSender.send(resv,
	                              VFProps.getProperty("mail.smtp.username"),
	                              attach,
	                              subjectField.getText(),
	                              textArea.getText());

	             // Reached only if send did not throw, so a failed send leaves the dialog open and
	             // its contents kept.
	             MailDialog.this.dispose();

	        }
	        catch(Exception ex) {
	        	ex.printStackTrace();
	        	// The exception message is used as both the text and the title of the error box.
	        	JOptionPane.showMessageDialog(DFact.getFrame(), ex.getMessage(), ex.getMessage()  ,JOptionPane.ERROR_MESSAGE);		
	        }
	      }
	    });

	    JPanel sPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		JButton closeBtn = new JButton("Stäng");
	    closeBtn.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent e) {
	    	  MailDialog.this.dispose();
	      }
	    });

	    sPanel.add(sendBtn);
	    sPanel.add(closeBtn);

		add("South", sPanel);

		this.setSize(700,400);
		this.setLocationRelativeTo(DFact.getFrame());
	}

	/**
	 * Checks the addresses in order and stops at the first bad one, naming it in an error box; it
	 * returns true only when every address passes Utils.validateEmail.
	 */
	private boolean validate(String [] emails) {
		for(String s : emails) {
			if(!Utils.validateEmail(s)) {
				JOptionPane.showMessageDialog(this, "E-post adressen '"+s+"' har fel format.", "Fel", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		return true;
	}
}
