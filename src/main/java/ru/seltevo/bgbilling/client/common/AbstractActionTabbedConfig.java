/*
 * Base for actions whose tab is a BGServiceConfig that the tabbed pane creates from a class,
 * bypassing newPanel, which is final and returns null. A null tab title marks a fresh tab. That
 * tab gets a title, initPanel with the prefix and a context carrying the stored module and the
 * subclass package, data loading and this action as its close object. The onOpening hook runs
 * last.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.BGClientBase;

public abstract class AbstractActionTabbedConfig extends AbstractActionServiceConfig
{
    /**
     * Module name placed in the context. Only the one-argument constructor sets it; the other two
     * leave it null.
     */
    private String module;

    public AbstractActionTabbedConfig()
    {
		super("", "module");
		module = null;
    }

    public AbstractActionTabbedConfig(String module)
    {
        super("", "module");
        this.module = module;
    }

    public AbstractActionTabbedConfig(String title, String prefix)
    {
        super(title, prefix);
        this.module = null;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        int moduleId = 0;

        Object source = e.getSource();
        if ( source instanceof BGMenuBar.MenuAction )
            moduleId = ((BGMenuBar.MenuAction)source).moduleId;

        String tabId = getTabId(e, getClass(), moduleId);

        BGServiceConfig tab = BGClientBase.getFrame().getTabbedPane().addTab(tabId, BGServiceConfig.class);
        if( tab.getTabTitle() == null ) {

            final ClientContext ctx = new ClientContext( module, moduleId, -1, -1, getClass().getPackage() );
            tab.setTabTitle( getTitle(e) );
            tab.initPanel( prefix, ctx, tabId, true );
            tab.setData();
            tab.setCloseObject( this );

            onOpening();
        }
    }

    /**
     * Runs only when a fresh tab has been initialised, not when an existing tab is reused.
     */
    public void onOpening() {
    }

    /**
     * Returns true by default; subclasses may override it.
     */
    public boolean onClosing() {
        return true;
    }

    @Override
    public final JPanel newPanel(ActionEvent e, ClientContext ctx)
    {
        return null;
    }
}
