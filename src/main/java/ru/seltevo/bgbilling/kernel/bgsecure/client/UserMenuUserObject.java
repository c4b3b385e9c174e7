/*
 * Wraps one DOM menu element as the user object of a tree node, giving the node its label and
 * serving as the drag-and-drop payload. The transfer methods accept only userMenuFlavor and hand
 * back this same object rather than a copy.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.admin.web.client.WebMenuUserObject;

public class UserMenuUserObject implements Transferable, Serializable
{
    /**
     * вспомогательный обект для перетаскивания пунктов меню в дереве
     */
    public final static DataFlavor userMenuFlavor = new DataFlavor(WebMenuUserObject.class, "UserMenuUserObject");

    /**
     * getTransferDataFlavors returns this array itself, so callers share it.
     */
    private static final DataFlavor[] dataFlavors = { userMenuFlavor };
    
    /**
     * вспомогательное поле для контроля перемещения пункта меню
     */
    private boolean move = false;
    
    private Element element = null;
    
    public UserMenuUserObject( Element element )
    {
        super();
        this.element = element;
    }

    public Element getElement()
    {
        return this.element;
    }
    
    public boolean isMove()
    {
        return this.move;
    }
    
    public void setMove( boolean move )
    {
        this.move = move;
    }
    
    @Override
    public String toString()
    {
        // A missing title yields an empty string; separator elements show a dash line and modules
        // elements a fixed placeholder instead of any title.
        String val = element.getAttribute( "title" );
        if("separator".equals( element.getNodeName() ))
        {
            val = "--------------------------"; 
        }
        else if("modules".equals( element.getNodeName() ))
        {
            val = "<МОДУЛИ>";
        }
        return val;
    }
    
    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
        return dataFlavors;
    }

    @Override
    public boolean isDataFlavorSupported( DataFlavor flavor )
    {
        // Null and every other flavor are refused, so getTransferData throws
        // UnsupportedFlavorException for them.
        return flavor != null && flavor.equals( userMenuFlavor );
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
