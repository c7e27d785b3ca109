package com.ixdebex.main.xml;

import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the API's XML answers by tag name, without namespaces.
 */
public class XMLParser {

    /** The parsed document, or null when the text is not XML. */
    public Document getDomElement(String xml) {
        try {
            InputSource is = new InputSource(new StringReader(xml));
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
        } catch (Exception e) {
            Log.e("XMLParser", "parse error", e);
            return null;
        }
    }

    /** Text of the first descendant of item with that tag, "" when there is none. */
    public String getValue(Element item, String tag) {
        NodeList n = item.getElementsByTagName(tag);
        return n.getLength() == 0 ? "" : getElementValue(n.item(0));
    }

    /** Text directly inside the node, "" when it has none. */
    public final String getElementValue(Node elem) {
        StringBuilder text = new StringBuilder();
        if (elem != null) {
            for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                    text.append(child.getNodeValue());
                }
            }
        }
        return text.toString();
    }
}
