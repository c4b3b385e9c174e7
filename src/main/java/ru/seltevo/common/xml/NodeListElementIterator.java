package ru.seltevo.common.xml;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Iterates only the Element nodes of a NodeList and skips text, comment and other nodes. Unlike a
 * normal Iterator, next() does not advance: each hasNext() call moves to the next element, so the
 * two calls must alternate.
 */
public class NodeListElementIterator
    implements
    Iterator<Element>
{
    protected final NodeList list;
    /**
     * длина списка на момент создания итератора
     */
    protected final int length;
    /**
     * последний найденный элемент типа Element
     */
    protected Element next;
    /**
     * индекс текущей проверяемой позиции
     */
    protected int index;

    public NodeListElementIterator( NodeList list )
    {
        this.list = list;
        // A null list is treated as empty. The length is fixed here, so nodes added to a live list
        // later are not visited.
        this.length = list != null ? list.getLength() : 0;
        this.index = 0;
        this.next = null;
    }

    @Override
    public boolean hasNext()
    {
        Node next = null;

        // index is moved past each node it reads, so the element found is consumed by this
        // hasNext() call.
        while( index < length && (next = list.item( index++ )) != null && next.getNodeType() != Node.ELEMENT_NODE )
            ;

        // the loop may stop at the end of the list with a non-element node left in next
        if( next != null && next.getNodeType() == Node.ELEMENT_NODE )
        {
            this.next = (Element) next;
            return true;
        }
        else
        {
            this.next = null;
            return false;
        }
    }

    @Override
    public Element next()
    {
        // Returns the element found by the last hasNext() call, or null if that call found none.
        // Calling next() twice in a row returns the same element.
        return next;
    }

    @Override
    public void remove()
    {
        throw new UnsupportedOperationException();
    }
}
