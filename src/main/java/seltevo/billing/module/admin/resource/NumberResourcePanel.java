/*
 * Admin screen for number resources with an editable category tree tab and a resource manager tab.
 * Both tabs are initialised with the same module id, and only the selected tab is loaded or
 * receives forwarded action events.
 */
package seltevo.billing.module.admin.resource;

import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ru.seltevo.bgbilling.client.common.BGPanel;

public class NumberResourcePanel
		extends ServiceConfigTabbedPanel
{
	private JTabbedPane tabbedPanel = new JTabbedPane();
	private NumberResourceCategoriesTreePanel categoriesEditor = new NumberResourceCategoriesTreePanel( true );
	private NumberResourceManager resourceManager = new NumberResourceManager();

	public NumberResourcePanel()
	{
		jbInit();
	}

	private void jbInit()
	{
		setLayout( new GridBagLayout() );
		add( tabbedPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		tabbedPanel.addTab( "Категории", categoriesEditor );
		tabbedPanel.addTab( "Управление", resourceManager );
		tabbedPanel.addChangeListener( new ChangeListener()
		{
			@Override
			public void stateChanged( ChangeEvent e )
			{
				tabbedPane_stateChanged( e );
			}
		} );
	}

	/**
	 * Loads the newly selected tab; the cast expects each tab component to be a BGPanel.
	 */
	private void tabbedPane_stateChanged( ChangeEvent e )
	{
		((BGPanel)tabbedPanel.getComponentAt( tabbedPanel.getSelectedIndex() )).trySetData();
	}

	@Override
	public void setData()
	{
		((BGPanel)tabbedPanel.getComponentAt( tabbedPanel.getSelectedIndex() )).trySetData();
	}

	/**
	 * Actions go only to the visible tab, so the hidden tab never sees them.
	 */
	@Override
	public void actionPerformed( ActionEvent e )
	{
		((BGPanel)tabbedPanel.getComponentAt( tabbedPanel.getSelectedIndex() )).actionPerformed( e );
	}

	@Override
	public void init( String module, int mid )
	{
		// The inherited init flag stops repeated initialisation; the module argument is ignored
		// and "admin.resource" is passed to both tabs.
		if( !init )
		{
			super.init( "admin.resource", mid );
			categoriesEditor.init( "admin.resource", mid );
			resourceManager.init( "admin.resource", mid );
		}
	}
}
