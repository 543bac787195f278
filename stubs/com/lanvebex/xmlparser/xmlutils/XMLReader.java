// Stand-in for the portal server's XML parser, on the JDK's DOM.
package com.lanvebex.xmlparser.xmlutils;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLReader {
    private Document document;

    public void parse(InputSource source) throws Exception {
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
    }

    public Document getDocument() {
        return document;
    }
}
