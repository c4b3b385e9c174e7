/*
 * A Swing panel meant to sit as a tab in a BGTabbedPane. It holds the tab id, title, icon and tip,
 * plus a lazily created map of string-keyed attributes. The title and icon setters push changes to
 * the parent tabbed pane once the panel is attached. Closing registers the panel in ClosedTabs,
 * and getCopyTabPanel builds a fresh instance of the same runtime class by reflection, choosing
 * the constructor by what the panel implements.
 */
package ru.seltevo.bgbilling.client.common;

import seltevo.billing.module.common.BGTabbedPane;
import seltevo.billing.module.services.ServiceConfig;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JFrame;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractEditor;
import ru.seltevo.common.client.GroupParent;

public class BGTabPanel
    extends BGPanel
    implements GroupParent, AbstractTabPanel
{
    protected String tabID = null;
    protected String tabTitle = null;
    protected Icon tabIcon = null;
    protected String tabTip = null;

    private Map<String, Object> attributeMap = null;

    public BGTabPanel( String tabID, String tabTitle )
    {
        this.tabID = tabID;
        this.tabTitle = tabTitle;
        // Chaining the input and action maps to the main frame's tabbed pane lets its
        // WHEN_IN_FOCUSED_WINDOW bindings also fire while this panel has focus. The frame must
        // already exist when the panel is constructed.
        getInputMap().setParent( BGClientBase.getFrame().getTabbedPane().getInputMap( WHEN_IN_FOCUSED_WINDOW ) );
        getActionMap().setParent( BGClientBase.getFrame().getTabbedPane().getActionMap() );
    }

    public void setTabId( String tabID )
    {
        this.tabID = tabID;
    }

    public String getTabId()
    {
        return tabID;
    }

    public void setTabTitle( String tabTitle )
    {
        this.tabTitle = tabTitle;

        // Before the panel is added, only the stored title changes, and it is used when the tab is
        // created.
        if( getParent() != null )
            ((BGTabbedPane)getParent()).setTabTitle( this, tabTitle );
    }

    public void setTabIcon( Icon tabIcon )
    {
        this.tabIcon = tabIcon;

        if( getParent() instanceof BGTabbedPane )
            ((BGTabbedPane)getParent()).setTabIcon( this, tabIcon );
    }

    public String getTabTitle()
    {
        return tabTitle;
    }

    /**
     * Records this panel in ClosedTabs; returning true lets the close go ahead.
     */
    public boolean onClosing()
    {
        ClosedTabs.getInstance().put( this );

        return true;
    }

    public void onOpening()
    {
    }

    public void closeTab()
    {
        ((BGTabbedPane)getParent()).removeTab( this );
    }

    public Icon getTabIcon()
    {
        return tabIcon;
    }

    public String getTabTip()
    {
        return tabTip;
    }

    /**
     * Null keys and null values are ignored, so a null value cannot be stored; removeAttribute
     * clears a key. The map is created on the first accepted put.
     */
    public void setAttribute( String key, Object value )
    {
        if( key != null && value != null )
        {
            if( attributeMap == null )
                attributeMap = new HashMap<String, Object>();

            attributeMap.put( key, value );
        }
    }

    public void removeAttribute( String key )
    {
        if( key != null && attributeMap != null )
            attributeMap.remove( key );
    }

    /**
     * Получение атрибута таба
     */
    public Object getAttribute( String key )
    {
        return attributeMap != null && key != null ? attributeMap.get( key ) : null;
    }

    /**
     * Reflectively creates a new panel of the same class. ServiceConfig panels use (int moduleId,
     * String rbName) followed by setData, ContractEditor panels use (int contractId), and other
     * panels use (JFrame) with a fallback to the no-arg constructor. Failures are printed. If
     * nothing was built, the (String, String) constructor with this tabID and the new title is
     * tried, and null is returned if that also fails.
     */
    public BGTabPanel getCopyTabPanel( String tabTitle )
    {
        BGTabPanel tabPanel = null;

        try
        {
            if( this instanceof ServiceConfig )
            {
                tabPanel = getClass().getConstructor( int.class, String.class ).newInstance( ((ServiceConfig)this).getModuleId(), ((ServiceConfig)this).getRbName() );
                ((ServiceConfig)tabPanel).setData();
            }
            else if( this instanceof ContractEditor )
                tabPanel = (BGTabPanel)getClass().getConstructor( int.class ).newInstance( ((ContractEditor)this).getContractId() );
            else if( this instanceof BGTabPanel )
            {
                try
                {
                    tabPanel = getClass().getConstructor( JFrame.class ).newInstance( BGClientBase.getFrame() );
                }
                catch( Exception ex )
                {
                    tabPanel = getClass().getConstructor().newInstance();
                }
            }
            else
                tabPanel = getClass().getConstructor().newInstance();

            tabPanel.setTabTitle( tabTitle );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        if( tabPanel == null )
        {
            try
            {
                tabPanel = getClass().getConstructor( String.class, String.class ).newInstance( tabID, tabTitle );
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }

        return tabPanel;
    }
}
