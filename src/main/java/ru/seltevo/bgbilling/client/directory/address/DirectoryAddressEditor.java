/*
 * Top-level tab of the address directory. It holds two sub-tabs, current addresses and new
 * addresses, and forwards the toolbar's refresh, new, edit and delete actions to whichever sub-tab
 * is selected. The new-addresses tab is built from the change listener whenever it becomes the
 * selected tab.
 */
package ru.seltevo.bgbilling.client.directory.address;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.common.client.AbstractBGUPanel;

/**
 * Модуль управления каталогом адресов
 */
public class DirectoryAddressEditor 	extends BGUTabPanel
{
	/**
	 * ID модуля.
	 */
	public static final String TAB_ID = "directoryAddressEditor";

	private JTabbedPane paramsTabbedPanel;

	/**
	 * Конструктор.
	 */
	public DirectoryAddressEditor()
	{
		// The setup name of the client context is this class's package name followed by ".setup".
		super( new ClientContext( "admin", 0, 0, DirectoryAddressEditor.class.getPackage().getName() + ".setup"),
			TAB_ID, "Редактор адресов");
	}

	@Override
	protected void jbInit() throws Exception
	{
		setLayout( new GridBagLayout());
		paramsTabbedPanel = new JTabbedPane();

		add( paramsTabbedPanel, new GridBagConstraints( 0, 0, 1, 1, 1., 1., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0 ,0), 0, 0));

		paramsTabbedPanel.add( new DirectoryAddressEditorTab(), "Адреса");
		paramsTabbedPanel.add( new DirectoryNewAddressEditorTab(), "Новые адреса");

		// Calls build() every time the new-addresses tab becomes selected, including reselection
		// after switching away. Selecting the first tab triggers nothing.
		paramsTabbedPanel.addChangeListener( new ChangeListener()
		{
			@Override
			public void stateChanged( ChangeEvent event)
			{
				final Object eventObject = event.getSource();
				if( eventObject instanceof JTabbedPane)
				{
					final Component component = ((JTabbedPane)eventObject).getSelectedComponent();
					if (component instanceof DirectoryNewAddressEditorTab)
					{
						((DirectoryNewAddressEditorTab)component).build();
					}
				}
			}
		});
	}

	@Override
	protected void initActions()
	{
		// Each of the four actions forwards its command string through performAction to the
		// selected sub-tab. The action does nothing when that sub-tab is not an AbstractBGUPanel.
		new BGActionRefresh( event ->
		{
			final Component component = paramsTabbedPanel.getSelectedComponent();

			if( component instanceof AbstractBGUPanel)
				((AbstractBGUPanel)component).performAction( "refresh");
		});

		new BGActionNew( event ->
		{
			final Component component = paramsTabbedPanel.getSelectedComponent();

			if( component instanceof AbstractBGUPanel)
				((AbstractBGUPanel)component).performAction( "new");
		});

		new BGActionEdit( event ->
		{
			final Component component = paramsTabbedPanel.getSelectedComponent();

			if( component instanceof AbstractBGUPanel)
				((AbstractBGUPanel)component).performAction( "edit");
		});

		new BGActionDelete( event ->
		{
			final Component component = paramsTabbedPanel.getSelectedComponent();

			if( component instanceof AbstractBGUPanel)
				((AbstractBGUPanel)component).performAction( "delete");
		});
	}
}
