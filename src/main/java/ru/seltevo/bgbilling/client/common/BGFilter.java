/*
 * Filter panel that stacks fields in a single-column GridBagLayout, using counter as the next free
 * row. Each addField or addTabPane call takes the next one or two rows and advances counter.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import ru.seltevo.common.client.BGSwingUtilites;

public class BGFilter extends BGUPanel
{
	/**
	 * Next free grid row; starts at 0 and only grows.
	 */
	int counter;

	public BGFilter()
	{
		super(new GridBagLayout());
	}

	protected void jbInit()
	{
	}

	public void addField(JComponent comp, String title, boolean border)
	{
		if (title == null)
		{
			add(comp, new GridBagConstraints(0, counter++, 1, 1, 1, 0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
		}
		else if (border)
		{
			// The bordered field takes its own row and advances counter.
			add(BGSwingUtilites.wrapBorder(comp, title), new GridBagConstraints(0, counter++, 1, 1, 1, 0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
		}
		else
		{
			// A titled field without a border uses two rows, label then component: on an empty
			// filter, addField(c, "Name", false) fills rows 0 and 1 and leaves counter at 2.
			add(new JLabel(title + ":"), new GridBagConstraints(0, counter++,
					1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(0, 3, 3, 3), 0, 0));
			add(comp, new GridBagConstraints(0, counter++, 1, 1, 1, 0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 3, 3, 3), 0, 0));
		}
	}

	public JTabbedPane addTabPane()
	{
		JTabbedPane pane = new JTabbedPane();
		// weighty 1 makes the tab pane take the spare vertical space, while fields keep weighty 0.
		add(pane, new GridBagConstraints(0, counter++, 1, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		return pane;
	}
}
