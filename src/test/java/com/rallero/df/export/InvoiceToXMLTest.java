/*
 * Round-trips invoices through InvoiceToXML. An invoice written to X-1.inv is marshalled to a
 * string, then through marshallFile to X-1.xml, and read back field by field. A second invoice
 * with a receiver address goes through marshallDir, and again through marshallFile after its
 * address map is emptied. A truncated document shows that unmarshall returns null instead of an
 * invoice.
 */
package com.rallero.df.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rallero.df.Gui;
import com.rallero.df.Invoice;
import com.rallero.df.contacts.Contact;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import org.junit.Test;

/**
 * Invoices to XML and back.
 */
public class InvoiceToXMLTest {

    @Test
    public void invoiceFilesGoToXmlAndBack() throws Exception {
        File dir = Files.createTempDirectory("xml").toFile();
        // As Spara saves it: the recipient is a Contact, and there is no receiver address.
        Invoice i = Gui.invoice("X-1", "2026-03-01", new String[]{"Bygg & Co <AB>", "2", "500", "1000.00", "250.00", "1250.00"});
        // The Contact gets only a name, so the XML string below must still hold no ">null<"
        // element for the fields left unset.
        Contact kund = new Contact();
        kund.setNamn("Kund AB");
        i.setContact(kund);
        File inv = Gui.write(i, dir);

        String xml = InvoiceToXML.marshall(i);
        assertTrue(xml, xml.contains("<fnr>X-1</fnr>") && !xml.contains(">null<"));
        // MarshallFile writes X-1.xml next to the .inv file it is given, and unmarshall reads that
        // file.
        InvoiceToXML.marshallFile(inv);
        Invoice back = InvoiceToXML.unmarshall(new File(dir, "X-1.xml"));
        assertEquals("X-1", back.getFnr());
        assertEquals("2026-03-01", back.getDatum());
        // The tom-date is never set here and still equals the invoice date.
        assertEquals("2026-03-01", back.getTomDatum());
        // Bg, Swish and Kontakt are not set in this test, so they come back as Gui.invoice gave
        // them.
        assertEquals("000-0000", back.getBg());
        assertEquals("123", back.getSwish());
        assertEquals("Anna", back.getKontakt());
        // The path read back is that of the .inv file, not the XML file.
        assertEquals(inv.getPath(), back.getFilePath());
        assertEquals(i.getData(), back.getData());

        Invoice withAdress = Gui.invoice("X-2", "2026-03-02");
        LinkedHashMap<String, String> adr = new LinkedHashMap<>();
        adr.put("Namn", "Kund AB");
        adr.put("Adress", "Gatan 1");
        withAdress.setReceiverAdress(adr);
        Gui.write(withAdress, dir);
        // MarshallDir converts the .inv files in the folder, including X-2.inv just written next
        // to X-1.
        InvoiceToXML.marshallDir(dir);
        back = InvoiceToXML.unmarshall(new File(dir, "X-2.xml"));
        assertEquals("X-2", back.getFnr());
        assertEquals("Kund AB", back.getReceiverName());
        // The map is compared with equals, so both entries, Namn and Adress, must come back with
        // their values.
        assertEquals(adr, back.getReceiverAdress());

        // An empty address map comes back empty; XML that doesn't parse gives no invoice.
        adr.clear();
        // The invoice holds the same map object that was just cleared, so the file is written with
        // an empty address.
        Gui.write(withAdress, dir);
        InvoiceToXML.marshallFile(new File(dir, "X-2.inv"));
        assertEquals(adr, InvoiceToXML.unmarshall(new File(dir, "X-2.xml")).getReceiverAdress());
        File bad = new File(dir, "bad.xml");
        // The tags are left unclosed, so the document does not parse.
        Files.write(bad.toPath(), "<invoice><fnr>X-3</fnr>".getBytes("UTF-8"));
        assertNull(InvoiceToXML.unmarshall(bad));
    }
}
