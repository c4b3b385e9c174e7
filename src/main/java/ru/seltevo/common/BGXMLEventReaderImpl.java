/*
 * Wraps a StAX event reader so that each event read through it also passes a depth-counting
 * filter, so callers can ask how deeply nested the current position is while reading normally
 * through the delegate. It also offers helpers that read a start element's attributes by local
 * name and that build start-element iterables for a path.
 */
package ru.seltevo.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.EventFilter;
import javax.xml.stream.Location;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;
import javax.xml.stream.util.EventReaderDelegate;

class BGXMLEventReaderImpl extends EventReaderDelegate
	implements XMLUtils.BGXMLEventReader
{
    /**
     * Counts nesting. START_DOCUMENT and START_ELEMENT raise the depth, and END_ELEMENT and
     * END_DOCUMENT lower it. Counting starts at -1, so the document is level 0 and the root
     * element is level 1. If an event has the same character offset and type as the previous one,
     * it is not counted again, so passing one event to accept twice leaves the depth unchanged.
     * Every event is accepted.
     */
    private class DepthEventFilter implements EventFilter {
	int depth = -1;
	private int currentPos = -1;
	private int last = -1;

	@Override
	public boolean accept(XMLEvent event) {
	    int eventType = event.getEventType();
	    Location loc = event.getLocation();
	    int pos = loc.getCharacterOffset();
	    if (pos != currentPos || last != eventType) {
		currentPos = pos;
		switch (event.getEventType()) {
		case XMLEvent.START_DOCUMENT:
		case XMLEvent.START_ELEMENT:
		    depth++;
		    break;
		case XMLEvent.END_DOCUMENT:
		case XMLEvent.END_ELEMENT:
		    depth--;
		}
	    }
	    last = eventType;
	    return true;
	}
    }
    private final DepthEventFilter depth = new DepthEventFilter();

    BGXMLEventReaderImpl(XMLInputFactory factory, XMLEventReader reader) 
	throws XMLStreamException 
    {
	// The filter must sit between the source and this delegate; otherwise events read through this
	// object would never update the depth.
	reader = factory.createFilteredReader(reader, depth);
	setParent(reader);
    }
    
    public int getCurrentDepth() {
	return depth.depth;
    }
    
    @Deprecated
    public Iterable<StartElement> newStartElementIterator(String path) {
	return iterable(path);
    }

    public String getAttributeValue(final StartElement element, final String localPart) {
	// The name is built with no namespace, so only attributes without a namespace match. The
	// result is null when no such attribute exists.
	final Attribute attr = element.getAttributeByName(new QName(localPart));
	return attr!=null?attr.getValue():null;
    }

    /**
     * @return карта: локальное имя атрибута -> значение
     */
    public Map<String, String> getAttributes(final StartElement element) {
	// Keys are local names only, so two attributes with the same local name in different
	// namespaces collapse into one entry, and the later one wins.
	Map<String, String> result = new HashMap<>();
	Iterator<?> i = element.getAttributes();
	while(i.hasNext()) {
	    Attribute attr = (Attribute) i.next();
	    result.put(attr.getName().getLocalPart(), attr.getValue());
	}
	return result;
    }

    public Iterable<StartElement> iterable(String path) {
	return new StartElementIterator(this, path);
    }
}//class BGXMLEventReaderImpl
