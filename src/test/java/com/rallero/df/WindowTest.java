package com.rallero.df;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Base of the tests that drive a main window: a prepared user.home for the class, and a window
 * started as DFact.main does for each test.
 */
public abstract class WindowTest {

    protected static final String[] HOURS = {"Konsult", "3", "400"};
    protected DFact f;

    @BeforeClass
    public static void home() throws Exception {
        Gui.home(true);
    }

    @Before
    public void start() throws Exception {
        f = Gui.start();
    }

    @After
    public void close() throws Exception {
        Gui.edt(f::dispose);
    }
}
