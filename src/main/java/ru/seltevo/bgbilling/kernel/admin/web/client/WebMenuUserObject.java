/*
 * Wraps one menu XML element as a tree node's user object. toString supplies the node's label from
 * the element's title attribute. As a Transferable it offers one custom flavor and hands back the
 * object itself, so a drag can move the wrapped element.
 */
package ru.seltevo.bgbilling.kernel.admin.web.client;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;

import org.w3c.dom.Element;

public class WebMenuUserObject
    implements Transferable, Serializable
{
    private final DataFlavor webMenuFlavor = new DataFlavor( WebMenuUserObject.class, "WebMenuUserObject" );
    private final DataFlavor[] dataFlavors = { webMenuFlavor };

    private Element element = null;

    WebMenuUserObject( Element itemElement )
    {
        this.element = itemElement;
    }

    public Element getElement()
    {
        return this.element;
    }

    @Override
    public String toString()
    {
        return element.getAttribute( "title" );
    }

/// Transferable interface

    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
        return dataFlavors;
    }

    @Override
    public boolean isDataFlavorSupported( DataFlavor flavor )
    {
        // Only the flavor made by this same instance is accepted; a null flavor is rejected.
        return (flavor != null && flavor.equals( webMenuFlavor ) );
    }

    @Override
    public Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException, IOException
    {
        if( !isDataFlavorSupported( flavor ) )
        {
            throw new UnsupportedFlavorException( flavor );
        }
        return this;
    }
}
