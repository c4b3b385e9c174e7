/*
 * Shows a card-layout panel that switches between a table of maps loaded from the tariff.voice
 * module and an embedded zone editor for the map double-clicked in that table. The table card also
 * holds a hidden title form. newItem and editItem set currentID (0 for a new map) and call
 * startEdit, which fetches the title with MapGet only for a positive ID; stopEdit sends MapUpdate
 * and hides the form only when the status check passes. Hiding the form fires setData, so the
 * table reloads after both save and cancel. While the zone card is visible, the item actions go to
 * the zone editor instead, and init passes the same module and ID to both panels.
 */
package seltevo.billing.module.tariff.voice;

import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;

public class ServiceConfigZoneMap extends ServiceConfigTabbedPanel
{
	private BGTable table = new BGTable();

	private JPanel edit = new JPanel(new GridBagLayout());
	private BGTextField title = new BGTextField();
	/**
	 * ID of the map being edited: 0 marks a new map, -1 comes from a row ID that does not parse,
	 * and only positive values are loaded or deleted.
	 */
	private int currentID = 0;
	/**
	 * Holds two cards, "table" and "zone", added in jbInit.
	 */
	private CardLayout cardLayout = new CardLayout();
	private ServiceConfigZone zone = new ServiceConfigZone();

	public ServiceConfigZoneMap()
	{
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Runs even if jbInit threw, because that exception is caught and printed above.
		table.setHeader(rb_name, moduleDoc, "zone_map");
	}

	private void jbInit()
	{
		setLayout(cardLayout);

		JPanel tablePanel = new JPanel(new GridBagLayout());
		tablePanel.add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		// форма
		edit.setBorder(new BGTitleBorder(" Редактирование "));
		edit.add(new JLabel("Название"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		edit.add(title, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

		BGButtonPanelOkCancel okCancel = new BGButtonPanelOkCancel();
		edit.add(okCancel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		// Stays hidden until startEdit; its visibility is also what stopEdit toggles.
		edit.setVisible(false);

		tablePanel.add(edit, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

		okCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// The "ok" command saves; any other command from the button panel cancels.
				stopEdit(e.getActionCommand().equals("ok"));
			}
		});

		// Fires on every hide of the form, whether saved or cancelled, so the map list is
		// refreshed either way.
		edit.addComponentListener(new ComponentAdapter(){
			public void componentHidden(ComponentEvent e)
			{
				setData();
			}
		});

		table.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e)
			{
				// Only a left-button double click opens the zone card.
				if(e.getClickCount()==2 && e.getButton()==MouseEvent.BUTTON1)
				{
					zone.setId(ClientUtils.getRowId(table));
					// A blank row ID, as with no selected row, leaves the table card in place.
					if(Utils.notBlankString(zone.getId()))
					{
						zone.setTitle(ClientUtils.getRowId(table, null, "title"));
						// The zone card is shown first and then loads its own data for the chosen
						// map ID and title.
						cardLayout.show(ServiceConfigZoneMap.this, "zone");
						zone.setData();
					}
				}
			}
		});

		add(tablePanel, "table");
		add(zone, "zone");
		cardLayout.show(this, "table");
	}

	public void startEdit()
	{
		// A new map (ID 0) skips MapGet and starts with an empty title.
		if (currentID > 0)
		{
			Request req = new Request();
			req.setModule("tariff.voice");
			req.setModuleId(getModuleId());
			req.setAction("MapGet");
			req.setAttribute("id", currentID);
			Document doc = getDocument(req);
			// If the status check fails, the form still opens with whatever title text it had
			// before.
			if (ClientUtils.checkStatus(doc))
			{
				Element rule = XMLUtils.getElement(doc, "map");
				title.setText(rule.getAttribute("title"));
			}
		}
		else
			title.setText("");

		edit.setVisible(true);
	}

	public void stopEdit(boolean save)
	{
		if (save)
		{
			Request req = new Request();
			req.setModule("tariff.voice");
			req.setModuleId(getModuleId());
			req.setAction("MapUpdate");
			req.setAttribute("id", currentID);
			req.setAttribute("title", title.getText());

			// On a failed save the form stays open with the typed title, so the user can retry.
			if (ClientUtils.checkStatus(getDocument(req)))
			{
				edit.setVisible(false);
			}
		}
		else
			edit.setVisible(false);
	}

	public void deleteItem()
	{
		// The zone card's visibility is how these actions tell which card is active.
		if (zone.isVisible())
		{
			zone.deleteItem();
		}
		else
		{
			// With no usable row, the ID becomes -1, so no dialog or request follows.
			currentID = Utils.parseInt(ClientUtils.getRowId(table), -1);
			if (currentID > 0 && JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Удалить карту?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{
				Request request = new Request();
				request.setModule("tariff.voice");
				request.setModuleId(getModuleId());
				request.setAction("MapDelete");
				request.setAttribute("id", currentID);
				if (ClientUtils.checkStatus(getDocument(request)))
					setData();
			}
		}
	}

	public void newItem()
	{
		if (zone.isVisible())
		{
			zone.newItem();
		}
		else
		{
			// ID 0 makes startEdit clear the title and makes a later MapUpdate carry id 0.
			currentID = 0;
			startEdit();
		}
	}

	public void editItem()
	{
		if (zone.isVisible())
		{
			zone.editItem();
		}
		else
		{
			currentID = Utils.parseInt(ClientUtils.getRowId(table), -1);
			if (currentID > 0)
				startEdit();
		}
	}

	public void setData()
	{
		// While the zone card is shown, the map table is not reloaded, including on the refresh
		// fired by hiding the form.
		if (!zone.isVisible())
		{
			Request request = new Request();
			request.setModule("tariff.voice");
			request.setModuleId(getModuleId());
			request.setAction("Map");

			Document doc = getDocument(request);
			if (ClientUtils.checkStatus(doc))
				table.updateData(XMLUtils.getNode(doc, "table"));
		}
	}

	public void init(String module, int mid)
	{
		super.init(module, mid);
		zone.init(module, mid);
	}
}
