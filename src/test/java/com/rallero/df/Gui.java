package com.rallero.df;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.rallero.df.contacts.ContactPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Test helper: a fresh user.home, the program started as its main does, the invoice table filled
 * as the cell editor does, and modal dialogs answered from the test by pressing their buttons.
 */
public final class Gui {

    // MouseEvent's class initializer takes the AWT lock: run it before any window is shown, as
    // the X event thread can otherwise wait for it while holding that lock (a deadlock).
    static {
        MouseEvent.getMouseModifiersText(0);
    }

    /** The user's own home, before the tests point user.home elsewhere. */
    public static final String USER_HOME = System.getProperty("user.home");

    /** Where the rundll32 stand-in logs what the program opens (set by the build). */
    public static final File OPEN_LOG = new File(System.getenv("DFACT_OPEN_LOG"));

    /**
     * Points user.home at a fresh folder. With settings, it holds DFact/if.properties made from
     * the bundled defaults, with the mail server at 127.0.0.1:3025, so no first-start question
     * comes.
     */
    public static File home(boolean settings) throws IOException {
        File home = Files.createTempDirectory("dfact-home").toFile();
        System.setProperty("user.home", home.getPath());
        seen = OPEN_LOG.length();
        if (settings) {
            File dir = new File(home, "DFact");
            dir.mkdirs();
            Properties p = new Properties();
            try (InputStream in = Gui.class.getResourceAsStream("resources/if.properties")) {
                p.load(in);
            }
            p.setProperty("prefix", Calendar.getInstance().get(Calendar.YEAR) + "-");
            p.setProperty("companyname", "Testbolaget AB");
            p.setProperty("mail.smtp.host", "127.0.0.1");
            p.setProperty("mail.smtp.port", "3025");
            p.setProperty("mail.smtp.username", "faktura@example.com");
            p.setProperty("mail.smtp.password", "hemligt");
            try (OutputStream out = new FileOutputStream(new File(dir, "if.properties"))) {
                p.store(out, "");
            }
        }
        return home;
    }

    public interface Main {
        void run() throws Exception;
    }

    /** Runs a main on a thread of its own, as its modal dialogs would block the test. */
    public static Thread background(Main main) {
        Thread t = new Thread(() -> {
            try {
                main.run();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        t.start();
        return t;
    }

    /** Runs DFact.main and returns its window. */
    public static DFact start(String... args) throws Exception {
        DFact.main(args);
        return (DFact) DFact.getFrame();
    }

    public static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    public static <T> T edt(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /**
     * Clicks the button or menu item with this text inside c. Returns when its handler is done or
     * has opened a modal dialog.
     */
    public static void press(Container c, String text) throws Exception {
        AbstractButton b = button(c, text);
        assertNotNull("no button " + text, b);
        SwingUtilities.invokeLater(b::doClick);
        edt(() -> { });
    }

    /** Clicks a button of the main window's tool bar. */
    public static void tool(DFact f, String text) throws Exception {
        press(find(f, JToolBar.class), text);
    }

    /** Clicks a menu item of the main window's menu bar. */
    public static void menu(DFact f, String text) throws Exception {
        press(f.getJMenuBar(), text);
    }

    /** The newest showing window, other than the main one, holding a button with this text. */
    public static Window dialog(String text) throws Exception {
        return window("a window with " + text, w -> button(w, text) != null);
    }

    /** The newest showing window, other than the main one, holding a component of this type. */
    public static Window dialogWith(Class<?> type) throws Exception {
        return window("a window with " + type.getSimpleName(), w -> find(w, type) != null);
    }

    private static Window window(String what, Predicate<Window> p) throws Exception {
        Window[] found = new Window[1];
        waitUntil(what, () -> {
            Window[] all = Window.getWindows();
            for (int i = all.length - 1; i >= 0; i--) {
                if (all[i].isShowing() && all[i] != DFact.getFrame() && p.test(all[i])) {
                    found[0] = all[i];
                    return true;
                }
            }
            return false;
        });
        // Show() posts COMPONENT_SHOWN under the tree lock after the window counts as showing, and
        // an option pane resets its value on that event: let it be handled before any press.
        synchronized (found[0].getTreeLock()) { }
        edt(() -> { });
        return found[0];
    }

    /**
     * Presses this button in the dialog that shows it and waits for the dialog to close. Returns
     * the dialog's message, read before it closes, where it is an option pane.
     */
    public static String answer(String text) throws Exception {
        Window w = dialog(text);
        JOptionPane pane = find(w, JOptionPane.class);
        String message = pane == null ? "" : String.valueOf(pane.getMessage());
        press(w, text);
        waitUntil("closing " + text, () -> !w.isShowing());
        return message;
    }

    public static AbstractButton button(Container c, String text) {
        return first(c, AbstractButton.class, b -> text.equals(b.getText()));
    }

    public static <T> T find(Container c, Class<T> type) {
        return first(c, type, x -> true);
    }

    private static <T> T first(Container c, Class<T> type, Predicate<T> p) {
        Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
        for (Component k : kids) {
            if (type.isInstance(k) && p.test(type.cast(k))) {
                return type.cast(k);
            }
            if (k instanceof Container) {
                T t = first((Container) k, type, p);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    public static String pdfText(File pdf) throws IOException {
        try (PDDocument d = PDDocument.load(pdf)) {
            return new PDFTextStripper().getText(d);
        }
    }

    /**
     * Waits until the rundll32 stand-in is handed a target containing this, among those logged
     * since the last one found, and returns that line.
     */
    public static String opened(String target) throws InterruptedException {
        String[] line = new String[1];
        waitUntil("opening " + target, () -> {
            try {
                byte[] all = OPEN_LOG.exists() ? Files.readAllBytes(OPEN_LOG.toPath()) : new byte[0];
                for (String l : new String(all, (int) seen, all.length - (int) seen, StandardCharsets.UTF_8).split("\n")) {
                    if (l.contains(target)) {
                        line[0] = l;
                        seen = all.length;
                        return true;
                    }
                }
            } catch (IOException ex) {
                fail(ex.toString());
            }
            return false;
        });
        return line[0];
    }

    private static long seen;

    /** The invoice tab of the window. */
    public static InvoicePanel current(DFact f) {
        return (InvoicePanel) f.ftabs.getSelectedComponent();
    }

    /** The number and the recipient panel of the window's invoice. */
    public static String number(DFact f) {
        return current(f).headerPanel.nrField.getText();
    }

    public static ContactPanel recipient(DFact f) {
        return current(f).contactPanel;
    }

    /** Ny faktura, each row typed as Text, Antal, a' pris, and the recipient's name. */
    public static InvoicePanel newInvoice(DFact f, String name, String[]... rows) throws Exception {
        tool(f, "Ny faktura");
        InvoicePanel p = current(f);
        edt(() -> {
            for (int r = 0; r < rows.length; r++) {
                for (int c = 0; c < rows[r].length; c++) {
                    p.table.setValueAt(rows[r][c], r, c);
                }
            }
            p.contactPanel.namnField.setText(name);
        });
        return p;
    }

    /** A new invoice saved with Spara; returns its PDF. */
    public static File saveInvoice(DFact f, String name, String[]... rows) throws Exception {
        String nr = newInvoice(f, name, rows).headerPanel.nrField.getText();
        tool(f, "Spara");
        return new File(DFact.currentDir, nr + ".pdf");
    }

    public static JTable table(InvoicePanel p) {
        return p.table;
    }

    /**
     * An invoice as InvoicePanel keeps it: the given rows of six cells, blank rows, and the totals
     * row, with the Ex. moms, Moms and Netto sums.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Invoice invoice(String fnr, String datum, String[]... rows) {
        Vector data = new Vector();
        double[] sums = new double[6];
        for (int r = 0; r < DFact.numRows; r++) {
            String[] cells = r < rows.length ? rows[r] : new String[]{"", "", "", "", "", ""};
            if (r == DFact.numRows - 1) {
                cells = new String[]{"", "", "", String.format("%.2f", sums[3]), String.format("%.2f", sums[4]), String.format("%.2f", sums[5])};
            }
            Vector row = new Vector();
            for (int c = 0; c < 6; c++) {
                row.add(cells[c]);
                if (c > 2 && cells[c].length() > 0) {
                    sums[c] += Double.parseDouble(cells[c]);
                }
            }
            data.add(row);
        }
        Invoice i = new Invoice();
        i.setData(data);
        i.setFnr(fnr);
        i.setDatum(datum);
        i.setTomDatum(datum);
        i.setBg("000-0000");
        i.setSwish("123");
        i.setKontakt("Anna");
        return i;
    }

    /** Writes the invoice as InvoicePanel.save does, as dir/fnr.inv. */
    public static File write(Invoice i, File dir) throws IOException {
        File file = new File(dir, i.getFnr() + ".inv");
        i.setFilePath(file.getPath());
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(i);
        }
        return file;
    }
}
