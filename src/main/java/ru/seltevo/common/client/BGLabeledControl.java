/*
 * Lays out a label and the control it names in one GridBagLayout row. The label keeps its
 * preferred width with a 5-pixel gap after it, while the control's column takes all extra width
 * and stretches to fill it.
 */
package ru.seltevo.common.client;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Поле с подписью слева.
 */
public class BGLabeledControl extends JPanel
{
	public BGLabeledControl( Component control, String label )
	{
		super( new GridBagLayout() );
		JLabel jLabel = new JLabel( label );
		jLabel.setLabelFor( control );
		add( jLabel, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 5 ), 0, 0 ) );
		add( control, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	}
}
