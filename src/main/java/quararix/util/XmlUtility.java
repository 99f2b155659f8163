/*
 * DOM and SAX helpers for XML config: parsing a stream, finding a direct child element, and
 * writing indented UTF-8 output through a TransformerHandler. loadObject fills a bean from an
 * element by matching setter names to child elements or attributes, and it recurses into nested
 * beans.
 */
package quararix.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.AttributesImpl;

public class XmlUtility {

    private static final Logger logger = Logger.getLogger(XmlUtility.class);

    public static Document parse(InputStream in) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    }

    public static Element getChildElementByTagName(Element element, String name) {
        if (element == null)
            return null;
        // Only direct children are searched, not deeper descendants. The first match in document
        // order is returned, or null when there is none.
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName()))
                return (Element) n;
        }
        return null;
    }

    /**
     * Sets each property of the object that the element names by a child element or an attribute.
     */
    public static void loadObject(Element element, Object object) {
        if (element == null)
            return;
        for (Method m : object.getClass().getMethods()) {
            // Only one-argument methods named set plus at least one more character count as
            // properties.
            if (!m.getName().startsWith("set") || m.getName().length() < 4 || m.getParameterTypes().length != 1)
                continue;
            // For example, setRmiPort gives the name rmiPort.
            String name = Character.toLowerCase(m.getName().charAt(3)) + m.getName().substring(4);
            Class<?> type = m.getParameterTypes()[0];
            Element child = getChildElementByTagName(element, name);
            // A child element takes precedence over an attribute of the same name, and
            // getTextContent of a child joins all of its descendant text.
            String text = child != null ? child.getTextContent() : element.hasAttribute(name) ? element.getAttribute(name) : null;
            if (text == null)
                continue;
            try {
                Object value;
                if (type == String.class) {
                    value = text.trim();
                } else if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
                    // wrap maps a primitive to its box, such as int to Integer, whose
                    // valueOf(String) parses the text; boxed types stay as they are. For example,
                    // <rmiPort>40002</rmiPort> calls setRmiPort with Integer.valueOf("40002"),
                    // which unboxes to 40002.
                    Class<?> boxed = MethodType.methodType(type).wrap().returnType();
                    value = boxed.getMethod("valueOf", String.class).invoke(null, text.trim());
                } else if (child != null) {
                    // Other types need a public no-argument constructor and are filled from the
                    // child's own elements and attributes.
                    value = type.newInstance();
                    loadObject(child, value);
                } else {
                    continue;
                }
                // A failed parse or setter is logged and skipped, so the remaining properties
                // still load.
                m.invoke(object, value);
            } catch (Exception e) {
                logger.warn("Cannot set " + name + " of " + object.getClass().getName(), e);
            }
        }
    }

    public static TransformerHandler newTransformerHandler(OutputStream os) throws Exception {
        // The default TransformerFactory must support SAX for this cast to succeed.
        TransformerHandler handler = ((SAXTransformerFactory) SAXTransformerFactory.newInstance()).newTransformerHandler();
        handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        handler.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes");
        handler.setResult(new StreamResult(os));
        return handler;
    }

    public static void addAttribute(AttributesImpl attributes, String name, String value) {
        attributes.addAttribute("", "", name, "CDATA", value);
    }
}
