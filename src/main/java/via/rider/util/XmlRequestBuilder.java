/*
 * Builds an XML document in a string held in memory. The constructor opens a UTF-8 document;
 * startTag, endTag and addElement append elements in the fixed namespace; toString flushes the
 * serializer and returns the text written so far. Callers must pair their own start and end tags.
 */
package via.rider.util;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringWriter;

/** Writes an XML request body element by element, in the given namespace ("" for none). */
public class XmlRequestBuilder {
    private final String namespace;
    private final StringWriter writer = new StringWriter();
    private final XmlSerializer serializer = Xml.newSerializer();

    public XmlRequestBuilder(String namespace) throws IOException {
        this.namespace = namespace;
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", null);
    }

    public void startTag(String name) throws IOException {
        serializer.startTag(namespace, name);
    }

    public void endTag(String name) throws IOException {
        serializer.endTag(namespace, name);
    }

    public void addElement(String name, String value) throws IOException {
        startTag(name);
        // A null value gives an element with no text.
        if (value != null) serializer.text(value);
        endTag(name);
    }

    public void addElement(String name, int value) throws IOException {
        addElement(name, String.valueOf(value));
    }

    @Override
    public String toString() {
        try {
            // The flush moves pending serializer output into the writer first; toString cannot
            // throw checked exceptions, so an IOException is rethrown as IllegalStateException.
            serializer.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return writer.toString();
    }
}
