/*
 * Base ActionListener that turns a menu action into a configuration tab. actionPerformed reads the
 * module id from a BGMenuBar.MenuAction source and builds a ClientContext from the subclass
 * package's setup bundle. It pushes that context while newPanel runs and the tab is built, then
 * pops it in finally. Subclasses supply the panel through newPanel and may override getTitle and
 * getTabId. An AbstractBGUPanel is wrapped in a BGUTabPanel and refreshed. Any other panel goes
 * into a BGTabPanel whose setData and actionPerformed route refresh and list commands to the inner
 * panel according to its type.
 */
package ru.seltevo.bgbilling.client.common;

import seltevo.billing.module.services.ServiceConfig;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.AbstractBGUPanel;

public abstract class AbstractActionServiceConfig implements ActionListener
{
    /**
     * Fallback tab title, used when the menu source has no non-blank name.
     */
    protected final String title;
    /**
     * Not read in this class; subclasses pass it to BGServiceConfig.initPanel. Defaults to
     * "module".
     */
    protected final String prefix;

    public AbstractActionServiceConfig(String title)
    {
        this(title, "module");
    }

    public AbstractActionServiceConfig(String title, String prefix)
    {
        this.title = title;
        this.prefix = prefix;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        // For a subclass in package a.b, this is "a.b.setup". The same name is used both to look
        // up module.id and to build the context.
        final String rb_name = getClass().getPackage().getName() + ".setup";

        // Stays 0 unless the event comes from a BGMenuBar.MenuAction, which carries the module id.
        int moduleId = 0;

        Object source = actionEvent.getSource();
        if (source instanceof BGMenuBar.MenuAction)
			moduleId = ((BGMenuBar.MenuAction) source).moduleId;
        
        String module = ClientUtils.getValueFromResourceBundle(rb_name, "module.id");

        ClientContext ctx = new ClientContext(module, moduleId, -1, rb_name);
        // The push is matched by the pop in finally, so the context stack is restored even when
        // newPanel or building the tab throws.
        ClientContext.push(ctx);

        try {
            // newPanel must not return null on this path, because both branches call
            // panel.getClass(). Subclasses whose newPanel returns null override actionPerformed
            // and never reach this point.
            JPanel panel = newPanel(actionEvent, ctx);
            if( panel instanceof AbstractBGUPanel ) {

                // The id comes from the panel's class, not the action's; for example, a panel
                // class P with module 3 gives "P_3".
                String tabId = getTabId(actionEvent, panel.getClass(), moduleId);
                BGUTabPanel tab = new BGUTabPanel(ctx, tabId, getTitle(actionEvent))
                {
					@Override
                    protected void jbInit() {
                        setLayout(new BorderLayout());
                        add(panel, BorderLayout.CENTER);
                    }
                };

                // The tab returned by addTab replaces the local instance, so refresh runs on the
                // tab the pane returns for this id.
                tab = (BGUTabPanel)BGClientBase.getFrame().getTabbedPane().addTab(tabId, (AbstractTabPanel) tab);
                tab.performAction("refresh");
            } else {
                String tabId = getTabId( actionEvent, panel.getClass(), moduleId);
                BGTabPanel tab = new BGTabPanel(tabId, getTitle(actionEvent))
                {
					@Override
                    /*
                     * Выполнить действие 'Refresh'.
                     */
                    public void setData()
                    {
                        // Expects the wrapped panel as the first child, which the code below adds
                        // before calling trySetData.
                        Component component = getComponent(0);

                        if (component instanceof AbstractBGUPanel<?, ?>)
                        {
                            AbstractBGUPanel<?, ?> panel = (AbstractBGUPanel<?, ?>) component;
                            panel.performAction("refresh");
                        }
                        else if (component instanceof ServiceConfig.ServiceConfigPane)
                        {
                            // A ServiceConfigPane is unwrapped. A ServiceConfigTabbedPanel inside
                            // gets trySetData; any other inner panel gets its "refresh" action,
                            // and only if one is registered in its action map.
                            JPanel innerPanel = ((ServiceConfig.ServiceConfigPane) component).get();

                            if (innerPanel instanceof ServiceConfigTabbedPanel)
                            {
                                ServiceConfigTabbedPanel tabbedPanel = (ServiceConfigTabbedPanel) innerPanel;
                                tabbedPanel.trySetData();
                            }
                            else
                            {
                                Action action = innerPanel.getActionMap().get("refresh");

                                if (action != null)
                                    action.actionPerformed(new ActionEvent(this, 0, "refresh"));
                            }
                        }
                        else if (component instanceof BGTabPanel)
                        {
                            BGTabPanel tabPanel = (BGTabPanel) component;
                            tabPanel.trySetData();
                        }
                    }

					@Override
                    public void actionPerformed(ActionEvent e)
                    {
                        Component component = getComponent(0);

                        // A ServiceConfigPane whose content is a BGUPanel is unwrapped, so toolbar
                        // and list commands reach the inner panel.
                        if (component instanceof ServiceConfig.ServiceConfigPane && ((ServiceConfig.ServiceConfigPane) component).get() instanceof BGUPanel)
                            component = ((ServiceConfig.ServiceConfigPane) component).get();

                        if (component instanceof BGUPanel)
                        {
                            @SuppressWarnings("unchecked")
                            BGUPanel panel = (BGUPanel) component;

                            // Commands other than the three list ones pass through unchanged, so
                            // "refresh" stays "refresh".
                            String actionCommand = e.getActionCommand();
                            // команды элементов списка приводятся к командам панели
                            if ("newItem".equals(actionCommand))
                                actionCommand = "new";
                            else if ("editItem".equals(actionCommand))
                                actionCommand = "edit";
                            else if ("deleteItem".equals(actionCommand))
                                actionCommand = "delete";

                            panel.performAction(actionCommand);
                        }
                        else if (component instanceof ServiceConfigTabbedPanel)
                            ((ServiceConfigTabbedPanel) component).actionPerformed(e);
                        else if (component instanceof BGUPanel)
                            ((BGUPanel) component).performAction(e.getActionCommand());
                    }
                };

                // Layout and panel are set before trySetData so that setData finds the panel as
                // the first child. Only after that is the tab added to the pane.
                tab.setLayout(new BorderLayout());
                tab.add(panel, BorderLayout.CENTER);
                tab.trySetData();
                BGClientBase.getFrame().getTabbedPane().addTab(tabId, (AbstractTabPanel) tab);
            }
        }
        finally
        {
            ClientContext.pop();
        }
    }
    
    /**
     * Prefers a non-blank name from a BGMenuBar.MenuAction source and otherwise falls back to the
     * constructor title.
     */
    protected String getTitle(ActionEvent actionEvent) {
        Object source = actionEvent.getSource();
        
        if ( source instanceof BGMenuBar.MenuAction && Utils.notBlankString( ((BGMenuBar.MenuAction)source).name )) {
            return ((BGMenuBar.MenuAction)source).name;
        }
        
        return title;
    }

    /**
     * Uses the bare class name for a module id of 0 or below. A positive id is appended, so class
     * X with module 7 gives "X_7" and each module gets a distinct tab id.
     */
    protected String getTabId(ActionEvent e, Class<?> c, int moduleId)
    {
        if( moduleId > 0 )
            return c.getName() + "_" + moduleId;

        return c.getName();
    }

    /**
     * Called with the context already pushed; returns the content to be wrapped in a tab.
     */
    public abstract JPanel newPanel(ActionEvent e, ClientContext ctx);
}
