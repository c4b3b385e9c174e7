/*
 * Walks a BGXMLEventReader forward and stops at each start element whose ancestor chain, relative
 * to where iteration began, matches a slash-separated path where "*" matches any name. hasNext()
 * does the reading: it peeks and consumes events, tracks depth, and leaves the matching start
 * element in the shared event field. next() only returns that field, so hasNext() must run before
 * each next(). iterator() resets the counters and returns this same object.
 */
package ru.seltevo.common;

import java.util.Iterator;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Фильтр текущего потока событий, который позволяет получить итератор над StartElement'ами пути path. Данный Iterable
 * необходимо использовать по окончанию использования уже начатой итерации над элементами.
 * Итератор можно получить 1 раз, при повторном вызове {@link #iterator()} вернется тот же объект итератора.
 * 
 */
class XMLEventIterator implements Iterator<XMLEvent>, Iterable<XMLEvent>
{
    /**
     * Path segments; a leading "/" yields an empty first segment, which the START_DOCUMENT case
     * counts as already matched.
     */
    protected final String[] path;
    protected final XMLUtils.BGXMLEventReader reader;
    
    /**
     * Number of path segments matched so far; values above path.length track nesting inside a
     * matched element, so its descendants never match again.
     */
    protected int pathDepth = 1;
    /**
     * Element depth relative to the iteration start; -1 means no element opened yet.
     */
    protected int currentDepth = -1;
    protected int currentGlobalDepth = -1;
    protected XMLEvent event = null;

    public XMLEventIterator( XMLUtils.BGXMLEventReader reader, String path )
    {
        this.reader = reader;
        this.path = XMLUtils.slashPattern.split( path );
    }

    @Override
    public Iterator<XMLEvent> iterator()
    {
        this.pathDepth = 0;
        this.currentDepth = -1;
        this.currentGlobalDepth = reader.getCurrentDepth();
        return this;
    }
    
    private final boolean isInPath( final int currentDepth )
    {
        return path[currentDepth].equals( event.asStartElement().getName().getLocalPart() ) 
                                || "*".equals( path[currentDepth] ); 
    }
    
    private final boolean isInPathEndElement( final int currentDepth )
    {
        return path[currentDepth].equals( event.asEndElement().getName().getLocalPart() ) 
                                || "*".equals( path[currentDepth] ); 
    }

    @Override
    public boolean hasNext()
    {
        try
        {
            event = reader.peek();
            while( !event.isEndDocument() )
            {
                switch( event.getEventType() )
                {
                    case XMLEvent.START_ELEMENT:
                        currentDepth++;
                        // Example with path "a/b": <a> gives currentDepth 0 and pathDepth 1, then
                        // <b> gives currentDepth 1 and pathDepth 2, which equals the path length,
                        // so the element is returned.
                        if( pathDepth >= path.length || (currentDepth == pathDepth && isInPath( currentDepth ) ) )
                        {
                            pathDepth++;
                        }
                        if( pathDepth == path.length )
                        {
                            currentGlobalDepth = reader.getCurrentDepth();
                            // Consumes the matched start event so the next hasNext() continues
                            // past it, while event still holds it for next().
                            reader.next();
                            return true;
                        }
                        break;
                    case XMLEvent.END_ELEMENT:
                        if( pathDepth >= path.length || (currentDepth == pathDepth - 1 && isInPathEndElement( currentDepth ) ) )
                        {
                            pathDepth--;
                        }
                        // The post-decrement detects the end tag that closes the element enclosing
                        // the start; that event is left unconsumed in the reader.
                        if( currentDepth-- == -1 )
                        {
                            return false;
                        }
                        break;
                    case XMLEvent.START_DOCUMENT:
                        if( "".equals( path[0] ) )
                        {
                            pathDepth++;
                        }
                        currentDepth++;
                        break;
                    default:
                        break;
                }
                reader.next();
                event = reader.peek();
            }
            return false;
        }
        catch( XMLStreamException e )
        {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public XMLEvent next()
    {
        // Returns the element found by the last hasNext(); two calls without hasNext() return the
        // same element.
        return event.asStartElement();
    }

    @Override
    public void remove()
    {
        throw new UnsupportedOperationException();
    }
}
