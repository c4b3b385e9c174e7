/*
 * Holds a filter form and a data view, and a toolbar button switches between them in one of two
 * modes fixed at construction. In card mode the two are full-size cards and only one shows at a
 * time. In split mode the data shows alone, or to the right of the filter inside a split pane.
 * toggle reads filterComponent, and in split mode also dataComponent, so setFilterComponent and
 * setDataComponent must run before the button is used. A BGUPanel filter gets its "find" and
 * "clear" actions as buttons below it.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUAction;

public class BGFilterPane extends JPanel {

	private BGToolBar toolBar = new BGToolBar(true, true);
	private CardLayout cardLayout;
	private JPanel cardPanel;
	private BGSplitPane splitPane;
	private JComponent filterComponent;
	private JComponent dataComponent;

	public BGFilterPane(boolean cardLayout) {
		super(new BorderLayout());
		toolBar.setOrientation(SwingConstants.HORIZONTAL);
		toolBar.add(new BGUAction("showFilter", "Показать фильтр", ClientUtils.getIcon("fugue/funnel--arrow")) {
			public void actionPerformed(ActionEvent e) {
				toggle();
			}
		});
		// Card mode pads only the right side; split mode pads the top and left.
		toolBar.setBorder(cardLayout ? BorderFactory.createEmptyBorder(0, 0, 0, 3) : BorderFactory.createEmptyBorder(3, 3, 0, 0));

		add(toolBar, BorderLayout.NORTH);

		if(cardLayout) {
			this.cardLayout = new CardLayout();
			this.cardPanel = new JPanel(this.cardLayout);
			add(this.cardPanel, BorderLayout.CENTER);
		}
		else {
			// The split pane is created but not added here; setDataComponent puts the data
			// straight into the center, and toggle adds the split pane later.
			splitPane = new BGSplitPane();
		}
	}

	private void toggle() {
		if(cardLayout != null) {
			// A visible filter card means the user is going back to the data, so "data" is shown;
			// otherwise "filter" is shown.
			cardLayout.show(cardPanel, filterComponent.isShowing() ? "data" : "filter");
		}
		else
		{
			// A hidden filter means the data sits alone in the center, so it is moved into the
			// right side of the split pane. validate is needed to lay out the changed children.
			if(!filterComponent.isShowing()) {
				remove(dataComponent);
				splitPane.setRightComponent(dataComponent);
				add(splitPane, BorderLayout.CENTER);
				validate();
			}
			else {
				remove(splitPane);
				splitPane.remove(dataComponent);
				BGSwingUtilites.wrapEmptyBorder(dataComponent, false);
				add(dataComponent, BorderLayout.CENTER);
				validate();
			}
		}
	}

	public void setFilterComponent(JComponent filter)
	{
		// A BGUPanel is built first so that its action map holds "find" and "clear" before the
		// buttons are made from them.
		if(filter instanceof BGUPanel panel)
		{
			panel.build();

			Action find = panel.getActionMap().get("find");
			Action clear = panel.getActionMap().get("clear");

			BGButton findButton = new BGButton(find);
			if(cardLayout != null) {
				// In card mode, pressing find also flips back to the data card, so results show
				// without a second click.
				findButton.addActionListener(e -> toggle());
			}
			JPanel leftBottomPanel = new JPanel(new GridBagLayout());
			leftBottomPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
			// Find sits in column 1 and takes all spare width (weightx 1). Clear sits in column 0
			// with a 5-pixel gap on its right.
			leftBottomPanel.add(findButton, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			leftBottomPanel.add(new BGButton(clear), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));

			JPanel filterPanel = new JPanel(new BorderLayout());
			filterPanel.add(filter, BorderLayout.CENTER);
			filterPanel.add(leftBottomPanel, BorderLayout.SOUTH);
			filter = filterPanel;
		}

		// The wrapping panel, not the bare filter, is stored, so toggle's isShowing check covers
		// the buttons too.
		filterComponent = filter;
		if(cardLayout != null) {
			cardPanel.add(filter, "filter");
			// Card mode starts on the data view; the filter appears only after a toggle.
			cardLayout.show(cardPanel, "data");
		}
		else
		{
			// Only the left side is set here; the split pane stays off screen until the first
			// toggle.
			filterComponent = BGSwingUtilites.wrapEmptyBorder(filterComponent);
			splitPane.setLeftComponent(filterComponent);
		}
	}

	public void setDataComponent(JComponent data)
	{
		if(cardLayout != null) {
			cardPanel.add(data, "data");
			cardLayout.show(cardPanel, "data");
		}
		else
		{
			data = BGSwingUtilites.wrapEmptyBorder(data, false);
			add(data, BorderLayout.CENTER);
		}
		// The wrapped component is stored, because toggle moves this exact object between the
		// center and the split pane.
		dataComponent = data;
	}


	public BGToolBar getToolBar() {
		return toolBar;
	}
}
