/*
 * Node that pairs a class name with free-form configuration, both kept in one flat hash. The class
 * sits under className, and every configuration parameter is its own key. extractData splits the
 * hash back into the class name and the remaining entries, rendered as text through Preferences.
 * serializeData parses the editor text through Preferences, split on newlines, and merges those
 * entries with the class name. getEditorPanel builds new widgets on each call, and loadData and
 * serializeData use the latest ones, so it must run before either.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.common.BGConfigEditorPane;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;

public class DynamicTariffTreeNode
	extends DefaultTariffTreeNode
{
	private static final Icon icon = ClientUtils.getIcon( "fugue/hard-hat" );

	private JLabel view;

	private BGTextField classChooser;
	private BGConfigEditorPane configEditor;

	private String className;
	private String config;

	@Override
	protected JPanel getEditorPanel()
	{
		JPanel editor = new JPanel( new GridBagLayout() );

		classChooser = new BGTextField();
		configEditor = new BGConfigEditorPane();

		// Single-column grid with four rows. They hold the class label, the class field stretched
		// horizontally, the config label with a 5 pixel gap above, and the config scroll pane. The
		// scroll pane takes all extra space because it alone has vertical weight.
		editor.add( new JLabel( "Класс:" ), new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0,
																																																		0, 3, 0 ), 0, 0 ) );
		editor.add( classChooser, new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0,
																																																 0, 0, 0 ), 0, 0 ) );

		editor.add( new JLabel( "Конфигурация:" ), new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5,
																																																				0, 3, 0 ), 0, 0 ) );
		editor.add( new JScrollPane( configEditor ), new GridBagConstraints( 0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0,
																																												 0, 0, 0 ), 0, 0 ) );

		// A fixed preferred size makes the editor open at 500 by 200 whatever the config length.
		editor.setPreferredSize( new Dimension( 500, 200 ) );

		return editor;
	}

	@Override
	public Component getView()
	{
		// The label is created once and reused; only its text is rebuilt on each call.
		if( view == null )
		{
			view = new JLabel( icon, SwingConstants.LEFT );
		}

		extractData();

		StringBuilder sb = new StringBuilder( "Класс: " );
		sb.append( this.className );

		view.setText( sb.toString() );

		return view;
	}

	private void extractData()
	{
		Map<String, String> data = getDataInHash();

		className = Utils.maskNull( data.get( "className" ) );

		// Removes the class entry so it does not appear among the configuration lines.
		data.remove( "className" );
		config = new Preferences( data ).toString();
	}

	protected void loadData()
	{
		extractData();

		classChooser.setText( className );
		configEditor.setText( config );
	}

	protected void serializeData()
	{
		Map<String, String> data = new HashMap<>();

		// The class name goes in first, then each configuration entry; a class field X with
		// parameters a and b yields three keys: className, a and b.
		data.put( "className", Utils.maskBlank( classChooser.getText(), "" ) );

		ParameterMap params = new Preferences( configEditor.getText(),
				"\n" );
		// Entries are put after the class name, so a configuration key named className replaces
		// it.
		for( Map.Entry<String, String> e : params.entrySet() )
			data.put( e.getKey(), e.getValue() );

		setDataInHash( data );
	}

}
