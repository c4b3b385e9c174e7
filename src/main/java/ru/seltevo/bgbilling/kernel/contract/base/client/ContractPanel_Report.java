/*
 * Shows one report tab per module attached to the contract, built by reflection from each module's
 * client package. The constructor runs init, which asks ModuleService for the contract's modules
 * and adds a ServiceReportPanel per module under a pushed ClientContext, then lays out the tab
 * pane and subscribes to UpdateContractTreeEvent. Refreshing touches only the selected tab: on
 * first setData, on a tab switch, or on a "refresh" action. When the tree event carries this
 * contract's id, onEvent clears the tabs and runs init again, with fl set so the tab switches
 * caused by the rebuild trigger no refresh.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import seltevo.billing.module.services.ServicePanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.common.Utils;

public class ContractPanel_Report extends ContractPanel
    implements EventSubscriber<UpdateContractTreeEvent>
{
    private JTabbedPane reportTabbedPane = new JTabbedPane();

    /**
     * init runs first so the tabs exist before jbInit places the tab pane in the layout; the field
     * is already initialized before the constructor body runs.
     */
    public ContractPanel_Report( ContractEditor editor )
    {
        init( editor );
        try
        {
            jbInit();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        EventBus.subscribe( UpdateContractTreeEvent.class, this );
    }

    private void jbInit() throws Exception
    {
        setLayout( new GridBagLayout() );
        reportTabbedPane.setTabPlacement( JTabbedPane.TOP );
        add( reportTabbedPane, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0
                                                 , GridBagConstraints.CENTER, GridBagConstraints.BOTH
                                                 , new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    }

    /**
     * Cleared by onEvent for any contract id, so the next setData refreshes the selected tab
     * again.
     */
    private boolean inited;

    @Override
    public void setData()
    {
        // Only the first call after construction or after an onEvent refreshes; later calls do
        // nothing.
        if ( !inited )
        {
            inited = true;
            refreshSelectedPanel();
        }
    }

    protected void refreshSelectedPanel()
    {
        // Null when there are no tabs, in which case nothing is refreshed.
        JPanel panel = getSelectedTab();
        if ( panel != null )
        {
            // BGPanel tabs reload through trySetData, BGUPanel tabs through their "refresh"
            // action, and other panel types are left alone.
            if ( panel instanceof BGPanel )
            {
                 ( (BGPanel)panel ).trySetData();
            }
            else
            {
                if ( panel instanceof BGUPanel )
                {
                    ( (BGUPanel)panel ).performAction( "refresh" );
                }
            }
        }
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        // Only the refresh command is handled here, and it reloads just the selected tab; every
        // other command goes to the superclass.
        if ( e.getActionCommand() == "refresh" )
        {
            refreshSelectedPanel();
            return;
        }
        super.actionPerformed( e );
    }

    @Override
    public void init( ContractEditor parentComponent )
    {
        super.init( parentComponent );

        // Tabs are built only while the pane is empty; onEvent empties it first so that a later
        // init call rebuilds them.
        if ( reportTabbedPane.getTabCount() == 0 )
        {
            try
            {
                reportTabbedPane.removeAll();

                List<BGModule> contractModules = getContext().getWebService( ModuleService.class, 0 ).contractModules( getContractId() );
                if( Utils.notEmptyCollection( contractModules ) )
                {
                    for( BGModule bgModule : contractModules )
                    {
                        final int packageID = bgModule.getId();
                        final String packageName = bgModule.getInstalledModule().getPackageClient();
                        final String packageTitle = bgModule.getTitle();

                        // Modules with no client package, no title or an id of -1 get no tab.
                        if( packageName != null && packageTitle != null && packageID != -1 )
                        {
                            try
                            {
                                String className = packageName + ".ServiceReportPanel";
                                // The module id comes from the package's setup bundle, falling
                                // back to this panel's own module value.
                                final String module = ClientUtils.getValueFromResourceBundle( packageName + ".setup", "module.id", this.module );
                                final ClientContext newCtx = new ClientContext( module, packageID, getContractId(), rb_name );
                                // The new context is pushed only while the panel is created; the
                                // finally block pops it on success, on an exception and on the
                                // continue below.
                                ClientContext.push( newCtx );
                                try
                                {
                                    JPanel panel = Utils.newInstance( className, JPanel.class );

                                    if (panel instanceof ServicePanel)
                                    {
                                        ( (ServicePanel)panel ).init( getContractId(), packageID );
                                    }
                                    else if (panel instanceof BGUPanel)
                                    {
                                        // A BGUPanel is created a second time through its
                                        // ClientContext constructor and that second instance
                                        // becomes the tab; if no such constructor exists, the
                                        // exception is caught below and the module gets no tab.
                                        Constructor<?> constructor = panel.getClass().getConstructor( ClientContext.class );
                                        panel = (BGUPanel) constructor.newInstance( newCtx );
                                    }
                                    else
                                    {
                                        // Panels that are neither ServicePanel nor BGUPanel are
                                        // skipped, so each tab holds one of these two types.
                                        continue;
                                    }

                                    reportTabbedPane.add( panel, packageTitle );
                                }
                                finally
                                {
                                    ClientContext.pop();
                                }
                            }
                            catch( Exception e )
                            {
                                // A failure for one module is only printed, and the remaining
                                // modules still get their tabs.
                                e.printStackTrace();
                            }
                        }
                    }
                }

                reportTabbedPane.addChangeListener
                    ( new ChangeListener()
                      {
                          @Override
                          public void stateChanged( ChangeEvent e )
                          {
                              // fl is true only while onEvent rebuilds the tabs, so the selection
                              // changes caused by removing and adding tabs do not refresh.
                              if( !fl )
                            	  refreshSelectedPanel();
                          }
                      }
                    );
            }
            catch ( Exception e )
            {
                // Reached when the module list itself cannot be loaded; the pane stays empty.
                ClientUtils.showErrorMessageDialog( e );
            }
        }
    }

    private JPanel getSelectedTab()
    {
    	return (JPanel) reportTabbedPane.getSelectedComponent();
    }

    @Override
    public void deleteItem()
    {
    	// Delete and edit reach only BGPanel tabs; for a BGUPanel tab these calls do nothing.
    	Component comp = reportTabbedPane.getSelectedComponent();
        if ( comp instanceof BGPanel )
            ((BGPanel)comp).deleteItem();
    }


    @Override
    public void editItem()
    {
    	Component comp = reportTabbedPane.getSelectedComponent();
        if ( comp instanceof BGPanel )
            ((BGPanel)comp).editItem();
    }

	@Override
	public void onEvent( UpdateContractTreeEvent event ) {
		inited = false;
		fl = true;
		// Events for other contracts only reset inited; the tabs are kept.
		if( event.getContractId() == this.getContractId() )
		{
			// Tabs are removed one at a time so getTabCount reaches 0 and init's empty-pane check
			// lets it rebuild.
			while( reportTabbedPane.getTabCount() > 0 )
				reportTabbedPane.removeTabAt(0);
			init( editor );
		}
		fl = false;
	}
}
