/*
 * Wraps an XMLEventIterator built from the reader and the path, and returns each of its events
 * cast with asStartElement, which throws ClassCastException for any other event type.
 */
package ru.seltevo.common;

import java.util.Iterator;

import javax.xml.stream.events.StartElement;

final class StartElementIterator implements Iterator<StartElement>, Iterable<StartElement>
{
    private final XMLEventIterator iterator;

    public StartElementIterator( XMLUtils.BGXMLEventReader reader, String path )
    {
        this.iterator = new XMLEventIterator( reader, path );
    }

    @Override
    public boolean hasNext()
    {
        return iterator.hasNext();
    }

    @Override
    public StartElement next()
    {
        return iterator.next().asStartElement();
    }

    @Override
    public void remove()
    {
        iterator.remove();
    }

    @Override
    public Iterator<StartElement> iterator()
    {
        // Returns this object itself, so every for-each over it uses the one shared cursor.
        this.iterator.iterator();
        return this;
    }
}
