/*
 * Main window and starting point of the invoicing program. The constructor sets up the data folder
 * under the user's home, a properties file on first start and a year and month folder for today.
 * It then builds the tab area, toolbar and menus. main adds the look and feel, window size, a save
 * prompt on close, first-run setup and opening a file given as an argument. Static fields hold
 * state that other classes read: the month folder, the selected invoice file and the frame used as
 * dialog parent. getNextFaktnr works out the next invoice number from the PDF files of the current
 * year.
 */
package com.rallero.df;

import com.rallero.df.contacts.Contacts;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;

public class DFact extends JFrame {

    JTabbedPane ftabs;
    /**
     * Month folder for today, set by the constructor; getNextFaktnr scans its parent, the year
     * folder.
     */
    public static File currentDir;
    public static File currentYearDir;
    /**
     * File of the invoice in view; Bottom's buttons treat null or a missing file as not yet saved.
     */
    public static File selectedFile;
    Image logo;
    static int currentMonth;
    /**
     * Set to the first DFact built, so getFrame returns null until the constructor has run.
     */
    static Frame frame;
    /**
     * Set when the home folder was missing at start; main reads it once and then clears it.
     */
    static boolean firstRun = false;
    public static int numRows = 16;
    /**
     * Also used as the window title.
     */
    public static final String version = "ExampleSoft - Direkt Faktura 1.0.1";
    public static BufferedImage logoImage;
    InvoiceListPanel invoiceListPanel;
    private String cpy = "Copyright (C) ExampleSoft 2019";

    JButton settingsBtn;

    /**
     * Order matters: home directory, then properties, then year and month directories, then the
     * UI, which relies on currentDir. If the user refuses to create the home directory,
     * the splash and this frame are disposed, InstallerException is thrown and no window is built.
     */
    public DFact() throws InstallerException {
        super(version);
        frame = this;
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        Contacts.load();

        File file = getHomeDir();
        // A missing home folder marks a first run; if the user agrees, mkdirs creates it along
        // with any missing parent folders.
        if (!file.exists()) {
            firstRun = true;
            int res = JOptionPane.showConfirmDialog(this, "DFact skapar filstrukturen '" + file.getAbsolutePath() + "'", "Skapa filstruktur", JOptionPane.YES_NO_OPTION);
            if (res == JOptionPane.YES_OPTION) {
                file.mkdirs();
            } else {
                JOptionPane.showMessageDialog(this, "Installationen av DFact avbryts");
                Splash.closeSplash();
                dispose();
                throw new InstallerException("Installer aborted: file creation not allowed by user");
            }
        }
        try {
            // The properties file is written only when it is absent. It stores the company name
            // from the prompt and a logo path inside the home folder, with an empty header
            // comment.
            if (!new File(file.getAbsolutePath() + File.separatorChar + "if.properties").exists()) {
                String text = JOptionPane.showInputDialog("Vad heter ditt företag/Du?\nDu kan senare lägga till din egen logotypbild via menyvalet 'Faktura->Byt logotypbild'\n");
                VFProps.getProperties().put("companyname", text);
                VFProps.getProperties().put("logo", System.getProperty("user.home") + File.separatorChar + "DFact" + File.separatorChar + "defaultLogo.jpg");
                try (FileOutputStream out = new FileOutputStream(new File(file.getAbsolutePath() + File.separatorChar + "if.properties"))) {
                    VFProps.getProperties().store(out, "");
                }
            }
        } catch (Exception e) {
        }

        // Year and month directories for the current date
        Calendar cal = new GregorianCalendar();
        int year = cal.get(Calendar.YEAR);
        File yf = new File(file.getAbsolutePath() + File.separatorChar + "" + year);
        if (!yf.exists()) {
            yf.mkdirs();
        }
        currentYearDir = yf;
        // Calendar months start at zero, so one is added: March gives 2 + 1 = 3, and its folder is
        // named 3 with no leading zero.
        currentMonth = cal.get(Calendar.MONTH) + 1;
        File ym = new File(yf.getAbsolutePath() + File.separatorChar + "" + (cal.get(Calendar.MONTH) + 1));
        if (!ym.exists()) {
            ym.mkdirs();
        }
        currentDir = ym;
        try {
            logoImage = ImageIO.read(this.getClass().getResource("resources/crzlogo2.png"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // The tab area paints only the logo, centred: in an 800 by 600 area, a 200 by 100 image is
        // drawn at x 400 - 100 = 300 and y 300 - 50 = 250.
        ftabs = new JTabbedPane() {
            @Override
            public void paintComponent(Graphics g) {
                Dimension dim = this.getSize();
                g.drawImage(logoImage, dim.width / 2 - (DFact.logoImage.getWidth(this) / 2),
                        dim.height / 2 - (DFact.logoImage.getHeight(this) / 2), this);
                g.setColor(Color.BLACK);
            }
        };
        this.ftabs.setBackground(Color.lightGray);

        invoiceListPanel = new InvoiceListPanel(ftabs);

        Actions.getInstance(this).setSelectedTreeFile(null);

        add("Center", invoiceListPanel);
        add("East", Actions.getInstance(this).getTopToolBar());

        JMenuBar menuBar = new JMenuBar();
        this.setJMenuBar(menuBar);

        Actions.getInstance(this).addMenus(menuBar);

        try {
            logo = ImageIO.read(this.getClass().getResourceAsStream("resources/logo.jpg"));
            this.setIconImage(logo);
        } catch (Exception e) {
        }

    }

    /**
     * Loads the invoice data file paired with a PDF, so .../A-12.pdf becomes .../A-12.inv; any
     * other path is passed on unchanged. The tree then selects the name of the file given, not the
     * .inv name.
     */
    public void loadInvoice(File file) {
        String f = file.getAbsolutePath();
        if (f.endsWith(".pdf")) {
            f = f.substring(0, f.length() - ".pdf".length()) + ".inv";
        }
        this.invoiceListPanel.loadInvoice(new File(f));
        FileTreePanel.getInstance().selectNode(file.getName());
    }

    public static File getHomeDir() {
        return new File(System.getProperty("user.home") + File.separatorChar + "DFact");
    }

    public static Frame getFrame() {
        return frame;
    }

    /**
     * Collects every .pdf below the year folder, sorts them by number and returns the prefix
     * followed by the highest number plus one. With prefix A- and files A-9.pdf and A-10.pdf, the
     * last file is A-10.pdf, its number is 10 and the result is A-11. The number is the text
     * between the prefix and the last .pdf.
     */
    public static String getNextFaktnr() {
        ArrayList<File> files = new ArrayList();
        // currentDir is a month folder, so its parent is the year folder and only this year's PDFs
        // are counted.
        recurse(new File(currentDir.getAbsolutePath() + File.separatorChar + ".."), files);
        String prefix = VFProps.getProperty("prefix");
        files.sort(new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                try {
                    int n1 = Integer.parseInt(o1.getName());
                    int n2 = Integer.parseInt(o2.getName());

                    // Whole names ending in ".pdf" never parse, so ordering comes from the number
                    // between the prefix and ".pdf". For example, "A-9.pdf" sorts before
                    // "A-10.pdf", where a string compare would put it after.
                    return Integer.compare(n1, n2);
                } catch (Exception e) {
                    // Used for names made of prefix, number and .pdf; if either name doesn't have
                    // that shape, the two names are compared as plain strings.
                    try {
                        String s1 = o1.getName().substring(prefix.length());
                        s1 = s1.substring(0, s1.indexOf(".pdf"));
                        String s2 = o2.getName().substring(prefix.length());
                        s2 = s2.substring(0, s2.indexOf(".pdf"));
                        return Integer.compare(Integer.parseInt(s1), Integer.parseInt(s2));
                    } catch (Exception ex) {
                        System.out.println("Ex:" + o1.getName() + " " + o2.getName());
                        return o1.getName().compareTo(o2.getName());
                    }
                }
            }

        });
        if (files.size() == 0) {
            // With no PDF yet, the prefix is joined with 1 as text, giving A-1 for the prefix A-.
            return VFProps.getProperty("prefix") + 1;
        }
        String file = files.get(files.size() - 1).getName();
        String num = file.substring(prefix.length(), file.lastIndexOf(".pdf"));
        return prefix + (Integer.parseInt(num) + 1);
    }

    /**
     * Walks dir depth first and appends, in listing order, each entry that isn't a folder and
     * whose name ends in .pdf; files is filled in place.
     */
    public static void recurse(File dir, ArrayList<File> files) {
        File[] list = dir.listFiles();
        for (File f : list) {
            if (f.isDirectory()) {
                recurse(f, files);
            } else {
                if (f.getName().endsWith(".pdf")) {
                    files.add(f);
                }
            }
        }
    }

    public static void main(String[] argv) throws Exception {
        Splash.showSplash();
        // The LookAndFeelClassName setting picks the theme: absent or default gives the platform
        // look, and any other value is used as a class name.
        if (VFProps.getProperty("LookAndFeelClassName") != null) {
            if (VFProps.getProperty("LookAndFeelClassName").equals("default")) {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } else {
                UIManager.setLookAndFeel(VFProps.getProperty("LookAndFeelClassName"));
            }
        } else {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        // Building the frame can throw InstallerException, which leaves main before any later step
        // runs.
        final DFact f = new DFact();

        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // The window fills the screen less a margin: on a 1920 by 1080 screen it is 1880 by 980,
        // placed at 20, 30.
        f.setSize(dim.width - 40, dim.height - 100);
        f.setLocation(20, 30);
        f.setVisible(true);

        f.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                super.windowClosing(e);

                // The prompts below run only when the selected tab is an InvoicePanel; with no
                // tab, or a tab of another kind, the window closes with no questions.
                if (f.ftabs.getSelectedComponent() == null) {
                    return;
                } else if (!(f.ftabs.getSelectedComponent() instanceof InvoicePanel)) {
                    return;
                }
                Invoice i = ((InvoicePanel) f.ftabs.getSelectedComponent()).getInvoice();

                // Changed settings come first: when they have changed, only the settings question
                // is asked and the invoice is not checked for changes.
                if (VFProps.getInstance().isHasChanged()) {
                    if (JOptionPane.showConfirmDialog(f, "Inställningarna har ändrats.\nVill du spara ändringarna?", "Spara", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        try {
                            VFProps.store();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    if (i != null && i.hasChanged()) {
                        if (JOptionPane.showConfirmDialog(f, "Det finns ändringar i aktuell faktura. Vill du spara?", "Spara", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            try {
                                // Saved here rather than on a thread of its own: the window
                                // closes with System.exit as soon as this handler returns.
                                ((InvoicePanel) f.ftabs.getSelectedComponent()).save();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        // On first run the new year and month folders are shown expanded, then the settings dialog
        // opens so the user can fill in their own details. A theme restart doesn't show them again.
        if (firstRun) {
            firstRun = false;
            JOptionPane.showMessageDialog(f, "Välkommen till DFact.\nFyll i dina egna uppgifter i nästa dialog.", "Inställningar", JOptionPane.INFORMATION_MESSAGE);
            ((DefaultTreeModel) FileTreePanel.getInstance().tree.getModel()).reload();
            // getRowCount is read again on each pass, so rows shown by an expansion are reached
            // too and the whole tree ends up open.
            for (int i = 0; i < FileTreePanel.getInstance().tree.getRowCount(); i++) {
                FileTreePanel.getInstance().tree.expandRow(i);
            }
            // Runs the settings action directly, with no event.
            Actions.getInstance((DFact) getFrame()).getSettingsAction().actionPerformed(null);
        }
        Splash.getInstance().toFront();
        Splash.closeSplash();

        // A first argument is taken as an invoice path and opened after the splash has closed.
        if (argv != null) {
            if (argv.length > 0) {
                f.loadInvoice(new File(argv[0]));
            }
        }

    }

}
