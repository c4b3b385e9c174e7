/*
 * Builds table columns from one table element of a module XML document and reads cell values from
 * DOM Element rows. The constructor finds /module/tables/table[@id=tableId] and turns each child
 * element into a Col, or into an ExpCol when it has a select attribute. The title comes from a
 * resource bundle, the width bounds from a width attribute and the value class from a class
 * attribute. Each column picks its FieldResolver once, when it is created. getValueAt hands the
 * row element to the column, which reads the attribute named by the column id or evaluates its
 * XPath, then converts the text; setValueAt writes the value back as an attribute.
 */
package ru.seltevo.common.client.table;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.beanutils.ConvertUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Базовая реализация модели таблицы, строящейся на основании XML-модели.
 */
public abstract class AbstractBGTableModelXML
        extends AbstractBGTableModel {

    /**
     * Created on first use by getXPathFactory, so models without ExpCol columns never create one.
     */
    private XPathFactory xPathFactory;
    /**
     * Keyed by expression text and shared by all ExpCol columns of this model, so each distinct
     * expression is compiled once however many cells are read.
     */
    private final Map<String, XPathExpression> xPathCache = new HashMap<>();
    /**
     * Shared by the Date and Calendar resolvers of this model; text must follow day.month.year
     * with a four-digit year.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Получатель значения колонки из строкового значения.
     */
    abstract class FieldResolver {

        /**
         * Gets the raw attribute or node text; a missing attribute or node arrives as "" and never
         * as null.
         */
        abstract Object getValue(String val);
    }

    /**
     * Picks a String-to-value converter for the column class. Double columns are parsed through
     * BigDecimal, so they yield a Double value. Any class not listed here goes through ConvertUtils
     * after trimming.
     */
    private FieldResolver getResolver(final Class<?> clazz) {
        // Object and String columns pass the text through unchanged, including "".
        if (clazz.equals(Object.class) || clazz.equals(String.class)) {
            return new FieldResolver() {
                public Object getValue(String val) {
                    return val;
                }
            };
        } else if (clazz.equals(BigDecimal.class)) {
            return new FieldResolver() {
                public Object getValue(String val) {
                    // BigDecimal.ZERO is passed as the fallback value for the parse.
                    return Utils.parseBigDecimal(val, BigDecimal.ZERO);
                }
            };
        } else if (clazz.equals(Integer.class)) {
            return new FieldResolver() {
                public Object getValue(String val) {
                    // Unlike the BigDecimal, Float and Double branches, no fallback value is
                    // passed here, nor in the Long branch.
                    return Utils.parseInt(val);
                }
            };
        } else if (clazz.equals(Long.class)) {
            return new FieldResolver() {
                public Object getValue(String val) {
                    return Utils.parseLong(val);
                }
            };
        } else if (clazz.equals(Float.class)) {
            return new FieldResolver() {
                public Object getValue(String val) {
                    return Utils.parseFloat(val, 0f);
                }
            };
        } else if (clazz.equals(Double.class)) {
            return new FieldResolver() {
                public Object getValue(String val) {
                    return Utils.parseBigDecimal(val, BigDecimal.ZERO).doubleValue();
                }
            };
        } else if (clazz.equals(Date.class)) {
            return new FieldResolver() {
                public Object getValue(String val) {
                    return TimeUtils.parseDate(val, dateFormat);
                }
            };
        } else if (clazz.equals(Calendar.class)) {
            return new FieldResolver() {
                public Object getValue(String val) {
                    return TimeUtils.parseCalendar(val, dateFormat);
                }
            };
        }
        return new FieldResolver() {
            public Object getValue(String val) {
                // clazz is captured from the enclosing call, so each column's resolver converts to
                // that column's own class.
                return ConvertUtils.convert(val.trim(), clazz);
            }
        };
    }

    /**
     * Колонка таблицы.
     */
    class Col
            extends BGTableModelColumn<Element> {

        /**
         * Chosen once per column, so reading a cell does not repeat the class checks.
         */
        final FieldResolver resolver;

        public Col(String name, String title, Class<?> clazz, int minWidth, int prefferedWidth, int maxWidth,
                   boolean editable, boolean sortable) {
            super(name, title, clazz, minWidth, prefferedWidth, maxWidth, sortable, editable);
            resolver = getResolver(clazz);
        }

        public Object getValue(Element e) {
            // DOM getAttribute returns "" for a missing attribute, so the resolver gets "".
            return resolver.getValue(e.getAttribute(name));
        }

        public Object getValue(StartElement e) {
            // StAX variant: looks the attribute up by its unqualified name and turns a missing
            // attribute into "", the same as the DOM path.
            Attribute attr = e.getAttributeByName(new QName(name));
            return resolver.getValue(attr != null ? attr.getValue() : "");
        }

        public void setValue(Element e, Object value) {
            // Stores String.valueOf(value), so the type is not kept; an Integer 42 becomes "42"
            // and is parsed again by the resolver on the next read.
            e.setAttribute(name, String.valueOf(value));
        }
    }

    private XPathFactory getXPathFactory() {
        if (xPathFactory == null) {
            xPathFactory = XPathFactory.newInstance();
        }
        return xPathFactory;
    }

    private Node selectNode(Element element, String expression) throws XPathExpressionException {
        Node node = null;
        // On a cache miss, the expression is compiled and stored under its text.
        XPathExpression xPathExpression = xPathCache.get(expression);
        if (xPathExpression == null) {
            xPathExpression = getXPathFactory().newXPath().compile(expression);
            xPathCache.put(expression, xPathExpression);
        }
        // XPathConstants.NODE returns the first matching node in document order, or null when
        // nothing matches.
        node = (Node) xPathExpression.evaluate(element, XPathConstants.NODE);
        return node;
    }

    /**
     * Колонка, значение в которой определяется выполнением XPath-выражения
     * expression к строке таблицы.
     */
    private class ExpCol
            extends Col {

        /**
         * Evaluated with the row element as the context node, so relative paths start at the row.
         */
        final String expression;

        public ExpCol(String name, String expression, String title, Class<?> clazz, int minWidth, int prefferedWidth,
                      int maxWidth,
                      boolean editable, boolean sortable) {
            super(name, title, clazz, minWidth, prefferedWidth, maxWidth, editable, sortable);
            this.expression = expression;
        }

        @Override
        public Object getValue(Element e) {
            Node node = null;
            try {
                node = selectNode(e, expression);
            } catch (XPathExpressionException ex) {
                // Checked XPath errors are rethrown unchecked, so they surface from getValueAt.
                throw new RuntimeException("XPath selection failed. Expression: " + name, ex);
            }
            if (node != null) {
                return resolver.getValue(getText(node));
            }
            // When nothing matches, "" is converted, the same as a missing attribute in Col.
            return resolver.getValue("");
        }
    }

    private String getText(Node node) {
        // For an attribute or text node this gives its value; an element with no children has a
        // null node value and yields "".
        if (!node.hasChildNodes()) {
            return node.getNodeValue() != null ? node.getNodeValue() : "";
        }
        StringBuilder result = new StringBuilder();
        NodeList list = node.getChildNodes();

        // Only direct children are used: text and CDATA are appended as is, and entity references
        // are expanded by recursion. Child elements are skipped, so <a>x<b>y</b>z</a> gives "xz".
        for (int i = 0; i < list.getLength(); i++) {
            Node subnode = list.item(i);
            if (subnode.getNodeType() == Node.TEXT_NODE) {
                String value = subnode.getNodeValue();
                if (value != null) {
                    result.append(value);
                }
            } else if (subnode.getNodeType() == Node.CDATA_SECTION_NODE) {
                String value = subnode.getNodeValue();
                if (value != null) {
                    result.append(value);
                }
            } else if (subnode.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
                String value = getText(subnode);
                if (value != null) {
                    result.append(value);
                }
            }
        }
        return result.toString();
    }

    /**
     * Kept in XML child order; the list position is the model column index.
     */
    List<Col> columns = new ArrayList<>();
    /**
     * Row elements; getValueAt and setValueAt index this list by rowIndex.
     */
    List<Element> rows = new ArrayList<>();

    /**
     * Splits on commas and eats the spaces around them, so "50 , 100,200" gives "50", "100" and
     * "200".
     */
    private static final Pattern patternComma = Pattern.compile("\\s*,\\s*");

    /**
     * Создание модели таблицы по id в XML-модели модуля.
     * Локализованные заголовки колонок берутся из базового имени baseName.
     *
     * @param moduleDoc XML-документ XML-модели модуля.
     * @param baseName  базовое имя локализации.
     * @param id        id таблицы.
     */
    public AbstractBGTableModelXML(Node moduleDoc, String baseName, String id) {
        // A null baseName gives a null bundle, and then the other constructor builds no columns.
        this(moduleDoc, baseName != null ? ResourceBundle.getBundle(baseName) : null, id);
    }

    public AbstractBGTableModelXML(Node moduleDoc, ResourceBundle rb, String tableId) {
        super(tableId);
        // If the bundle, document or id is null, the model keeps zero columns; only the name is
        // set.
        if (rb != null && moduleDoc != null && tableId != null) {
            Element table = XMLUtils.selectElement(moduleDoc, "/module/tables/table[@id='" + tableId + "']");
            if (table != null) {
                // Walks only element children, so text and comment nodes between column
                // definitions are skipped.
                for (Node node = table.getFirstChild(); node != null; node = node.getNextSibling()) {
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element col = (Element) node;
                        String id = col.getAttribute("id");

                        // определить локализованное название колонки по id
                        String title;
                        try {
                            // A missing key makes ResourceBundle.getString throw
                            // MissingResourceException; the title then becomes "?".
                            title = rb.getString("table." + tableId + ".column." + id + ".title");
                        } catch (Exception ex) {
                            title = "?";
                        }

                        // определить минимальную, предпочтительную и максимальные ширины колонки
                        String widthProto = col.getAttribute("width");
                        String[] widthProtos = patternComma.split(widthProto); // разбить контент на значения через запятую
                        int minWidth;
                        int prefferedWidth;
                        int maxWidth;
                        // With three or more values the first three are used, so "50,100,200"
                        // gives min 50, preferred 100 and max 200. With fewer, "100" or "80,120"
                        // gives min -1, preferred set by the first value, max -1; a second value
                        // is ignored.
                        if (widthProtos.length > 2) { // при необходимости определить все 3 значения
                            minWidth = Utils.parseInt(widthProtos[0]);
                            prefferedWidth = Utils.parseInt(widthProtos[1]);
                            maxWidth = Utils.parseInt(widthProtos[2]);
                        } else { // определить только предпочтительную и ставить минимальную и максимальную равными -1
                            minWidth = -1;
                            prefferedWidth = Utils.parseInt(widthProtos[0]);
                            maxWidth = -1;
                        }

                        // определить, является ли редактируемой колонка и сортируемой
                        String editableValue = col.getAttribute("editable");
                        String sortableValue = col.getAttribute("sortable");

                        // получить класс колонки, недостающий класс заменить на Object
                        String className = col.getAttribute("class");
                        String select = col.getAttribute("select");
                        Class<?> clazz;
                        // getAttribute returns "" when the attribute is absent, so this length
                        // check covers a missing class.
                        if (className.length() > 0) {
                            try {
                                // Needs a fully qualified name; java.lang.Integer, for example,
                                // selects the Integer resolver.
                                clazz = Class.forName(className);

                            } catch (ClassNotFoundException e) {
                                // An unknown class falls back to Object, so the column shows the
                                // raw text.
                                clazz = Object.class;
                                e.printStackTrace();
                            }
                        } else {
                            clazz = Object.class;
                        }

                        // установить колонку
                        if (select != null && select.length() > 0) {
                            columns.add(
                                    new ExpCol(id, select, title, clazz, minWidth, prefferedWidth, maxWidth, "yes".equals(editableValue),
                                            "yes".equals(sortableValue)));
                        } else {
                            columns.add(
                                    new Col(id, title, clazz, minWidth, prefferedWidth, maxWidth, "yes".equals(editableValue),
                                            "yes".equals(sortableValue)));
                        }
                    }
                }
            }
        }
    }

    public Class<?> getColumnClass(int columnIndex) {
        // The index goes straight to the column list, so an index out of range throws
        // IndexOutOfBoundsException.
        return columns.get(columnIndex).clazz;
    }

    public String getColumnName(int column) {
        return columns.get(column).title;
    }

    public boolean isColumnSortable(int column) {
        return columns.get(column).sortable;
    }

    public int getColumnPrefferedWidth(int column) {
        return columns.get(column).prefferedWidth;
    }

    @Override
    public int getColumnMinWidth(int column) {
        return columns.get(column).minWidth;
    }

    @Override
    public int getColumnMaxWidth(int column) {
        return columns.get(column).maxWidth;
    }

    public int getColumnCount() {
        return columns.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // Converts the text again on every call; no converted values are cached.
        return columns.get(columnIndex).getValue(rows.get(rowIndex));
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // ExpCol does not override setValue, so an edit of an XPath column is written to an
        // attribute named by the column id on the row element.
        columns.get(columnIndex).setValue(rows.get(rowIndex), value);
    }
}
