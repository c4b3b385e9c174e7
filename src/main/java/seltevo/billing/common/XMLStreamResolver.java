package seltevo.billing.common;

import java.awt.Component;
import java.awt.Insets;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;

/**
 * Callback интерфейс для автоматического разбора xml (полезный в таких случаях,
 * когда документ огромен, и его загрузка в DOM для разбора неприемлема)
 * 
 * В метод @resolveElement будет передаваться ссылка на XMLStreamReader,
 * курсор в котором будет указывать на элемент path.
 * Если нужно разобрать только атрибуты, то следует просто вызвать @getAttributeValue(int)
 * у полученного @XMLStreamReader.
 * Если нужно разобрать сам элемент (в том числе и дочерние элементы, то ето следует делать
 * через использование методов @next, @getText методы из @XMLStreamReader.
 * 
 * Разбор полученного reader следует заканчивать тогда, когда его метод @getEventType
 * будет возвращать значение либо END_ELEMENT, либо START_ELEMENT, в зависимости от того
 * с чем пришел reader, а именно: с нижним уровнем или с элементом, достойным обработки (т.е. path).
 * т.е. нужно избегать множественный обработки одних и тех же данных, когда данный метод
 * вызывается для каждого дочернего узла по отдельности. Вызов @next в следующий раз может
 * это привести к ошибке.
 * 
 * @see XMLStreamResolverReader#process(String, XMLStreamResolver, InputStream)
 */
public interface XMLStreamResolver
{
    void resolveElement(XMLStreamReader xmlr)
    	throws BGException;

    /**
     * Класс - помошник для разбора xml через @XMLStreamResolver
     * 
     * 1. Создается вызовом конструктора @XMLStreamResolverParam
     * 2. Затем используется вызовом метода @process
     */
    class XMLStreamResolverParam
    {
        /**
         * path is split on "/", so a leading slash gives an empty first segment; "/data/item"
         * becomes ["", "data", "item"] and index 0 never takes part in a match.
         */
        protected static final Pattern pattern = Pattern.compile("/");
        protected final String[] path;
        protected final XMLStreamResolver resolver;
        protected int pathDepth = 1;
        
        /**
         * @param path путь к разбираемому элементу
         * @param resolver интерфейс обработки полученного XMLStreamReader
         */
        public XMLStreamResolverParam(String path, XMLStreamResolver resolver)
        {
            this.path = pattern.split(path);
            this.resolver = resolver;
        }

        XMLStreamResolverParam(String[] path, XMLStreamResolver resolver) {
        	this.path = path;
        	this.resolver = resolver;
        }

        /**
         * pathDepth counts how many segments have matched so far; the resolver fires only once it
         * equals path.length, meaning the whole path has matched.
         */
        protected void startElement(int depth, XMLStreamReader xmlr)
        	throws BGException
        {
            // Once the path is fully matched, every deeper start element still increments
            // pathDepth, so descendants never reach path.length and the resolver is not called for
            // them.
            if(pathDepth >= path.length || depth == pathDepth && path[depth].equals(xmlr.getLocalName()))
            {
                pathDepth++;
            }
            if(pathDepth == path.length)
            {
                // указанный путь пройден - значит, переданный reader указывает на нужный нам элемент
                resolver.resolveElement(xmlr);
            }
        }

        /**
         * The counter is decremented only on the end element of an element whose start element
         * raised it.
         */
        protected void endElement(int depth, XMLStreamReader xmlr) {
        	if (pathDepth == depth + 2) {
        		pathDepth--;
        	}
        }

        protected void characters(int depth, XMLStreamReader xmlr) {

        }

        protected void startDocument() {

        }
    }

    class Data extends XMLStreamResolverParam
    {
        /**
         * The empty first segment stands for the leading "/" so that this matches the path
         * "/data".
         */
        protected static final String[] dataPath = new String[] { "", "data" };

        private String dataTextContent = ""; // string's content
        private Map<String, String> dataAttributes = new HashMap<>(); // attributes; for example, status
        private final Component component;
        private boolean result;

        public Data() {
        	super(dataPath, null);
        	this.component = null;
        }

        /**
         * haltOnError is accepted but not used.
         */
        public Data(Component component, boolean haltOnError)
        {
            super(dataPath, null);
            this.component = component;
        }

        protected void startElement(int depth, XMLStreamReader xmlr) 
    	{
    		// This subclass compares using the depth numbering that the reader passes in.
            if (pathDepth >= path.length || depth == pathDepth && path[depth].equals(xmlr.getLocalName()))
            {
                pathDepth++;
            }
            if(pathDepth == path.length)
            {
            	dataAttributes = new HashMap<>();
        		int count = xmlr.getAttributeCount();
    			for (int i = 0; i < count; i++) {
    				dataAttributes.put(xmlr.getAttributeLocalName(i), xmlr.getAttributeValue(i));
    			}
    			// The data element must carry a status attribute; without one, equals here throws
    			// NullPointerException.
    			String status = dataAttributes.get("status");
    			if (status.equals("error")) {
    				result = false;
    			}
    			else {
    				result = true;
    			}
            }
    	}
        
        protected void onData() {
        }

        /**
         * Dialogs are shown only when a component was given, so Data built with the no-argument
         * constructor just collects the status and text.
         */
        protected void endElement(int depth, XMLStreamReader xmlr) {
        	if(pathDepth == path.length && component != null)
        	{
        		String status = dataAttributes.get("status");
        		if(status.equals("error"))
        		{
        			if(Utils.notBlankString(dataTextContent))
        			{
        				ClientUtils.showErrorMessageDialog(dataTextContent);
        			}
        		}
        		else
        		if(status.equals("message"))
        		{
        	        if(Utils.notBlankString(dataTextContent))
        	        {
        	            JTextArea message = new JTextArea(7, 50);
        	            message.setMargin(new Insets(5, 5, 5, 5));
        	            message.setText(dataTextContent);

        	            ClientUtils.showMessageDialog(new JScrollPane(message));
        	        }
        		}
        	}

			if (pathDepth > 1) {
				pathDepth--;
			}
        }

        protected void characters(int depth, XMLStreamReader xmlr) {
			if (pathDepth == path.length) {
				// With coalescing switched on, the element text arrives as one event, but each
				// later text event at this level still overwrites the earlier one.
				dataTextContent = xmlr.getText();
			}
		}

		public String getDataTextContent()
		{
			return dataTextContent;
		}

		public Map<String, String> getDataAttributes()
		{
			return dataAttributes;
		}

		public boolean getResult() {
			return result;
		}
    }

    class XMLStreamResolverReader {
        private XMLStreamResolverParam[] params;
        protected int currentDepth = 0;

		XMLStreamResolverReader(XMLStreamResolverParam param) {
        	this.params = new XMLStreamResolverParam[] { param };
        }

        XMLStreamResolverReader(XMLStreamResolverParam... param) {
        	this.params = param;
        }

        public XMLStreamResolverReader(String path, XMLStreamResolver resolver) {
        	this(new XMLStreamResolverParam(path, resolver));
        }

        protected void process(final InputStream is)
    	    throws XMLStreamException
    	{
    		XMLInputFactory xmlif = null;
    		xmlif = XMLInputFactory.newInstance();
    		xmlif.setProperty(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, Boolean.TRUE);
    		// External entities are switched off, so a document cannot make the parser fetch
    		// outside resources.
    		xmlif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    		xmlif.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
    		xmlif.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);

    		final XMLStreamReader xmlr = xmlif.createXMLStreamReader(is);
    		int type = xmlr.getEventType();
    		if (type == XMLStreamConstants.START_DOCUMENT) {
        		for(int i = 0; i < params.length; i++) {
    				params[i].startDocument();
    			}
    		}
        	try {
				while (xmlr.hasNext()) {
					type = xmlr.next();
					switch (type) {
						case XMLStreamConstants.START_ELEMENT:
				            // Depth is raised before the start callbacks and lowered before the
				            // end callbacks, so an element and its closing tag are reported at
				            // different depths.
				            currentDepth++;
							for(int i = 0; i < params.length; i++) {
								params[i].startElement(currentDepth, xmlr);
							}
							break;
						case XMLStreamConstants.END_ELEMENT:
							currentDepth--;
							for(int i = 0; i < params.length; i++) {
								params[i].endElement(currentDepth, xmlr);
							}
							break;
						case XMLStreamConstants.CHARACTERS:
							for(int i = 0; i < params.length; i++) {
								params[i].characters(currentDepth, xmlr);
							}
							break;
					}
				}
			}
			catch(BGException e) {
			}
    	}

    	public static Data process(String path, XMLStreamResolver resolver, InputStream is)
    	{
    		Data data = new Data();
    		XMLStreamResolverReader reader = new XMLStreamResolverReader(
    				new XMLStreamResolverParam(path, resolver),
    				data);
    		try {
				reader.process(is);
			} catch (XMLStreamException e) {
				e.printStackTrace();
			}
   		    return data;
    	}

    	public static Data processAndCheckStatus(InputStream is, Component component, XMLStreamResolverParam... resolvers)
    	{
    		Data data = new Data(component, false);
    		// The status checker is appended last, so the caller's resolvers see each event before
    		// it does.
    		resolvers = Arrays.copyOf(resolvers, resolvers.length + 1);
    		resolvers[resolvers.length - 1] = data;
    		XMLStreamResolverReader reader = new XMLStreamResolverReader(resolvers);
    		try {
				reader.process(is);
			} catch (XMLStreamException e) {
				e.printStackTrace();
			}
   		    return data;
    	}
    }
}
