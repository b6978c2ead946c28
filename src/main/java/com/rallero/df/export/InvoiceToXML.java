package com.rallero.df.export;

import com.rallero.df.Invoice;
import com.rallero.df.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class for exporting invoices to XML
 *
 */
public class InvoiceToXML {
   
   /**
    * Convert Invoice to XML
    * @param invoice invoice to convert
    * @return invoice as XML string
    */
   public static String marshall(Invoice invoice) {
      
      // The element order follows getDeclaredMethods, which guarantees no order.
      StringBuilder sb = new StringBuilder();
      sb.append("<?xml version=\"1.0\"?>\n");
      sb.append("<invoice>\n");
      
      // Get methods
      Method[] ms = invoice.getClass().getDeclaredMethods();
      for (Method m : ms) {
         // Each getter becomes a tag named after the lowercased rest of its name, so getTomDatum
         // gives <tomdatum>. These names must match the tags unmarshall reads.
         if (m.getName().startsWith("get") && !m.getName().equals("getText")) {
            Object val;
            try {
               val = m.invoke(invoice);
               // A null value, such as the receiver address of an invoice whose recipient is a
               // Contact, gets no element, so unmarshall leaves it null.
               if (val != null && !m.getName().equals("contact")) {
                  if (m.getName().equals("getData")) {
                     sb.append(" <data>\n");
                     // getData is expected to return rows of columns. Each cell is written as its
                     // toString inside <col>.
                     Vector<Vector> v = (Vector<Vector>)val;
                     for (Vector r : v) {
                        
                        sb.append("  <row>\n");
                        for (Object obj : r) {
                           sb.append("   <col>");
                           sb.append(escape(String.valueOf(obj)));
                           sb.append("</col>\n");
                        }
                        sb.append("  </row>\n");
                        
                     }
                     sb.append(" </data>\n");
                     
                  } else {
                     // A value is written as its toString, with &, < and > escaped. A LinkedHashMap
                     // prints as {k=v, k=v}, the form unmarshall parses for receiveradress.
                     sb.append(" <" + m.getName().substring(3).toLowerCase() + ">");
                     sb.append(escape(String.valueOf(val)));
                     sb.append("</" + m.getName().substring(3).toLowerCase() + ">\n");
                  }
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }
      }
      
      sb.append("</invoice>");
      
      return  sb.toString();
   }

   private static String escape(String text) {
      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
   }

   /**
    * Convert a directory full of invoices to XML
    * @param dir directory containing .inv files
    */
   public static void marshallDir(File dir) {
      
      File[] files = dir.listFiles(new FilenameFilter() {
         public boolean accept(File dir, String name) {
            return name.toLowerCase().endsWith(".inv");
         }
      } );
      
      for (File file : files) {
         
         // Each file has its own try, so one bad invoice does not stop the rest of the directory.
         try {
         
            Invoice i = Utils.loadInvoice(file);
            String xml = marshall(i);

            // Write to disk
            String xmlFile = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf(".inv")) + ".xml";
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8")) {
               writer.write(xml);
            }
            
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }
      
   }
   
   public static void marshallFile(File file) {
      try {
         
         Invoice i = Utils.loadInvoice(file);
         String xml = marshall(i);

         // Write to disk
         String xmlFile = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf(".inv")) + ".xml";
         try (Writer writer = new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8")) {
            writer.write(xml);
         }
         
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   
   /**
    * Shared across calls, so each call starts it at null; a parse that fails leaves it null.
    */
   private static Invoice invoice = null;

   /**
    * Convert XML to Invoice
    * @param xml XML file to read
    * @return parsed invoice
    */
   public static Invoice unmarshall(File xml) {
      
      invoice = null;
      try {
         SAXParserFactory factory = SAXParserFactory.newInstance();
         // Refuse DOCTYPE declarations so no external entities are resolved
         factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         SAXParser saxParser = factory.newSAXParser();
         
         DefaultHandler handler = new DefaultHandler() {
            
           Vector<Vector> data;
           Vector row;
           String chars; 
           // True only between a start tag and the next end tag, so whitespace between elements
           // does not overwrite chars. Each start tag clears chars, so an empty element reads as
           // "" rather than the whitespace or text that came before it.
           boolean on = false;
            
            public void startElement(String uri, String localName,
                  String qName, Attributes attributes) throws SAXException {
               on = true;
               chars = "";
               if (qName.equals("invoice")) {
                  invoice = new Invoice();
               } else if (qName.equals("data")) {
                  data = new Vector<Vector>();
               } else if (qName.equals("row")) {
                  row = new Vector();
               } else if (qName.equals("col")) {
                  
               } else if (qName.equals("datum")) {
                  
               }
            }
            

            public void endElement(String uri, String localName, String qName)
                  throws SAXException {
               on = false;
               if (qName.equals("data")) {
                  invoice.setData(data);
               } else if (qName.equals("row")) {
                  data.add(row);
               } else if (qName.equals("col")) {
                  row.add(chars);
                  chars = "";
               } else if (qName.equals("datum")) {
                  invoice.setDatum(chars);
                  chars = "";
               } else if (qName.equals("tomdatum")) {
                  invoice.setTomDatum(chars);
                  chars = "";
               } else if (qName.equals("bg")) {
                  invoice.setBg(chars);
                  chars = "";
               } else if (qName.equals("swish")) {
                  invoice.setSwish(chars);
                  chars = "";
               } else if (qName.equals("kontakt")) {
                  invoice.setKontakt(chars);
                  chars = "";
               } else if (qName.equals("receiveradress")) {
                  LinkedHashMap<String,String> receiverAdress = new LinkedHashMap<String, String>();
                  // Reverses Map.toString: {namn=A, ort=B} becomes the entries "namn"->"A" and
                  // "ort"->"B", and {} no entry. marshall writes this element only for an invoice
                  // that has a receiver address; an entry without "=" throws, which ends the
                  // parse in the outer catch.
                  String string = chars.replace('}', ' ').replace('{', ' ').trim();
                  String[] post = string.isEmpty() ? new String[0] : string.split(", ");
                  for (String s : post) {
                     String[] pair = s.split("=", 2);
                     receiverAdress.put(pair[0], pair[1]);
                  }
                  invoice.setReceiverAdress(receiverAdress);
                  chars = "";
               } else if (qName.equals("filepath")) {
                  invoice.setFilePath(chars);
                  chars = "";
               } else if (qName.equals("fnr")) {
                  invoice.setFnr(chars);
                  chars = "";
               }
            }

            @Override
            public void characters(char[] ch, int start, int length)
                  throws SAXException {
               // The parser may hand an element's text over in several pieces.
               if (on) {
                  chars += new String(ch, start, length);
               }
            }
        
         };
         
         // Parse the input
         saxParser.parse(xml.getAbsolutePath(), handler);
         
      } catch(Exception e) {
       e.printStackTrace();
       invoice = null;
      }
      
      return invoice;
   }
   
   public static void main(String argv[]) throws Exception {

      // Convert directory
      marshallDir(new File("C:\\Users\\user\\DFact\\2019\\1\\"));

   }
   
}
