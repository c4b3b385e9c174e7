/*
 * Renders objects as indented text for debugging. dumpVar recurses through maps, collections, map
 * entries, DOM nodes and arrays, writing a header line and a closing bracket around each
 * container's items, which sit one tab deeper. Plain objects are written with toString on a line
 * of their own. dumpObject instead lists an object's declared fields by reflection.
 */
package ru.seltevo.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public class DebugUtils {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");   

    public static void dumpVar(Object var) throws Exception {
        // Output goes through a PrintWriter over System.out, which the overload below flushes.
        dumpVar(var, new PrintWriter(System.out));
    }

    public static void dumpVar(Object var, Writer writer) throws Exception {
        dumpVar(var, writer, 0);
        writer.flush();    
    }

    private static void dumpVar(Object var, Writer writer, int level) throws Exception {
        if (var == null) {
            dumpVar("<null>", writer, level);
        } else if (var instanceof Map<?,?>) {
            Map<?,?> map = (Map<?,?>)var;
            dumpVar(map.getClass().getCanonicalName() + " (Map)[", writer, level);
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                dumpVar(entry, writer, level + 1);
            }
            dumpVar("]", writer, level);
        } else if (var instanceof Collection<?>) {
            Collection<?> collection = (Collection<?>)var;
            dumpVar(collection.getClass().getCanonicalName() + " (Collection)[", writer, level);
            for (Object item : collection) {
                dumpVar(item, writer, level + 1);
            }
            dumpVar("]", writer, level);
        } else if (var instanceof Map.Entry<?,?>) {
            // An entry is printed on one line as key=value. The value is dumped into a scratch
            // writer, trimmed of its leading tabs and final separator, then written at this level;
            // e.g. entry a=1 at level 1 becomes a tab followed by a=1.
            Map.Entry<?,?> entry = (Map.Entry<?,?>)var;
            StringWriter stringWriter = new StringWriter();
            dumpVar(entry.getValue(), stringWriter, level);
            dumpVar(entry.getKey() + "=" + stringWriter.toString().trim(), writer, level);
        } else if (var instanceof Node) {
            // A DOM node is serialized with an indenting XML transformer, and the resulting text
            // is written as one item.
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter writer2 = new StringWriter();
            transformer.transform(new DOMSource((Node)var), new StreamResult(writer2));
            dumpVar(writer2.toString(), writer, level);
        } else if (var.getClass().isArray()) {
            dumpVar(var.getClass().getCanonicalName() + " (array)[", writer, level);
            for (int i = 0; i < Array.getLength(var); i++) {
                dumpVar(Array.get(var, i), writer, level + 1);
            }
            dumpVar("]", writer, level);
        } else {
            // Leaf case: one tab per nesting level, then the text and the platform line separator.
            for (int i = 0; i < level; i++) {
                writer.append('\t');
            }
            writer.append(var.toString());
            writer.append(LINE_SEPARATOR);
        }
    }            

    public static String dumpObject(Object var) {
        StringBuilder sb = new StringBuilder();
        sb.append(var.getClass().getName()).append("@[");
        // Only fields declared by the object's own class are listed; a field whose read throws
        // shows the exception in place of its value.
        for (Field field : var.getClass().getDeclaredFields()) {                
            field.setAccessible(true);
            sb.append(field.getName()).append("=");
            try {                    
                sb.append(field.get(var));
            } catch (Exception ex) {                    
                sb.append(ex);
            }
            sb.append(";");
        }
        // Ends with the hash code in hex, e.g. 255 gives ff.
        sb.append("]@").append(Integer.toHexString(var.hashCode()));                    
        return sb.toString();
    }
}
