/*
 * Drives the tool menu and toolbar jobs on a main window that WindowTest starts before and
 * disposes after each test, and checks their effects on disk, in the settings file and on the
 * shown panels. Dialogs and questions are reached through Gui: dialogWith waits for the window
 * holding a component, answer presses a button on the open question and returns its text, and
 * opened checks what the program opened. Invoices come from Gui.saveInvoice with the HOURS row, 3
 * × 400. That gives 1200 net, 300 VAT and 1500 in total, the figures the search and sums tests
 * check.
 */
package com.rallero.df;

import static com.rallero.df.Gui.answer;
import static com.rallero.df.Gui.edt;
import static com.rallero.df.Gui.menu;
import static com.rallero.df.Gui.tool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rallero.df.log.Log;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The logo, settings, search, report, sums, backup, data folder, log, about and help, on a main
 * window started as DFact.main does.
 */
public class ToolJobsTest extends WindowTest {


    /**
     * Reads if.properties from the home folder as it is on disk, so tests see what was stored and
     * not only the settings in memory.
     */
    static Properties settings() throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(DFact.getHomeDir(), "if.properties"))) {
            p.load(in);
        }
        return p;
    }

    /**
     * Waits for a dialog holding a file chooser, then selects and approves the file on the event
     * thread as a user would.
     */
    static void choose(File file) throws Exception {
        JFileChooser fc = Gui.find(Gui.dialogWith(JFileChooser.class), JFileChooser.class);
        edt(() -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
    }

    @Test
    public void logoIsCopiedStoredAndShown() throws Exception {
        File image = new File(Files.createTempDirectory("bild").toFile(), "min-logo.png");
        // A 50 × 20 image, so the width of the shown logo can be traced back to this file.
        ImageIO.write(new BufferedImage(50, 20, BufferedImage.TYPE_INT_RGB), "png", image);
        Gui.newInvoice(f, "", HOURS);
        menu(f, "Byt logotypbild...");
        // Confirms the question shown before the chooser opens.
        answer("Yes");
        choose(image);
        File copy = new File(DFact.getHomeDir(), "min-logo.png");
        // The image is copied into the home folder under its own name and the logo setting points
        // at the copy; this happens after the chooser closes, hence the wait.
        Gui.waitUntil("the stored logo", () -> copy.exists() && copy.getPath().equals(VFProps.getProperty("logo")));
        edt(() -> { }); // the action, on the event thread, is still writing if.properties
        assertEquals(copy.getPath(), settings().getProperty("logo"));
        // The header logo is 50 wide, so the copied image is the one shown.
        assertEquals(50, edt(() -> Gui.current(f).logo.getWidth()).intValue());
    }

    @Test
    public void settingsAreEditedStoredAndShownInHeaderAndFooter() throws Exception {
        Gui.newInvoice(f, "", HOURS);
        tool(f, "Inställningar...");
        Window d = Gui.dialogWith(SettingsPanel.class);
        JTable t = Gui.find(d, JTable.class);
        edt(() -> {
            for (int r = 0; r < t.getRowCount(); r++) {
                // Spara is pressed while the cell is still being edited.
                if ("BankGiro".equals(t.getValueAt(r, 0))) {
                    t.editCellAt(r, 1);
                    ((JTextField) t.getEditorComponent()).setText("555-1234");
                }
            }
        });
        // Saving commits the cell still being edited.
        Gui.press(d, "Spara");
        assertEquals("555-1234", settings().getProperty("BankGiro"));
        assertEquals("555-1234", Gui.current(f).headerPanel.bgField.getText());
        // The new value reaches the file, the header's bank giro field and the footer's static
        // field.
        assertEquals("555-1234", FooterPanel.instance.bg);
    }

    @Test
    public void searchFindsByTextShowsTotalsAndOpensThePdf() throws Exception {
        File pdf = Gui.saveInvoice(f, "Sökbar AB", HOURS);
        String nr = Gui.current(f).getInvoice().getFnr();
        tool(f, "Sök fakturor...");
        Window d = Gui.dialogWith(FindPanel.class);
        FindPanel fp = Gui.find(d, FindPanel.class);
        edt(() -> fp.seekField.setText("sökbar"));
        Gui.press(d, "Sök");
        assertEquals(nr, fp.table.getValueAt(0, 0));
        assertEquals("Sökbar AB", fp.table.getValueAt(0, 2));
        // Row 1 holds the totals, 1500.0 as a Double, for the found invoice.
        assertEquals(1500.0, fp.table.getValueAt(1, 6));
        edt(() -> {
            Rectangle r = fp.table.getCellRect(0, 0, true);
            // A synthetic press with click count 2 on the first cell opens the invoice's PDF.
            fp.table.dispatchEvent(new MouseEvent(fp.table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                    r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
        });
        Gui.opened(pdf.getPath());
        Gui.press(d, "Stäng");
    }

    @Test
    public void reportListsTheFoundInvoices() throws Exception {
        Gui.saveInvoice(f, "Rapport AB", HOURS);
        String nr = Gui.current(f).getInvoice().getFnr();
        tool(f, "Sök fakturor...");
        Window d = Gui.dialogWith(FindPanel.class);
        Gui.press(d, "Sök");
        Gui.press(d, "Skapa rapport");
        // The report is a PDF whose opened path holds dfactrapport; its text lists the invoice
        // number and the recipient.
        String text = Gui.pdfText(new File(Gui.opened("dfactrapport")));
        assertTrue(text, text.contains(nr) && text.contains("Rapport AB"));
        Gui.press(d, "Stäng");
    }

    /**
     * Presses Summa and parses the number after the colon on each of the first three message
     * lines: total, VAT and net.
     */
    static double[] sums(DFact f) throws Exception {
        Gui.press(f, "Summa");
        String[] lines = answer("OK").split("\n");
        double[] v = new double[3];
        for (int i = 0; i < 3; i++) {
            v[i] = Double.parseDouble(lines[i].substring(lines[i].indexOf(':') + 1).trim());
        }
        return v;
    }

    @Test
    public void sumsAddTotalVatAndNetOfTheFolder() throws Exception {
        // The folder may already hold invoices from other tests, so only the change across one
        // save is checked.
        double[] before = sums(f);
        Gui.saveInvoice(f, "Summa AB", HOURS);
        double[] after = sums(f);
        assertEquals(1500.0, after[0] - before[0], 0.001);
        assertEquals(300.0, after[1] - before[1], 0.001);
        assertEquals(1200.0, after[2] - before[2], 0.001);
    }

    @Test
    public void sumsLeaveOutVoidedInvoices() throws Exception {
        File dir = Files.createTempDirectory("summa").toFile();
        Gui.write(Gui.invoice("A-1", "2026-01-10", new String[]{"A", "1", "100", "100.00", "25.00", "125.00"}), dir);
        Invoice voided = Gui.invoice("A-2", "2026-01-11", new String[]{"B", "1", "400", "400.00", "100.00", "500.00"});
        voided.setMakulerad(true);
        Gui.write(voided, dir);
        // The last argument picks the figure: 0 total, 1 VAT, 2 net; the voided 500.00 invoice
        // adds nothing, leaving A-1's 125, 25 and 100.
        assertEquals(125.0, FileTreePanel.getInstance().sumAll(dir, 0, 0), 0.001);
        assertEquals(25.0, FileTreePanel.getInstance().sumAll(dir, 0, 1), 0.001);
        assertEquals(100.0, FileTreePanel.getInstance().sumAll(dir, 0, 2), 0.001);
    }

    @Test
    public void backupZipsTheDataFolderIntoTheChosenFolderAndLogs() throws Exception {
        File pdf = Gui.saveInvoice(f, "Backup AB", HOURS);
        File target = Files.createTempDirectory("backup").toFile();
        tool(f, "Skapa backup...");
        choose(target);
        assertTrue(answer("OK").startsWith("Backup skapad"));
        // The backup is a single new file in the chosen folder.
        File[] zips = target.listFiles();
        assertEquals(1, zips.length);
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(zips[0])) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                names.add(e.getName());
            }
        }
        // Month folder path relative to the home folder, as the entry names are.
        String month = DFact.getHomeDir().toPath().relativize(DFact.currentDir.toPath()).toString();
        assertTrue(names.toString(), names.contains("if.properties") && names.contains(month + "/" + pdf.getName()));
        // The backup is logged with the zip's full path.
        assertTrue(Log.getInstance().getLogAsString().contains("BACKUP:" + zips[0].getPath()));
    }

    @Test
    public void dataFolderIsOpened() throws Exception {
        menu(f, "Öppna datamapp");
        // The home folder itself is what gets opened.
        Gui.opened(DFact.getHomeDir().getPath());
    }

    @Test
    public void eventLogIsShownDecoded() throws Exception {
        Log.getInstance().logBackup("logtest.zip");
        menu(f, "Visa händelselogg..");
        Window d = Gui.dialogWith(JTextArea.class);
        // The log dialog shows the entry decoded, in square brackets.
        assertTrue(Gui.find(d, JTextArea.class).getText().contains("[BACKUP:logtest.zip]"));
        Gui.press(d, "Stäng");
    }

    @Test
    public void aboutDialogShows() throws Exception {
        menu(f, "Om Direkt Faktura 1.0...");
        Window d = Gui.dialogWith(AboutDialog.APanel.class);
        // Found by its panel class; the test only closes it.
        edt(d::dispose);
    }

    @Test
    public void helpShowsTheMainTasks() throws Exception {
        menu(f, "Hjälp...");
        String help = answer("OK");
        // The help text names main tasks such as Ny faktura and Skapa backup.
        assertTrue(help, help.contains("Ny faktura") && help.contains("Skapa backup"));
    }
}
