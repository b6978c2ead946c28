/*
 * Runs main against an empty user.home and answers its first-start dialogs from the test thread,
 * since main blocks on them. Declining must end in an InstallerException with no folder and no
 * window; accepting must write the settings and month folder and survive a theme restart quietly.
 */
package com.rallero.df;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The declined start runs first, while no other window has been made. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstStartTest {

    @Test
    public void declinedFirstStartAbortsMakesNoFolderAndLeavesNoWindow() throws Exception {
        File home = Gui.home(false);
        Exception[] thrown = new Exception[1];
        // A plain thread instead of Gui.background, so the exception from main is kept in thrown
        // for the assertion rather than rethrown.
        Thread main = new Thread(() -> {
            try {
                DFact.main(new String[0]);
            } catch (Exception ex) {
                thrown[0] = ex;
            }
        });
        main.start();

        Gui.answer("No");
        assertTrue(Gui.answer("OK").contains("avbryts"));
        main.join(30000);
        assertTrue(thrown[0] instanceof InstallerException);
        assertFalse(new File(home, "DFact").exists());
        // An empty EDT task lets pending events run first, so windows closed by the abort are no
        // longer displayable.
        Gui.edt(() -> { });
        for (Window w : Window.getWindows()) {
            assertFalse(w.isDisplayable());
        }
    }

    @Test
    public void firstStartCreatesFoldersAsksNameWritesSettingsAndShowsThem() throws Exception {
        File home = Gui.home(false);
        Thread main = Gui.background(() -> DFact.main(new String[0]));

        Gui.answer("Yes");
        // The name prompt is the window with an OK button; its text field gets the company name on
        // the EDT.
        Window ask = Gui.dialog("OK");
        Gui.edt(() -> Gui.find(ask, JTextField.class).setText("Testbolaget AB"));
        Gui.press(ask, "OK");
        assertTrue(Gui.answer("OK").contains("Välkommen"));
        Window settings = Gui.dialog("Stäng");
        assertEquals("Inställningar", ((JDialog) settings).getTitle());
        Gui.press(settings, "Stäng");
        main.join(30000);

        Calendar cal = Calendar.getInstance();
        File dfact = new File(home, "DFact");
        // Calendar.MONTH counts from zero, hence the + 1; the folder has no leading zero, so March
        // is 3.
        assertTrue(new File(dfact, cal.get(Calendar.YEAR) + File.separator + (cal.get(Calendar.MONTH) + 1)).isDirectory());
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(dfact, "if.properties"))) {
            p.load(in);
        }
        assertEquals("Testbolaget AB", p.getProperty("companyname"));
        assertEquals("25,12,6", p.getProperty("Moms"));
        assertEquals(cal.get(Calendar.YEAR) + "-", p.getProperty("prefix"));
        assertEquals("Ditt företag", p.getProperty("Namn"));

        // A theme restart in the same session shows neither the welcome nor the settings again.
        DFact f = (DFact) DFact.getFrame();
        Gui.menu(f, "Metal");
        Gui.answer("Yes");
        // The restart makes a new frame; polling waits until getFrame returns it and it shows.
        Gui.waitUntil("the restarted window", () -> DFact.getFrame() != f && DFact.getFrame().isShowing());
        Gui.edt(() -> { });
        for (Window w : Window.getWindows()) {
            assertTrue(w == DFact.getFrame() || !w.isShowing());
        }
    }
}
