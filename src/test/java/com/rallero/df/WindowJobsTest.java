/*
 * Tests the look-and-feel switch, which restarts the main window, and the questions asked when it
 * closes. Unlike the WindowTest subclasses, each test starts its own window with Gui.start and
 * disposes or closes it itself, because the restart replaces the frame and the closing test keeps
 * it open. Stored settings are checked in if.properties through ToolJobsTest.settings.
 */
package com.rallero.df;

import static com.rallero.df.Gui.answer;
import static com.rallero.df.Gui.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rallero.df.log.Log;
import com.rallero.df.util.Utils;

import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The theme with its restart, and closing the main window.
 */
public class WindowJobsTest {

    /**
     * One row of 3 hours at 400, passed to Gui.saveInvoice.
     */
    static final String[] HOURS = {"Konsult", "3", "400"};

    @BeforeClass
    public static void home() throws Exception {
        Gui.home(true);
    }

    @Test
    public void themeIsStoredAndTheRestartedWindowReopensTheInvoiceAndServesItsActions() throws Exception {
        DFact f = Gui.start();
        Gui.saveInvoice(f, "Tema AB", HOURS);
        String nr = Gui.current(f).getInvoice().getFnr();
        Gui.menu(f, "Metal");
        answer("Yes");
        // The restart builds a new frame; the wait ends once DFact.getFrame returns a different
        // frame that is showing.
        Gui.waitUntil("the restarted window", () -> DFact.getFrame() != f && DFact.getFrame().isShowing());
        DFact g = (DFact) DFact.getFrame();
        assertFalse(f.isDisplayable());
        assertEquals(MetalLookAndFeel.class.getName(), ToolJobsTest.settings().getProperty("LookAndFeelClassName"));
        // The new window reopens the invoice that was current before the switch.
        assertEquals(nr, Gui.current(g).getInvoice().getFnr());

        // Taken before Ny faktura, which then shows this number in the header while no invoice is
        // loaded.
        String next = DFact.getNextFaktnr();
        Gui.tool(g, "Ny faktura");
        assertNull(Gui.current(g).getInvoice());
        assertEquals(next, Gui.current(g).headerPanel.nrField.getText());
        edt(g::dispose);
    }

    static void closeWindow(DFact f) throws Exception {
        // Posted without waiting, so the test thread stays free to answer the question the closing
        // handler raises.
        SwingUtilities.invokeLater(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
    }

    @Test
    public void closingAsksToSaveAChangedInvoiceOrChangedSettingsAndAvslutaCloses() throws Exception {
        DFact f = Gui.start();
        // The program exits as soon as the closing handler returns; here the window stays so the
        // files can be read at that moment.
        edt(() -> f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE));
        File pdf = Gui.saveInvoice(f, "Stäng AB", HOURS);
        String nr = Gui.current(f).getInvoice().getFnr();
        edt(() -> Gui.current(f).table.setValueAt("Ändrad", 0, 0));
        closeWindow(f);
        // Yes to saving: the edited cell goes into the invoice's .inv file beside its PDF, and the
        // log gets an ÄNDRAD entry.
        assertTrue(answer("Yes").contains("ändringar i aktuell faktura"));
        // Lets the closing handler finish on the event thread before the files are read.
        edt(() -> { });
        assertEquals("Ändrad", Utils.loadInvoice(new File(pdf.getParent(), nr + ".inv")).getText());
        assertTrue(Log.getInstance().getLogAsString().contains("ÄNDRAD:" + nr));

        Properties changed = new Properties();
        changed.putAll(VFProps.getProperties());
        changed.setProperty("Swish", "999");
        // A copy with one changed value, so the settings in memory differ from the file.
        VFProps.setProperties(changed);
        closeWindow(f);
        assertTrue(answer("Yes").contains("Inställningarna har ändrats"));
        edt(() -> { });
        assertEquals("999", ToolJobsTest.settings().getProperty("Swish"));

        Gui.menu(f, "Avsluta");
        // Avsluta disposes the window.
        assertFalse(f.isDisplayable());
    }
}
