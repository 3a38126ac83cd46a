/*
 * Flattens an XML stream into a map from element name to trimmed text, ignoring nesting and
 * attributes. The inner handler creates a fresh map in the shared result field at startDocument,
 * fills it from the SAX callbacks, and parse returns it. One instance therefore must not run two
 * parses at once. Elements with the same name anywhere in the document share one entry, and their
 * text is joined.
 */
package Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser {
    private HashMap<String, String> result = null;

    /**
     * Each successful call returns a new map; a parse error throws before the return.
     */
    public HashMap<String, String> parse(InputStream is) throws SAXException, ParserConfigurationException, IOException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();

        parser.parse(is, new ElementHandler());
        return result;
    }

    private class ElementHandler extends DefaultHandler {
        private String currentTag = "";

        @Override
        public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
            // external entities are never loaded
            return new InputSource(new StringReader(""));
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            String characterValue = new String(ch, start, length);

            if (currentTag != null && !"".equals(currentTag.trim())) {
                if (!"".equals(characterValue.trim()) && !"\n".equals(characterValue.trim())) {
                    if (result.containsKey(currentTag)) {
                        String previous = result.get(currentTag);
                        String combined = previous + characterValue;
                        result.put(currentTag, combined);
                    } else {
                        result.put(currentTag, characterValue);
                    }
                }
            }
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            super.endElement(uri, localName, qName);
            // Trims only the ends of the joined text once the element closes; for example "  12 "
            // gives "12", and inner spaces are kept.
            String value = result.get(qName);
            if (value != null) {
                result.put(qName, value.trim());
            }
        }


        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
            result = new HashMap<String, String>();
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            currentTag = qName;
            // Adds an empty entry so elements without text, such as containers, still appear; an
            // existing entry is left alone so repeated names keep their accumulated text.
            if (!result.containsKey(currentTag)) {
                result.put(currentTag, "");
            }
        }
    }

}
