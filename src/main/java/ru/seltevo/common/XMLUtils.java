package ru.seltevo.common;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.xml.NodeListElementIterator;

public class XMLUtils
{
    private static final Logger logger = LogManager.getLogger();
    
    protected final static String ELEMENT_NAME_ROW = "row";
    protected final static String ELEMENT_NAME_ITEM = "item";
    protected static final String ELEMENT_NAME_LIST = "list";
    /**
     * Precompiled splitter shared with XMLEventIterator for path strings.
     */
    protected static final Pattern slashPattern = Pattern.compile( "/" );
    
    public static enum ErrorShowType
    {
        LOG,
        
        EXCEPTION,
        
        SILENT
    }

    /**
     * Расширяет XmlEventReader функцией билдера итераторов над StartElement для объектов.
     */
    public static interface BGXMLEventReader extends XMLEventReader
    {
        /**
         * Возвращает глубину вложенности текущего потока.
         */
        int getCurrentDepth();

        /**
         * Создает объект Iterable, позволяющий получить итератор StartElement'ов иерархии элементов path над текущим потоком событий.
         * Iterable можно создавать последовательно, по нескольку раз перебирать. Но итераторы Iterable'ов над одним
         * потоком исключают друг друга, при создании другого iterator над тем же потоком, сам Iterator будет пустой
         * (см. {@link XMLEventIterator}).
         *
         * @deprecated use {@link #iterable(String)} instead
         */
        @Deprecated
        Iterable<StartElement> newStartElementIterator( String path );

        /**
         * Создает объект Iterable, позволяющий получить итератор StartElement'ов иерархии элементов path над текущим потоком событий.
         * Iterable можно создавать последовательно, по нескольку раз перебирать. Но итераторы Iterable'ов над одним
         * потоком исключают друг друга, при создании другого iterator над тем же потоком, сам Iterator будет пустой
         * (см. {@link XMLEventIterator}).
         * @param path путь на элемент. "elements/all-elements" или "elements/all-elements[,...]".
         */
        Iterable<StartElement> iterable( String path );

        /**
         * Возвращает значение по имени атрибута.
         */
        String getAttributeValue( StartElement element, String name );

        /**
         * Создает копию из атрибутов name:value
         */
        Map<String,String> getAttributes( StartElement element );
    }

    /**
     * Карта параметров, считывает свои значения из XMLStreamReader.
     */
    public static class XMLStreamReaderParameterMap extends ParameterMap.DefaultParameterMap
    {
        public XMLStreamReaderParameterMap()
        {
            super( new HashMap<String, String>() );
        }

        public void read( XMLStreamReader reader )
        {
            // The map is reused: each read replaces all previous entries with the attributes at
            // the reader's current position, keyed by local name only.
            data.clear();
            final int size = reader.getAttributeCount();
            for( int i = 0; i < size; i++ )
            {
                data.put( reader.getAttributeLocalName( i ), reader.getAttributeValue( i ) );
            }
        }
    }

    /**
     * Карта параметров, считывается из StartElement.
     */
    public static class XMLEventReaderParameterMap extends ParameterMap.DefaultParameterMap
    {
        public XMLEventReaderParameterMap()
        {
            super( new HashMap<String, String>() );
        }

        public void read( StartElement element )
        {
            // Cleared first so attributes from the previously read element do not leak into this
            // one.
            data.clear();
            for( @SuppressWarnings("unchecked") Iterator<Attribute> i = element.getAttributes(); i.hasNext(); )
            {
                Attribute attr = i.next();
                data.put( attr.getName().getLocalPart(), attr.getValue() );
            }
        }
    }

    /**
     * Фабрика по созданию фабрик XMLInputFactory c нужными настройками
     */
    public static final XMLInputFactory newXMLInputFactory()
    {
        XMLInputFactory xmlif = XMLInputFactory.newInstance();
        xmlif.setProperty( XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, Boolean.TRUE ); // автоматически заменять neccesary сущности
        // External entities are disabled so parsed input cannot pull in outside resources.
        xmlif.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE ); // не разрешать внешние сущности
        xmlif.setProperty( XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE ); // парсер имеет namespace
        // Coalescing merges adjacent text and CDATA into one characters event, so callers get each
        // text run in a single piece.
        xmlif.setProperty( XMLInputFactory.IS_COALESCING, Boolean.TRUE ); // парсер объединяет текстовые фрагменты

        return xmlif;
    }

    /**
     * Фабрика по созданию потоковых чтецов xml. Обертка на {@link XMLInputFactory#createXMLEventReader(Reader)}, 
     * возвращающая {@link BGXMLEventReader}, или null при ошибке.
     */
    public static final BGXMLEventReader newXMLEventReader(Reader reader)
    {
        return newXMLEventReader(newXMLInputFactory(), reader);
    }

    /**
     * Фабрика по созданию потоковых чтецов xml. Обертка на {@link XMLInputFactory#createXMLEventReader(InputStream)}, 
     * возвращающая {@link BGXMLEventReader}, или null при ошибке.
     */
    public static final BGXMLEventReader newXMLEventReader(InputStream is)
    {
        return newXMLEventReader(newXMLInputFactory(), is);
    }

    /**
     * Фабрика по созданию потоковых чтецов xml. Обертка на {@link XMLInputFactory#createXMLEventReader(Reader)}, 
     * возвращающая {@link BGXMLEventReader}, или null при ошибке.
     */
    public static final BGXMLEventReader newXMLEventReader(XMLInputFactory xmlif, Reader reader)
    {
        // Creation errors are logged and turned into null; callers must check the result.
        try 
        {
            XMLEventReader xmlr = xmlif.createXMLEventReader(reader);
            return new BGXMLEventReaderImpl(xmlif, xmlr);
        }
        catch (XMLStreamException e) 
        {
            logger.error("error create xml reader", e);
            return null;
        }
    }

    /**
     * Фабрика по созданию потоковых чтецов xml. Обертка на {@link XMLInputFactory#createXMLEventReader(InputStream)}, 
     * возвращающая {@link BGXMLEventReader}, или null при ошибке.
     */
    public static final BGXMLEventReader newXMLEventReader(XMLInputFactory xmlif, InputStream is)
    {
        try
        {
            XMLEventReader xmlr = xmlif.createXMLEventReader(is);
            return new BGXMLEventReaderImpl(xmlif, xmlr);
        }
        catch (XMLStreamException e) 
        {
            logger.error("error create xml reader", e);
            return null;
        }
    }

    /**
     * создает пустой xml-документ
     */
    public static final Document newDocument()
        throws BGRuntimeException
    {
        try
        {
            DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
            dFactory.setNamespaceAware(true);
            DocumentBuilder docBuilder = dFactory.newDocumentBuilder();
            return docBuilder.newDocument();
        }
        catch( Exception e )
        {
            throw new BGRuntimeException( "error create xml document", e );
        }
    }
        
    /**
     * создание элемента данных
     */
    public static final Element createElement( Document parent, String name )
    {
        Element result = parent.createElement(name);
        // Appends to the document itself, which accepts only one root element; calling this twice
        // on the same document fails.
        parent.appendChild(result);

        return result;
    }

    /**
     * Создание вложенного в текущий узел дочернего элемента и вернуть его
     * @return null если parentElement или name равны null
     */
    public static Element createElement(Element parentElement, String name)
    {
        Element element = null;

        if(parentElement != null && name != null)
        {
            element = parentElement.getOwnerDocument().createElement(name);
            parentElement.appendChild(element);
        }

        return element;
    }

    /**
     * создание элемента с пространством имён
     */
    public static final Element createElementNS( Document parent, String xmlns, String name )
    {
        Element result = parent.createElementNS(xmlns, name);
        parent.appendChild(result);

        return result;
    }

    /**
     * Добавление на узел текстового содержимого
     */
    public static void createTextNode(Node node, String text)
    {
           if( node != null && text != null)
        {
            node.appendChild(node.getOwnerDocument().createTextNode(text));
        }
    }

    /** преобразование данных в XML представление */
    public static Element createListElement(final Element parentElement, final String name, final List<?> list, final Class<?> clazz)
    {
        return createListElement(parentElement, name, list, clazz, null);
    }

    /** преобразование данных в XML представление */
    public static Element createListElement(final Element parentElement, final String name, final List<?> list, final Class<?> clazz, final String[] fields)
    {
        return createListElement (parentElement, name, ELEMENT_NAME_ITEM, list, clazz, fields );
    }

    /** преобразование данных в XML представление */
    public static Element createListElement (final Element parentElement, final String name, final String itemName, final List<?> list, final Class<?> clazz, final String[] fields)
    {
        Element listElement = null;

        if( parentElement != null && name != null )
        {
            listElement = createElement(parentElement, name);
            if( list != null )
            {
                // For array classes each list entry must be a String[]; fields supplies attribute
                // names by position, extra values are dropped, missing ones are skipped, and
                // fields must not be null here.
                if( clazz.isArray() )
                {
                    for (Object object : list)
                    {
                        Element itemElement = createElement(listElement, itemName);
                        // Entries that are not String[] still produce an empty item element.
                        if (object instanceof String[])
                        {
                            String[] strings = (String[]) object;
                            for( int index = 0; index < fields.length; index++ )
                            {
                                if( index < strings.length )
                                {
                                    itemElement.setAttribute(fields[index], strings[index]);
                                }
                            }
                        }
                    }
                }
                else
                {
                    Method[] methods = clazz.getMethods();
                    if( fields != null && fields.length > 0 )
                    {
                        List<Method> methodList = new ArrayList<>();
                        for( String field : fields )
                        {
                            // Field "name" maps to getter "getName"; an empty field name throws on
                            // substring and is caught below, so that field is skipped.
                            String methodName = "get".concat( field.substring( 0, 1 ).toUpperCase() ).concat( field.substring( 1 ) );
                            try
                            {
                                Method method = clazz.getMethod(methodName);
                                if( method != null )
                                {
                                    methodList.add( method );
                                }
                            }
                            catch( Exception e )
                            {
                                e.printStackTrace();
                            }
                        }
                        // Only getters that resolved are kept, in the order given by fields.
                        methods = methodList.toArray( new Method[] {} );
                    }
                    for (Object object : list)
                    {
                        Element itemElement = createElement(listElement, itemName);
                        for( Method method : methods )
                        {
                            String attrName = method.getName();
                            // Attribute name is the method name without its first three characters
                            // with the next one lowercased, e.g. getPageIndex gives pageIndex.
                            // Without fields, every public method is used, and those that throw
                            // when called with no arguments are silently skipped.
                            attrName = attrName.substring( 3 );
                            attrName = attrName.substring( 0, 1 ).toLowerCase().concat( attrName.substring( 1 ));
                            try
                            {
                                Object attrValue = method.invoke(object, (Object[]) null);
                                // A null result is written as an empty attribute, so the attribute
                                // is still present.
                                itemElement.setAttribute( attrName, attrValue == null ? "" : attrValue.toString() );
                            }
                            catch( Exception e )
                            {
                            }
                        }
                    }
                }
            }
        }

        return listElement;
    }

    /**
     * Добавление стандартного узла item
     * @param node     - куда вносить
     * @param id       - идентификатор
     * @param title    - название
     */
    public static Element addListItem( Node node, int id, String title )
    {
        return addListItem(node, ELEMENT_NAME_ITEM, String.valueOf( id ), title);
    }

    /**
     * Добавление стандартного узла item
     * @param node     - куда вносить
     * @param id       - идентификатор
     * @param title    - название
     */
    public static Element addListItem( Node node, String id, String title )
    {
        return addListItem(node, ELEMENT_NAME_ITEM, id, title);
    }

    /**
     * Добавление стандартного узла item
     * @param node     - куда вносить
     * @param nameNode - название группы
     * @param id       - идентификатор
     * @param title    - название
     */
    public static Element addListItem(Node node, String nameNode, String id, String title)
    {
        // node must be an Element or this cast throws; a null node yields null and the following
        // setAttribute throws.
        Element element = XMLUtils.createElement((Element)node, nameNode);
        element.setAttribute("id", id);
        element.setAttribute("title", title);

        return element;
    }

    public static void setPageAttribute( Element element, Page page )
    {
        if( element != null && page != null )
        {
            element.setAttribute( "recordCount", String.valueOf( page.getRecordCount() ) );
            element.setAttribute( "pageCount", String.valueOf( page.getPageCount() ) );
            element.setAttribute( "pageSize", String.valueOf( page.getPageSize() ) );
            element.setAttribute( "pageIndex", String.valueOf( page.getPageIndex() ) );
        }
    }

    public static void setAttribute(final Element element, final String name, final String value)
    {
        // A null value leaves any existing attribute as it is rather than clearing it.
        if( value != null )
        {
            element.setAttribute(name, value);
        }
    }

    /**
     * Парсинг строки с xml-данными.
     */
    public static Document parseDocument( String data )
    {
        return parseDocument(new InputSource( new StringReader(data)));
    }

    /**
     * Парсинг xml-данных переданных в виде массива байт. Для контроля кодировки источника.
     */
    public static Document parseDocument( byte[] data )
    {
        return parseDocument(new InputSource( new ByteArrayInputStream( data )));
    }

    /**
     * Парсинг xml-данных переданных в виде массива байт. Для контроля кодировки источника.
     */
    public static Document parseDocument( byte[] data, ErrorShowType errorShowType )
        throws BGException
    {
        return parseDocument(new InputSource( new ByteArrayInputStream( data )), errorShowType);
    }

    /**
     * Парсинг xml-данных.
     */
    public static Document parseDocument(InputSource source)
    {
        try
        {
            // Errors are logged, and any exception is reduced to a null result.
            return parseDocument(source, ErrorShowType.LOG);
        }
        catch (Exception none)
        {
            return null;
        }
    }

    /**
     * Парсинг xml-данных.
     */
    public static Document parseDocument(InputSource source, ErrorShowType errorShowType)
        throws BGException
    {
        Document result = null;
        if (source != null)
        {
            try
            {
                DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
                dFactory.setNamespaceAware(true);
                dFactory.setValidating(false);
                // запрет загрузки внешних сущностей и DTD
                dFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
                dFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
                dFactory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );

                DocumentBuilder docBuilder = dFactory.newDocumentBuilder();
                result = docBuilder.parse(source);
            }
            catch (Exception e)
            {

                // With LOG or SILENT the method returns null on any failure, including a feature
                // the parser does not support.
                switch (errorShowType)
                {
                    case LOG:
                        logger.error("error parse xml-document", e);
                        break;
                    case EXCEPTION:
                        throw new BGException("error parse xml-document", e);
                    case SILENT:
                        // nothing
                        break;
                }
            }
        }
        return result;
    }

    /** Парсинг xml-данных с использованием обработчика.*/
    public static void parseDocument(final InputSource source, final ContentHandler handler)
    {
        // Any failure, including a handler exception, is swallowed; the caller sees only what the
        // handler received before it.
        try
        {
            // Create a parser factory
            final SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

            // disallow external entities and DTD loading
            saxParserFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            saxParserFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            saxParserFactory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );

            // Create a parser instance
            final SAXParser saxParser = saxParserFactory.newSAXParser();

            // using this interface can see a description of SAX-based XML-parser
            final XMLReader parser = saxParser.getXMLReader();

            // set the parsing result
            parser.setContentHandler(handler);

            // runtime analysis of the XML file
            parser.parse(source);
        }
        catch( final Exception e )
        {
        }
    }

    /** возвращает первый элемент с именем elementName, при отсутствии создает его в корневом элементе */
    public static Element getElement(final Document doc, final String elementName)
    {
        return (Element) getNode(doc, elementName);
    }

    public static Node getNode(final Document doc, final String nodeName)
    {
        Node node = null;

        if (doc == null)
        {
            // вернется node == null
        }
        else
        {
            // Searches the whole document, not just the root's direct children; when nothing is
            // found, the new element is appended to the root, which must exist.
            final NodeList list = doc.getElementsByTagName(nodeName);
            if (list != null && list.getLength() > 0)
            {
                node = list.item(0);
            }
            else
            {
                node = doc.createElement(nodeName);
                doc.getDocumentElement().appendChild(node);
            }
        }

        return node;
    }

    // работа по стандарту XPath
    /** use XPath to get element   */
    public static Element selectElement(Node node, String expression)
    {
        return (Element) selectNode(node, expression);
    }

    /** Use XPath to get element */
    public static Node selectNode(Node node, String expression)
    {
        try
        {
            // build Xpath
            XPathFactory xPathFactory = XPathFactory.newInstance();
            XPath xPath = xPathFactory.newXPath();

            // get data from xml
            XPathExpression xPathExpression = xPath.compile(expression);
            // A fresh factory and compiled expression per call; errors are logged and return null.
            return (Node) xPathExpression.evaluate(node, XPathConstants.NODE);
        }
        catch( Exception e )
        {
            logger.error("error xml xpath evaluate", e);
            return null;
        }
    }

    /** use XPath to get elements  */
    public static Iterable<Element> selectElements( Node node, String expression )
    {
        try
        {
            // build Xpath
            XPathFactory xPathFactory = XPathFactory.newInstance();
            XPath xPath = xPathFactory.newXPath();

            // get data from xml
            XPathExpression xPathExpression = xPath.compile(expression);
            NodeList nodeList = (NodeList) xPathExpression.evaluate(node, XPathConstants.NODESET);
            return elements( nodeList );
        }
        catch( Exception e )
        {
            logger.error("error xml xpath evaluate", e);
            // On error returns null rather than an empty Iterable, so callers iterating the result
            // directly get a NullPointerException.
            return null;
        }
    }

    /**
     * Создает новый Iterable, над результатами парсинга nodeList, содержащими элементы Element.
     * @param nodeList
     * @return Iterable над nodeList из элементов Element
     */
    public static Iterable<Element> elements( final NodeList nodeList )
    {
        return new Iterable<Element>()
        {
            @Override
            public Iterator<Element> iterator()
            {
                // Each call builds a new iterator, so the result can be iterated any number of
                // times.
                return new NodeListElementIterator( nodeList );
            }
        };
    }

    /** use XPath to get value of element */
    public static String selectText(Node node, String expression )
    {
        return selectText( node, expression, null );
    }

    /** use XPath to get value of element */
    public static String selectText(Node node, String expression, String defaultValue )
    {
        try
        {
            Node result = selectNode(node, expression);
            return result != null ? result.getTextContent() : defaultValue;
        }
        catch( Exception ex )
        {
            logger.error("error xml selecttext", ex);
            return defaultValue;
        }
    }

    public static String getAttribute( final Element element, final String name )
    {
        return getAttribute( element, name, null );
    }

    public static String getAttribute( final Element element, final String name, String defaultValue )
    {
        // getAttribute is used only when hasAttribute is true, so an absent attribute yields
        // defaultValue while a present but empty one yields "".
        return element != null && element.hasAttribute( name ) ? element.getAttribute( name ) : defaultValue;
    }

    /**
     * Получает int из аттрибуты, с дефолтным значением
     * 
     * @param name
     *            название аттрибута
     * @param defaultValue
     *            дефолтное значение
     * @return значение аттрибута или дефолтное значение в случае
     *         ошибки парсинга или отсутствие атрибута
     */
    public static int getAttributeIntValue( final Element element, final String name, int defaultValue )
    {
        int value = defaultValue;
        try
        {
            // A missing attribute passes null to parseInt, whose NumberFormatException is caught,
            // so defaultValue is returned.
            value = Integer.parseInt(getAttribute(element, name, null));
        }
        catch( Exception e )
        {
            // игнорируем ошибку
        }
        return value;
    }

    /**
     * Создает карту отображения из содержимомого аттрибутов элемента element.
     * Ключами карты будут имена аттрибутов, а значениями из содержимое.
     * @param needEmpty если true, то все аттрибуты включаются в карту,
     * если false, то только аттрибуты с непустыми значениями.
     */
    private static Map<String,String> attributesToMap0( final Element element, boolean needEmpty )
    {
        NamedNodeMap attributes = element.getAttributes();
        final int size = attributes.getLength();
        // Keys are qualified node names, so a prefixed attribute appears as "prefix:name".
        Map<String,String> result = new HashMap<String,String>(size);
        for( int i = 0; i < size; i++ )
        {
            Node attribute = attributes.item( i );
            String value = attribute.getNodeValue();
            String name = attribute.getNodeName();
            if( needEmpty )
            {
                result.put( name, value );
            }
            else
            {
                if( value != null && value.length() > 0 )
                {
                    result.put( name, value );
                }
            }
        }
        return result;
    }

    private static class ElementParameterMap extends ParameterMap
    {
        private Element element;
        private boolean needEmpty;
        private Map<String,String> data = null;

        public ElementParameterMap( Element element, boolean needEmpty )
        {
            assert element != null;
            this.element = element;
            this.needEmpty = needEmpty;
        }

        @Override
        public String get( final String key, final String def )
        {
            // Once entrySet() has built the map, lookups go through it; before that they read the
            // element directly.
            if( data != null )
            {
                String result = data.get( key );
                return result != null ? result : def;
            }
            assert element != null;
            String value = element.getAttribute( key );
            // An empty attribute always returns def here, even when needEmpty is true; needEmpty
            // affects only entrySet().
            return value == null || value.length() == 0 ? def : value;
        }

        @Override
        public Set<Map.Entry<String, String>> entrySet()
        {
            if( data != null )
            {
                return data.entrySet();
            }
            // Built once, and then element is released; every later call uses the cached map.
            data = attributesToMap0( element, needEmpty );
            element = null;
            return data.entrySet();
        }
    }

    public static ParameterMap attributesToParameterMap( Element element, boolean needEmpty )
    {
        return new ElementParameterMap( element, needEmpty );
    }

    public static ParameterMap attributesToParameterMap( Element element )
    {
        return attributesToParameterMap( element, false );
    }

    /**
     * Сериализация XML с использованием encoding
     * @param node - Node для сериализации
     * @param os - OutputStream для записи результата
     * @param encoding - кодировка  "UTF-8" или ""Cp1251" и т.п.
     * @throws BGException
     */
    public static void serialize(Node node, OutputStream os, String encoding) throws BGException
    {
        serialize( node, new StreamResult( os ), encoding, false );
    }

    public static void serialize( Node node, javax.xml.transform.Result result, String encoding, boolean indent ) throws BGException
    {
        serialize( node, result, getSerializeProperties( encoding, indent ) );
    }

    public static String serializeToString( Node node, boolean indent ) throws BGException
    {
        StringWriter writer = new StringWriter();
        XMLUtils.serialize( node, new StreamResult( writer ), getSerializeProperties( "UTF-8", indent ) );
        return writer.toString();
    }

    public static Properties getSerializeProperties( String encoding, boolean indent )
    {
        return getSerializeProperties( encoding, indent, false );
    }

    public static Properties getSerializeProperties( String encoding, boolean indent, boolean omitXmlDeclaration )
    {
        Properties properties = new Properties();
        properties.put( OutputKeys.METHOD, "xml" );
        if( indent )
        {
            properties.put( OutputKeys.INDENT, "yes" );
            // The indent amount is set under both the xslt and xalan namespace keys, so it takes
            // effect for either JDK-internal or standalone Xalan transformers.
            properties.put( "{http://xml.apache.org/xslt}indent-amount", "4" );
            properties.put( "{http://xml.apache.org/xalan}indent-amount", "4" );
        }
        if( encoding != null )
        {
            properties.put( OutputKeys.ENCODING, encoding );
        }

        if( omitXmlDeclaration )
        {
            properties.put( OutputKeys.OMIT_XML_DECLARATION, "yes" );
        }

        return properties;
    }

    public static void serialize(Node node, javax.xml.transform.Result result, Properties properties) throws BGException
    {
        try
        {
            // получаем фабрику
            TransformerFactory transformerFactory = TransformerFactory.newInstance();

            // формируем из фабрики преобразователь
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperties(properties);

            // Преобразуем Node в поток
            transformer.transform(new DOMSource(node), result);
        }
        catch( FactoryConfigurationError|TransformerFactoryConfigurationError e )
        {
            throw new BGException("xml serialize: error transformer factory: " + e.toString(), e);
        }
        catch( TransformerException e )
        {
            throw new BGException("xml serialize: transformer error: " + e.toString(), e);
        }
        catch( Exception e )
        {
            throw new BGException("xml serialize: fatal error: " + e.toString(), e);
        }
    }

    public static void prepareElementToSerialize(Node el)
    {
        StringBuilder buf = new StringBuilder(100);
        int size = 0;
        NamedNodeMap map = el.getAttributes();
        if( map != null )
        {
            size = map.getLength();
            for( int i = 0; i < size; i++ )
            {
                Node node = map.item(i);
                String nodeValue = node.getNodeValue();
                // Attribute values are rewritten in place; buf is shared and reset inside
                // prepareString.
                node.setNodeValue(prepareString(buf, nodeValue));
            }
        }
        if( el.getNodeValue() != null )
        {
            el.setNodeValue(prepareString(buf, el.getNodeValue()));
        }

        NodeList childs = el.getChildNodes();
        size = childs.getLength();
        for( int i = 0; i < size; i++ )
        {
            Node child = childs.item(i);
            // Recurses through every child node, text nodes included, so the whole subtree is
            // rewritten in place.
            prepareElementToSerialize(child);
        }
    }

    /**
     * Заменяет все невалидные xml символы их десятичным кодом с текстовым префиксом
     * @param buf буфер для построения результата
     * @param nodeValue строка в которой ищется символ
     * @return новую строку
     */
    public static String prepareString(StringBuilder buf, String nodeValue)
    {
        buf.setLength(0);
        for( int j = 0; j < nodeValue.length(); j++ )
        {
            int ich = nodeValue.codePointAt( j );
            if( ich == 9 || ich == 10 || ich == 13 || (ich >= 32 && ich <= 0xd7ff) || (ich >= 0xe000 && ich <= 0xfffd) || (ich >= 0x10000 && ich <= 0x10ffff) )
            {
                buf.appendCodePoint( ich );
            }
            else
            {
                buf.append( "\\u" );
                buf.append( ich );
            }
            j += Character.charCount( ich ) - 1;
        }
        return buf.toString();
    }

    /**
     * Преобразует xml в соответствии с xslt и кодировкой
     * @param xml - обрабатываемый xml
     * @param xslt - применяемый xslt
     * @param res - приемник преобразованного файла
     * @param enc - кодировка "UTF-8" или ""Cp1251" и т.п.
     * @throws TransformerException
     */
    public static void transform(Source xml, Source xslt, Result res, String enc) throws TransformerException
    {
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer(xslt);
        if(enc != null ) //если кодировка не указана, то возвращаемый файл будет в Unicode UTF-8
            transformer.setOutputProperty(OutputKeys.ENCODING, enc);
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); // величина отступа
        transformer.transform(xml, res);
    }

    /**
     * Заменяет все невалидные xml символы их десятичным кодом с текстовым префиксом
     * @param buf буфер для поиска символов, если null, то создастся временный
     * @param value строка в которой ищется символ
     * @return новую строку, если нет невалидных символов то возвращается тот же экземпляр value
     */
    public static String escapeXmlNotValid(StringBuilder buf, String value)
    {
        boolean was = false;
        if(buf == null)
        {
            // Ten chars of headroom for replacements; the builder grows as needed.
            buf = new StringBuilder(value.length() + 10);
        }
        else
        {
            buf.setLength(0);
        }
        for( int j = 0; j < value.length(); j++ )
        {
            int ich = value.codePointAt(j);
            if( (ich >= 32 && ich <= 0xd7ff) || ich == 9 || ich == 10 || ich == 13
             || (ich >= 0xe000 && ich <= 0xfffd) || (ich >= 0x10000 && ich <= 0x10ffff) )
            {
                // Until the first invalid char, nothing is copied; the valid prefix is appended in
                // one call when one is found.
                if( was )
                {
                    buf.appendCodePoint( ich );
                }
            }
            else
            {
                if( !was )
                {
                    was = true;
                    // скопировать предшествующие валидные символы
                    buf.append( value, 0, j );
                }
                buf.append( "\\u" );
                buf.append( ich );
            }
            j += Character.charCount( ich ) - 1;
        }

        if( !was )
        {
            // With no invalid char the input instance is returned unchanged and buf holds nothing.
            return value;
        }
        return buf.toString();
    }

    public static void stringToLines( final Element node, final String str )
    {
        if( Utils.isEmptyString( str ) )
        {
            return;
        }
        // Splits on LF only, so a CR from CRLF input stays at the end of each line; trailing empty
        // lines are dropped by split.
        final String lines[] = str.split( "\n" );
        for( int i = 0; i < lines.length; i++ )
        {
            final Element row = createElement( node, ELEMENT_NAME_ROW );
            row.setAttribute( "text", lines[i] );
        }
    }
}
