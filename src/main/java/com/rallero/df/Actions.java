/*
 * Builds the Swing actions that drive the invoice program and hands them out as toolbars, menus
 * and a popup for the file tree. The actions work on state owned by DFact: the tab pane ftabs,
 * whose selected tab is the current InvoicePanel, and the static selectedFile, which points at the
 * saved file of that invoice. Each button or menu item is made from one of these shared Action
 * objects, so enabling or disabling an action in needsPdfEnable updates every view of it at once.
 * getInstance rebuilds the whole set when it is handed a different DFact window.
 */
package com.rallero.df;

import com.rallero.df.contacts.Contact;
import com.rallero.df.contacts.ContactsDialog;
import com.rallero.df.log.Log;
import com.rallero.df.log.LogDialog;
import com.rallero.df.mail.MailDialog;
import com.rallero.df.mail.MailSettings;
import com.rallero.df.pdf.PDFFactory;
import com.rallero.df.util.Utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public class Actions {

	
	/**
	 * Cached instance. getInstance replaces it whenever it is asked for one belonging to another
	 * DFact.
	 */
	private static Actions instance;
	
	private Action addInvoiceAction;
	private Action copyInvoiceAction;
	private Action settingsAction;
	private Action showUsersAction;
	private Action findInvoiceAction;
	private Action backupAction;
	private Action pdfAction;
	private Action printAction;
	private Action saveAction;
	private Action mailAction;
	private Action exitAction;
	private Action logoAction;
	private Action helpAction;
	private Action aboutAction;
	private Action mailSettingAction;
	private Action makuleradAction;
	private Action closeInvoiceAction;
	private Action openDataFolder;
	private Action viewLogAction;
	
	/**
	 * The three groups are laid out in order by the toolbar builders, and a null entry becomes a
	 * separator.
	 */
	private Action topActions[];
	private Action bottomActions[];
	private Action miscActions[];
	
	private DFact dFact;
	
	/**
	 * Actions switched on or off together by needsPdfEnable, which then narrows some of them
	 * further.
	 */
	Action[] needsPdf;
	
	
	/**
	 * Shared base class: the three-argument form sets the menu text, the icon and the tooltip, and
	 * the one-argument form gives a text-only item such as Avsluta.
	 */
	abstract class VFAction extends AbstractAction {
		
		public VFAction(String name, ImageIcon icon, String shortDescription) {
			super(name, icon);
			putValue(Action.SHORT_DESCRIPTION, shortDescription);
		}
	
		public VFAction(String name) {
			super(name);
		}
	}
	
	
	/**
	 * Each icon is loaded from the resources folder next to this class. Every action reads the
	 * current invoice from dFact.ftabs when it runs, not when it is built.
	 */
	private Actions(DFact dFact) {
		this.dFact = dFact;
		
		ImageIcon im;
		
		// Add
		im = new ImageIcon(getClass().getResource("resources/ny_stor.png"));
		// Replaces all tabs with one empty InvoicePanel labelled with the next invoice number.
		// Clearing selectedFile makes the PDF, print and mail actions treat the new invoice as
		// unsaved.
		addInvoiceAction = new VFAction("Ny faktura", im, "Initiera en ny faktura") {
		
			public void actionPerformed(ActionEvent e) {
				FileTreePanel.getInstance().tree.clearSelection();
				InvoicePanel ip = new InvoicePanel();
				dFact.ftabs.removeAll();
				dFact.ftabs.add(DFact.getNextFaktnr(), ip);
				dFact.ftabs.setSelectedComponent(ip);
				DFact.getFrame().setTitle(DFact.version + " Ny faktura");
				DFact.selectedFile = null;
				needsPdfEnable(true);
			}
		};
		
		im = new ImageIcon(getClass().getResource("resources/close_stor.png"));
		closeInvoiceAction = new VFAction("Stäng faktura", im, "Stäng faktura") {
			
			public void actionPerformed(ActionEvent e) {
				FileTreePanel.getInstance().tree.clearSelection();
				dFact.ftabs.removeAll();
				needsPdfEnable(false);
			}
		};
	
		// Copy
		im = new ImageIcon(getClass().getResource("resources/copy_stor.png"));
		copyInvoiceAction = new VFAction("Kopiera faktura", im, "Kopierar nuvarande faktura") {
		
			public void actionPerformed(ActionEvent e) {
				// Unlike Ny faktura, the copy is added as an extra tab beside the current one and
				// gets a fresh number. selectedFile is cleared because the copy has no saved file
				// yet.
				Invoice i = ((InvoicePanel)dFact.ftabs.getSelectedComponent()).getInvoice();
				InvoicePanel ip = new InvoicePanel(null, i.getData());
				ip.headerPanel.nrField.setText(DFact.getNextFaktnr());
				ip.dataValues = i.getData();
				dFact.ftabs.addTab(DFact.getNextFaktnr(), ip);
				dFact.ftabs.setSelectedComponent(ip);
				DFact.getFrame().setTitle(DFact.version + " Ny faktura");
				DFact.selectedFile = null;
			}
		};
		
		// Users
		im = new ImageIcon(getClass().getResource("resources/contacts.png"));
		showUsersAction = new VFAction("Kontaker...", im, "Visa kontaker") {
		
			public void actionPerformed(ActionEvent e) {
				// When an invoice is open, its contact combo box is passed to the dialog;
				// otherwise null is passed.
				InvoicePanel iPanel = (InvoicePanel)dFact.ftabs.getSelectedComponent();
				ContactsDialog dia;
				if(iPanel != null) {
					dia = new ContactsDialog(iPanel.contactPanel.getNameCombo(), true);
				} else {
					dia = new ContactsDialog(null, true);
				}
				
				dia.setVisible(true);
			}
		};
		
		// Settings
		im = new ImageIcon(getClass().getResource("resources/settings_stor.png"));
		settingsAction = new VFAction("Inställningar...", im, "Visa inställningar") {
			
			public void actionPerformed(ActionEvent e) {
				// The settings panel receives the dialog so it can close it. The modal dialog
				// blocks until it is disposed.
				JDialog d = new JDialog(DFact.getFrame(), true);
				d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				d.setTitle("Inställningar");
				d.setLayout(new BorderLayout());
				d.add("Center", new SettingsPanel(d));
				d.setSize(900, 660);
				d.setLocationRelativeTo(DFact.getFrame());
				d.setVisible(true);
			}
		};
		
		// Mail Settings
		im = new ImageIcon(getClass().getResource("resources/mail_stor.gif"));
		mailSettingAction = new VFAction("Inställningar för e-post...", im, "Visa inställningar för e-post") {
			
			public void actionPerformed(ActionEvent e) {
				MailSettings.showDialog();
			}
		};
		
		// Search
		im = new ImageIcon(getClass().getResource("resources/find_stor.png"));
		findInvoiceAction = new VFAction("Sök fakturor...", im, "Sök efter fakturor") {
			
			public void actionPerformed(ActionEvent e) {
				FindPanel.showDialog((JFrame)DFact.getFrame());
			}
		};
		
		// Backup
		im = new ImageIcon(getClass().getResource("resources/spara_stor.png"));
		backupAction = new VFAction("Skapa backup...", im, "Skapa backupkopia") {
			
			public void actionPerformed(ActionEvent e) {
				Backup.doBackup();
			}
		};
		
		// Save
		im = new ImageIcon(getClass().getResource("resources/spara_stor.png"));
		saveAction = new VFAction("Spara", im, "Spara faktura") {
			
			public void actionPerformed(ActionEvent e) {
				// Casts the selected tab, so an InvoicePanel must be showing when this runs.
				InvoicePanel iPanel = (InvoicePanel)dFact.ftabs.getSelectedComponent();
				iPanel.save();
			}
		};
		
		// Log
		im = new ImageIcon(getClass().getResource("resources/history_stor.png"));
		viewLogAction = new VFAction("Visa händelselogg..", im, "Visa händelselogg") {
			
			public void actionPerformed(ActionEvent e) {
				LogDialog dia = new LogDialog();
				dia.setText(Log.getInstance().getLogAsString());
				dia.setVisible(true);
			}
		};
		
		// Open DataFolder
		
		im = new ImageIcon(getClass().getResource("resources/folder_stor.png"));
		openDataFolder = new VFAction("Öppna datamapp", im, "Öppna datamapp") {
			
			public void actionPerformed(ActionEvent e) {
				Utils.exec(DFact.getHomeDir());
			}
		};

		// Show PDF
		im = new ImageIcon(getClass().getResource("resources/pdf.png"));
		pdfAction = new VFAction("Visa PDF...", im, "Visa faktura som PDF") {
			
			public void actionPerformed(ActionEvent e) {
				
				// If the invoice has no saved file, or the file is gone, the user is asked to save
				// it first. The path returned by save() is then opened with Utils.exec.
				InvoicePanel iPanel = ((InvoicePanel)dFact.ftabs.getSelectedComponent());
				
				try {
					File file = DFact.selectedFile;
					if(file == null || !file.exists()) {
						int res = showMessageDialog("Fakturan är inte sparad som PDF.\nVill du spara " +
																    "faktura " + iPanel.headerPanel.nrField.getText() + " som PDF nu?");

						// Any answer other than Yes, including closing the dialog, cancels without
						// saving.
						if(res != JOptionPane.YES_OPTION) {
							return;
						}

						file = new File(iPanel.save());
					}
					Utils.exec(file);
				} catch(Exception ex) { ex.printStackTrace(); }
			}
		};
		
		// Print
		im = new ImageIcon(getClass().getResource("resources/print_stor.png"));
		printAction = new VFAction("Skriv ut...", im, "Skriv ut faktura") {
			
			public void actionPerformed(ActionEvent e) {
				InvoicePanel iPanel = ((InvoicePanel)dFact.ftabs.getSelectedComponent());
				
				try {
					File file = DFact.selectedFile;
					if(file == null || !file.exists()) {
						int res = showMessageDialog("Fakturan är inte sparad.\nVill du spara " +
																    "faktura " + iPanel.headerPanel.nrField.getText() + " nu?");

						if(res != JOptionPane.YES_OPTION) {
							return;
						}

						// save() has shown its own error when it returns null.
						String saved = iPanel.save();
						// A null from save() stops the action, so nothing is printed.
						if(saved == null) {
							return;
						}
						file = new File(saved);
					}
					// Only files whose path ends in ".pdf" are printed; any other file is skipped
					// without a message.
					if(file.toString().endsWith(".pdf")) {
						PDFFactory.printPage(file.getAbsolutePath());
					}
				} catch(Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(DFact.getFrame(), "Kunde inte skriva ut fakturan: " + ex.getMessage(), "Fel", JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		
		// Send mail
		im = new ImageIcon(getClass().getResource("resources/send_mail_stor.gif"));
		mailAction = new VFAction("Skicka e-post...", im, "Skicka faktura med e-post") {
			
			public void actionPerformed(ActionEvent e) {
				try {
					InvoicePanel iPanel = ((InvoicePanel)dFact.ftabs.getSelectedComponent());
					
					File file = DFact.selectedFile;
					if(file == null || !file.exists()) {
						int res = showMessageDialog("Fakturan är inte sparad.\nVill du spara " +
																    "faktura " + iPanel.headerPanel.nrField.getText() + " nu?");

						if(res != JOptionPane.YES_OPTION) {
							return;
						}
						// save() has shown its own error when it returns null.
						String saved = iPanel.save();
						if(saved == null) {
							return;
						}
						file = new File(saved);
					}
					if(file.toString().endsWith(".pdf")) {
						// The mail dialog is opened with the invoice's contact and the saved PDF,
						// again only for a path ending in ".pdf".
						new MailDialog(iPanel.invoice.getContact(), file).setVisible(true);
					}
				} catch(Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(DFact.getFrame(), "Kunde inte öppna e-postdialogen: " + ex.getMessage(), "Fel", JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		
		// Exit
		exitAction = new VFAction("Avsluta") {
			public void actionPerformed(ActionEvent e) {
				// Exits by disposing the main frame rather than by calling System.exit.
				DFact.getFrame().dispose();
			}
		};
		
		// Replace logo image
		im = new ImageIcon(getClass().getResource("resources/reload_stor.gif"));
		logoAction = new VFAction("Byt logotypbild...", im, "Byt logotyp bild") {
			public void actionPerformed(ActionEvent e) {
				if(JOptionPane.showConfirmDialog(DFact.getFrame(), "Vill du välja en ny logotyp bild?", 
						                         "Ny logotyp bild", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					JFileChooser fc = new JFileChooser();
					FileFilter ff = null;
					// Directories are accepted so the user can browse. Other files are accepted
					// only with an image extension, compared in lower case: "LOGO.PNG" passes,
					// "logo.bmp" does not.
					fc.addChoosableFileFilter(ff = new FileFilter() {
						public boolean accept(File f) {
							if(!f.getAbsolutePath().toLowerCase().endsWith(".jpg") && 
									!f.getAbsolutePath().toLowerCase().endsWith(".jpeg") && 
									!f.getAbsolutePath().toLowerCase().endsWith(".png") && 
									!f.getAbsolutePath().toLowerCase().endsWith(".gif") && 
									!f.isDirectory()) {
								
								return false;
							}
							return true;
						}

						public String getDescription() {
							return ".jpeg/.jpg/.png/.gif";
						}
					});
					
					fc.setFileFilter(ff);
					
					int returnVal = fc.showOpenDialog(DFact.getFrame());

					if (returnVal == JFileChooser.APPROVE_OPTION) {
						try {
							File file = fc.getSelectedFile();
							// The chosen image is copied into the data folder under its own name,
							// and that copy's absolute path is stored under the "logo" property.
							File logoFile = new File(DFact.getHomeDir().getAbsolutePath() + File.separatorChar + 
									                     file.getName());
							Utils.copyFile(file, logoFile);
							VFProps.getProperties().put("logo", logoFile.getAbsolutePath());
							VFProps.store();
							InvoicePanel iPanel = ((InvoicePanel)dFact.ftabs.getSelectedComponent());
							// When no invoice tab is open, iPanel is null and the
							// NullPointerException is swallowed here. The stored logo setting is
							// kept; only the on-screen update is skipped.
							try {
								iPanel.setLogoImage(ImageIO.read(file));
								iPanel.repaint();
							} catch(NullPointerException npex) {}
						} catch(Exception ex) {
							JOptionPane.showMessageDialog(DFact.getFrame(), "Kunde inte spara inställningar", "Fel", JOptionPane.ERROR_MESSAGE);
							ex.printStackTrace();
						}
					}
				}
			}
		};
		
		// Help
		im = new ImageIcon(getClass().getResource("resources/tip_stor.png"));
		helpAction = new VFAction("Hjälp...", im, "Hjälp") {
			
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(DFact.getFrame(),
						"Ny faktura: skapar en faktura med nästa fakturanummer.\n" +
						"Rader: fyll i Antal och a' pris, eller Ex. moms, eller Netto. Momssatsen väljs i\n" +
						"Moms-listan eller med höger musknapp i tabellen; där finns även Ta bort..\n" +
						"Spara: sparar fakturan och en PDF i månadens mapp. Mottagare måste anges.\n" +
						"Visa PDF..., Skriv ut... och Skicka e-post...: visar, skriver ut eller skickar PDF:en.\n" +
						"Sök fakturor...: sök på text och datum, dubbelklicka för att visa PDF:en.\n" +
						"Skapa backup...: sparar hela datamappen som en zip-fil i vald mapp.",
						"Hjälp", JOptionPane.INFORMATION_MESSAGE);
			}
		};
		
		// Makulera
		im = new ImageIcon(getClass().getResource("resources/stop.png"));
		makuleradAction = new VFAction("Makulera faktura", im, "Makulera faktura") {
			
			public void actionPerformed(ActionEvent e) {
				// The warning reminds the user that voiding cannot be undone. Only a Yes answer
				// continues.
				int n = JOptionPane.showConfirmDialog(
					    dFact,
					    "Vill du makulera fakturan?\nMakulerad faktura kan inte ångras!",
					    "Makulera",
					    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				
				if(n == JOptionPane.YES_OPTION) {
					InvoicePanel iPanel = ((InvoicePanel)dFact.ftabs.getSelectedComponent());
					
					// A panel without an invoice has never been saved, so there is nothing to
					// void. After saving, the tree node named by the invoice number plus ".pdf" is
					// selected again.
					if(iPanel.invoice != null) {
						iPanel.invoice.setMakulerad(true);
						iPanel.save();
						FileTreePanel.getInstance().selectNode(iPanel.invoice.getFnr() + ".pdf");
					}
				}
			}
		};
		
		// About
		im = new ImageIcon(getClass().getResource("resources/logo_24.jpg"));
		// Opens the modal AboutDialog; setVisible blocks until it is closed.
		aboutAction = new VFAction("Om Direkt Faktura 1.0...", im, "Direkt Faktura 1.0...") {
			
			public void actionPerformed(ActionEvent e) {
				
				AboutDialog dia = new AboutDialog();
				dia.setVisible(true);
				
			}
		};
		
		topActions = new Action[] {addInvoiceAction, copyInvoiceAction,
				                   closeInvoiceAction};
		
		// The null puts a separator between Spara and the PDF, print and mail buttons.
		bottomActions = new Action[] {saveAction, null,
				                      pdfAction, printAction, mailAction};
		
		miscActions = new Action[] {settingsAction, showUsersAction, findInvoiceAction,
				                    mailSettingAction, backupAction};
		
		
		
		// Makulera and Stäng are in this list as well, so they are enabled whenever an invoice or
		// file is active.
		needsPdf = new Action[] {copyInvoiceAction, pdfAction, printAction, 
				saveAction, mailAction, makuleradAction, closeInvoiceAction};
	
		
	}
	
	/**
	 * Actions are enabled only for a selected regular file. A null file or a directory disables
	 * them.
	 */
	public void setSelectedTreeFile(File file) {
		if(file == null || file.isDirectory()) 
			needsPdfEnable(false);
		
		needsPdfEnable(file!=null && !file.isDirectory());
	}
	
	/**
	 * First every action in needsPdf is set to enable. Copy, PDF, print and mail then also need
	 * the panel to hold an invoice. Finally, a voided invoice turns off save, copy, PDF, print and
	 * mail whatever enable was. Example: enable = true with a new panel whose invoice is null
	 * leaves Spara, Makulera and Stäng on, and the other four off.
	 */
	void needsPdfEnable(boolean enable) {
		for(Action a : needsPdf) a.setEnabled(enable);
		
		InvoicePanel iPanel = ((InvoicePanel)dFact.ftabs.getSelectedComponent());
		
		if(iPanel != null) {
			copyInvoiceAction.setEnabled(enable && iPanel.invoice != null);
			pdfAction.setEnabled(enable && iPanel.invoice != null);
			printAction.setEnabled(enable && iPanel.invoice != null);
			mailAction.setEnabled(enable && iPanel.invoice != null);
		}
		
		if(iPanel != null && iPanel.invoice != null && iPanel.invoice.isMakulerad()) {
			saveAction.setEnabled(false);
			copyInvoiceAction.setEnabled(false);
			pdfAction.setEnabled(false);
			printAction.setEnabled(false);
			mailAction.setEnabled(false);
		}
	}
	
	/**
	 * The button shares mailAction, so it follows the same enabled state as the menu and toolbar
	 * entries.
	 */
	public JButton getSendMailButton() {
		return new JButton(mailAction);
	}

	/**
	 * Yes/No question titled "Spara". It returns the JOptionPane option constant that the callers
	 * compare with YES_OPTION.
	 */
	int showMessageDialog(String message) {
		return JOptionPane.showConfirmDialog(DFact.getFrame(),
				                      	     message,
		                                     "Spara",
		                                     JOptionPane.YES_NO_OPTION);
	}
	
	/**
	 * Vertical toolbar made of the top group, the bottom group and the misc group in that order,
	 * each followed by a separator.
	 */
	public JToolBar getTopToolBar() {
		
		JToolBar toolBar = new JToolBar(SwingConstants.VERTICAL);
		
		for(Action a : topActions) {
			if(a == null) {
				toolBar.addSeparator();
			} else {
				toolBar.add(new JButton(a));
			}
		}
		toolBar.addSeparator();
		for(Action a : bottomActions) {
			if(a == null) {
				toolBar.addSeparator();
			} else {
				toolBar.add(new JButton(a));
			}
		}
		toolBar.addSeparator();
		for(Action a : miscActions) {
			if(a == null) {
				toolBar.addSeparator();
			} else {
				toolBar.add(new JButton(a));
			}
		}
		toolBar.addSeparator();
		
		return toolBar;
	}
	
	public JToolBar getBottomToolBar() {
		// The right-aligned FlowLayout pushes the save, PDF, print and mail buttons to the right
		// edge.
		JToolBar toolBar = new JToolBar();
		toolBar.setLayout(new FlowLayout(FlowLayout.RIGHT));
		
		for(Action a : bottomActions) {
			if(a == null) {
				toolBar.addSeparator();
			} else {
				toolBar.add(new JButton(a));
			}
		}
		
		return toolBar;
	}

	public Action getSettingsAction() {
		return settingsAction;
	}

	/**
	 * Starts a new invoice as Ny faktura does, with the given contact as its recipient.
	 */
	public void newInvoice(Contact contact) {
		// Runs the Ny faktura action first; its handler ignores the event, so null is enough.
		// Afterwards the new panel is the selected tab, so the contact must be set only after that
		// call.
		addInvoiceAction.actionPerformed(null);
		((InvoicePanel)dFact.ftabs.getSelectedComponent()).contactPanel.setContact(contact);
	}

	/**
	 * The popup shares the Action objects, so its items follow the same enabled states as the
	 * toolbar buttons.
	 */
	public JPopupMenu getTreeMenu() {
		JPopupMenu pop = new JPopupMenu();
		
		pop.add(pdfAction);
		pop.add(printAction);
		pop.add(mailAction);
		pop.addSeparator();
		pop.add(closeInvoiceAction);
		pop.addSeparator();
		pop.add(makuleradAction);
		
		return pop;
	}
	
	public void addMenus(JMenuBar menuBar) {
		// Builds the four menus Arkiv, Faktura, Visa and Hjälp, and adds them to the menu bar in
		// that order at the end.
		JMenu fileMenu = new JMenu("Arkiv");
		fileMenu.setMnemonic('A');
		
		JMenu faktMenu = new JMenu("Faktura");
		JMenu visaMenu = new JMenu("Visa");
		JMenu helpMenu = new JMenu("Hjälp");

		fileMenu.add(addInvoiceAction);
		fileMenu.add(copyInvoiceAction);
		fileMenu.addSeparator();
		fileMenu.add(saveAction);
		fileMenu.add(closeInvoiceAction);
		fileMenu.addSeparator();
		fileMenu.add(settingsAction);
		fileMenu.addSeparator();
		fileMenu.add(backupAction);
		fileMenu.addSeparator();
		fileMenu.add(openDataFolder);
		fileMenu.addSeparator();
		fileMenu.add(viewLogAction);
		fileMenu.addSeparator();
		fileMenu.add(exitAction);

		faktMenu.add(pdfAction);
		faktMenu.add(printAction);
		faktMenu.add(mailAction);
		faktMenu.add(mailSettingAction);
		faktMenu.addSeparator();
		faktMenu.add(logoAction);

		visaMenu.add(showUsersAction);
		visaMenu.addSeparator();
		visaMenu.add(findInvoiceAction);
		visaMenu.addSeparator();
		
		
		/* THEMES */
		JMenu temaMenu = new JMenu("Tema");
		temaMenu.setIcon(new ImageIcon(getClass().getResource("resources/tema.jpg")));
		// The theme submenu holds one item per installed look and feel plus a final "Default"
		// item.
		JMenuItem[] mi = getLafMenuItems();
		for(JMenuItem m : mi)
			temaMenu.add(m);
		visaMenu.add(temaMenu);
		
		/* Help menu */
		helpMenu.add(helpAction);
		helpMenu.add(aboutAction);

		menuBar.add(fileMenu);
		menuBar.add(faktMenu);
		menuBar.add(visaMenu);
		menuBar.add(helpMenu);
	}
	
	public JMenuItem[] getLafMenuItems() {
		 UIManager.LookAndFeelInfo[] lafInfo = UIManager.getInstalledLookAndFeels();
		 // The array has one slot more than there are installed looks and feels; that last slot is
		 // filled with "Default" after the loop.
		 JMenuItem items[] = new JMenuItem[lafInfo.length+1];
		 int n = 0;
		 for(final UIManager.LookAndFeelInfo l : lafInfo) {
			 JMenuItem mi = new JMenuItem(l.getName());
			 mi.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 try {
						 // Switches the look and feel, redraws the open window and stores the
						 // class name under "LookAndFeelClassName". If the user agrees to restart,
						 // the window is disposed and DFact.main is called again.
						 UIManager.setLookAndFeel(l.getClassName());
						 SwingUtilities.updateComponentTreeUI(dFact);
						 VFProps.getProperties().put("LookAndFeelClassName", l.getClassName());
						 VFProps.store();
						 if(JOptionPane.showConfirmDialog(dFact, "Det kan krävasen omstart " +
								                 "för att det nya temat ska fungera korrekt. Vill du starta om?", 
								                 "Starta om", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							 dFact.dispose();
							 if(DFact.selectedFile != null) {
								 // Adding "" turns the File into its path string, so the restarted
								 // window reopens the same file.
								 DFact.main(new String[]{DFact.selectedFile+""});
							 } else {
								 DFact.main(null);
							 }
						 }
					 } catch(Exception ex) {
						 JOptionPane.showMessageDialog(dFact, "Kan inte byta tema till '" + 
					                 l.getName() + "' (" + ex.getMessage() + ")", "Fel", JOptionPane.ERROR_MESSAGE);
					 }
				 }
			 });
			 
			 items[n++] = mi;
		 }
		 
		 JMenuItem mi = new JMenuItem("Default");
		 mi.addActionListener(new ActionListener() {
			 public void actionPerformed(ActionEvent e) {
				 try {
					 UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					 SwingUtilities.updateComponentTreeUI(dFact);
					 // The marker "default" is stored instead of a class name, so the system look
					 // and feel is used on the next start.
					 VFProps.getProperties().put("LookAndFeelClassName", "default");
					 VFProps.store();
					 if(JOptionPane.showConfirmDialog(dFact, "Det kan krävasen omstart " +
							                 "för att det nya temat ska fungera korrekt. Vill du starta om?", 
							                 "Starta om", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						 dFact.dispose();
						 DFact.main(new String[]{});
					 }
				 } catch(Exception ex) {
					 JOptionPane.showMessageDialog(dFact, "Kan inte byta tema till '" + 
				                 UIManager.getSystemLookAndFeelClassName() + "' (" + ex.getMessage() + ")", "Fel", JOptionPane.ERROR_MESSAGE);
				 }
			 }
		 });
		 
		 items[n] = mi;
		 return items;
	}
	
	
	
	/**
	 * Created anew for each new DFact, so that after a theme restart the actions serve the window
	 * that is showing.
	 */
	public static Actions getInstance(DFact dFact) {
		// Windows are compared by reference. A new DFact, for example one created by a theme
		// restart, gets fresh actions bound to the window that is showing.
		if(instance == null || instance.dFact != dFact) {
			instance = new Actions(dFact);
		}
		return instance;
	}
}
