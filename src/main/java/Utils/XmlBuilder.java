/*
 * Builds XML request text in two ways. An instance serializes a header map and a body map through
 * an XmlPull serializer. The output has a Transaction root containing a Transaction_Header section
 * and then a Transaction_Body section, with each map entry as one child element. The static helper
 * concatenates element text by hand, without the serializer.
 */
package Utils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XmlBuilder {
    private HashMap<String, String> header = null;
    private HashMap<String, String> body = null;

    public XmlBuilder(HashMap<String, String> header, HashMap<String, String> body) {
        this.header = header;
        this.body = body;
    }

    /**
     * Writes a UTF-8 declaration marked standalone. Any exception, such as a null map or a key
     * that is not a legal element name, is printed and leaves the result as the empty string.
     */
    public String toXml() {
        String xmlResult = "";
        try {
            StringWriter mStringWriter = new StringWriter();
            XmlSerializer sl = XmlPullParserFactory.newInstance().newSerializer();
            sl.setOutput(mStringWriter);
            sl.startDocument("UTF-8", true);

            sl.startTag(null, "Transaction");
            appendSection(sl, "Transaction_Header", this.header);
            appendSection(sl, "Transaction_Body", this.body);
            sl.endTag(null, "Transaction");

            sl.endDocument();
            xmlResult = mStringWriter.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xmlResult;
    }

    /**
     * Child elements follow HashMap iteration order, which is unspecified; text() writes each
     * value as escaped character data.
     */
    private void appendSection(XmlSerializer sl, String sectionName, HashMap<String, String> section) throws IOException {
        Iterator<Map.Entry<String, String>> it = section.entrySet().iterator();
        sl.startTag(null, sectionName);

        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();

            sl.startTag(null, key);
            sl.text(value);
            sl.endTag(null, key);
        }
        sl.endTag(null, sectionName);
    }

    /**
     * Appends names and values verbatim in the LinkedHashMap's insertion order; a null value
     * appears as the text null. An empty or null elementName leaves the children unwrapped.
     */
    public static String buildXmlElement(String elementName, LinkedHashMap<String, String> nodeMap) {
        StringBuilder sb = new StringBuilder();
        if (!"".equals(elementName) && elementName != null) {
            String start = "<" + elementName + ">";
            sb.append(start);
        }
        if (nodeMap != null) {
            for (String nodeName : nodeMap.keySet()) {
                sb.append("<" + nodeName + ">");
                sb.append(nodeMap.get(nodeName));
                sb.append("</" + nodeName + ">");
            }
            if (!"".equals(elementName) && elementName != null) {
                String end = "</" + elementName + ">";
                sb.append(end);
            }
        }

        return sb.toString();
    }

}
