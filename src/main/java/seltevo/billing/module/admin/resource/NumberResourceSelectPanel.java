/*
 * Lets the user pick one free number for a date, within a resource category and an optional number
 * range. The category tree, range fields and date feed setData, which asks the server for free
 * numbers and fills the result list and the count label. init(mid) has to run first, because it
 * sets the module that setData sends and loads the tree. The OK and Cancel buttons go through
 * stopSelect, which checks the input and then reports "ok" or "cancel" to the listener given by
 * setActionListener; getNumber and getDate then read the choice.
 */
package seltevo.billing.module.admin.resource;

import seltevo.billing.module.common.BGControlPanelDateNoB;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDate;
import java.util.Calendar;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;

public class NumberResourceSelectPanel extends BGPanel
{
	private NumberResourceCategoriesTreePanel categoriesTree;
	private BGTextField fromNumber;
	private BGTextField toNumber;
	private BGControlPanelDateNoB date;
	/**
	 * Backs the result list; setData refills it, and its size is the count shown in countLabel.
	 */
	private DefaultListModel<BGUListItem> resultModel;
	private JList<BGUListItem> result;
	private JLabel countLabel;
	/**
	 * Receives the final "ok" or "cancel" event; stopSelect calls it with no null check, so it has
	 * to be set before the user presses OK or Cancel.
	 */
	private ActionListener actionListener;
	
	public NumberResourceSelectPanel()
	{
		categoriesTree = new NumberResourceCategoriesTreePanel(false);
		fromNumber = new BGTextField();
		toNumber = new BGTextField();
		date = new BGControlPanelDateNoB();
		resultModel = new DefaultListModel<>();
		result = new JList<>(resultModel);
		countLabel = new JLabel();
		jbInit();
	}
	private void jbInit()
	{
		setLayout(new GridBagLayout());
		JPanel numRangePanel = new JPanel(new GridBagLayout());
		// Range row: from field and to field, each with weightx 0.5, so the two share the free
		// width equally.
		numRangePanel.add(new JLabel("С"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		numRangePanel.add(fromNumber, new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		numRangePanel.add(new JLabel("ПО"), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		numRangePanel.add(toNumber, new GridBagConstraints(3, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		JButton goButton = new JButton("Вывести");
        // The button only triggers a server query; changing the date, category or range alone does
        // not refresh the list.
        goButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setData();
			}
		});
		JPanel goPanel = new JPanel(new GridBagLayout());
		goPanel.add(new JLabel("На дату:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		goPanel.add(date, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		goPanel.add(goButton, new GridBagConstraints(2, 0, 1, 1, 1, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		JPanel countPanel = new JPanel(new GridBagLayout());
		JLabel countText = new JLabel("Доступно номеров: ");
		countPanel.add(countText, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		countPanel.add(countLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		BGButtonPanelOkCancel okCancel = new BGButtonPanelOkCancel();
		okCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Only the command "ok" takes the validating path; any other command from the
				// button panel is handled as cancel.
				stopSelect(e.getActionCommand().equals("ok"));
			}
		});
		// Starts on today's date, so the user can query at once without picking a date.
		date.setLocalDate(LocalDate.now());
		// The tree spans all five rows (gridheight 5) on the left; the right column stacks range,
		// date, list, count and buttons in rows 0 to 4.
		add(categoriesTree, new GridBagConstraints(0, 0, 1, 5, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		add(numRangePanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
		add(goPanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
		add(new JScrollPane(result), new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
		add(countPanel, new GridBagConstraints(1, 3, 1, 1, 1, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
		add(okCancel, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
	}
	public void init(int mid) {
		// super.init stores the module name and module id that setData puts in the request.
		super.init("admin.resource", mid);
		categoriesTree.init("admin.resource", mid);
		// Loads the categories now; the user has to select one before setData will query numbers.
		categoriesTree.setData();
	}
	@Override
	public void setData()
	{
		// The local String hides the date field, so the field is reached through this.date here.
		String date = this.date.getDateString();
		if(Utils.isBlankString(date))
		{
			ClientUtils.showErrorMessageDialog("Выберите дату");
			return;
		}
		// Null when no tree node is selected, so an empty selection is caught by the blank check
		// below.
		String categoryId = categoriesTree.getSelectedId();
		if(Utils.isBlankString(categoryId))
		{
			ClientUtils.showErrorMessageDialog("Выберите категорию");
			return;
		}
		Request request = new Request();
		request.setModule(module);
		request.setAction("FreeNumberResourceList");
		request.setModuleId(getModuleId());
		request.setAttribute("date", date);
		request.setAttribute("category_id", categoryId);
		// The range bounds go as typed, so empty fields are sent as they are and the server
		// decides what they mean.
		request.setAttribute("from_number", fromNumber.getText());
		request.setAttribute("to_number", toNumber.getText());
		Document doc = getDocument(request);
		// On a failed status the list and the count keep the results of the previous query.
		if(ClientUtils.checkStatus(doc))
		{
			ClientUtils.buildList(result, resultModel, XMLUtils.selectElement(doc, "//list"));
			countLabel.setText(String.valueOf(resultModel.getSize()));
		}
	}
	public void setDate(Calendar date)
	{
		this.date.setDateCalendar(date);
	}
	public Calendar getDate()
	{
		return date.getDateCalendar();
	}
	public String getNumber()
	{
		// Reads the id of the selected item in the result list through ClientUtils; it depends on
		// setData having filled the list.
		return ClientUtils.getIdFromList(result);
	}
	public void setActionListener(ActionListener value)
	{
		actionListener = value;
	}
	private void stopSelect(boolean ok)
	{
		if(ok)
		{
            // The date is checked again here because it may have been cleared after the list was
            // loaded.
            if(date.getDateCalendar() == null)
            {
            	ClientUtils.showErrorMessageDialog("Не указана дата");
            }
            else if(result.getSelectedIndex() < 0)
            {
            	ClientUtils.showErrorMessageDialog("Не выбран номер");
            }
            else
            {
            	actionListener.actionPerformed(new ActionEvent(this, 0, "ok"));
            }
		}
		else
		{
			// Cancel skips all checks and reports at once.
			actionListener.actionPerformed(new ActionEvent(this, 0, "cancel"));
		}
	}
}
