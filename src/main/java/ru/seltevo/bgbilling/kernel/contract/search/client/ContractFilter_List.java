/*
 * Filters contracts by a list-type parameter: the user picks a parameter in the inherited
 * paramsCombo and one or more of its values in valuesPanel. A change of parameter, a load of the
 * parameter list and setData each call setParamValues. It asks the "admin" module for that
 * parameter's values and rebuilds valuesPanel from the returned "//values" element. The protected
 * fields decide which server actions, type code and filter class are used, and
 * ContractFilter_MultiList changes all four in its constructor. doFilter, getFilter and putParams
 * each read the current combo and value selection in their own way.
 */
package ru.seltevo.bgbilling.kernel.contract.search.client;

import seltevo.billing.module.common.BGControlPanelListSelect;
import seltevo.billing.module.common.ComboBoxItem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrMultiList;

/**
 * Фильтрация договоров
 * по списку параметров с выбором одного значения списка
 */
public class ContractFilter_List extends ContractFilter_Default
{
	private JPanel topPanel = new JPanel();
	protected BGControlPanelListSelect valuesPanel = new BGControlPanelListSelect();

	/**
	 * Subclass constructors assign these fields only after this constructor has already run
	 * jbInit, so jbInit must not read them. They are read later, when a request or filter is
	 * built.
	 */
	protected String actionValues = "ListValues";
	protected String actionParamsInfo = "ListParamsInfo";
	protected String parameterType = "c4";
	protected boolean flagList = true;

	/**
	 * When true, the panel is built without its own >>> button.
	 */
	private boolean filter;

	public ContractFilter_List()
	{
		this(false);
	}

	public ContractFilter_List(boolean filter)
	{
		this.filter = filter;
		jbInit();
	}

	private void jbInit()
	{
		paramsCombo.addActionListener(e -> setParamValues());
		
		valuesPanel.setBorder(new BGTitleBorder(" Значения "));

		topPanel.setLayout(new GridBagLayout());
		
			topPanel.setBorder(new BGTitleBorder(" Параметр "));

			topPanel.add(paramsCombo, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));

			if (!filter)
			{
				JButton okButton = new JButton(">>>");
				okButton.addActionListener(e -> doFilter(true));
		
				JPanel okCancelPanel = new JPanel(new GridBagLayout());
				
					okCancelPanel.add(Box.createHorizontalStrut(1), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					okCancelPanel.add(okButton, new GridBagConstraints(2, 0, 1, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
				
				topPanel.add(okCancelPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
			}

		setLayout(new GridBagLayout());
		this.add(topPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		this.add(valuesPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

	}

	protected void setParamValues()
	{
		ComboBoxItem pidItem = paramsCombo.getSelectedItem();

		if (pidItem != null)
		{
			Request request = new Request();
			request.setModule("admin");
			request.setAction(actionValues);
			request.setAttribute("pid", pidItem.getObject());

			Document doc = getDocument(request);
			if (ClientUtils.checkStatus(doc))
			{
				Element values = XMLUtils.selectElement(doc, "//values");

				ClientUtils.buildList(valuesPanel.getList(), valuesPanel.getListModel(), values);
			}
		}
	}

    public void setParametersList(Element element)
    {
		// Once the combo is filled, the values for whichever parameter ends up selected are loaded
		// straight away.
		setParameters(element, String.valueOf(parameterType), false, true);

		setParamValues();
    }

    /**
     * Loads the parameter choices from the server with actionParamsInfo instead of from a supplied
     * element; if the status check fails, nothing changes.
     */
    public void setParametersList()
    {
		Request req = new Request();
		req.setModule("admin");
		req.setAction(actionParamsInfo);

 		Document doc = getDocument(req);
		if (ClientUtils.checkStatus(doc))
		{
			Element params = XMLUtils.selectElement(doc, "//params");

			setParameters(params, false, true);

			setParamValues();
		}
    }

	public void doFilter(boolean new_page)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();

		ComboBoxItem pidItem = paramsCombo.getSelectedItem();
		String values = valuesPanel.getListValues();

		params.put("pid", pidItem.getObject());
		params.put("values", values);

		openPanel.doFilter(params, parameterType, new_page);
	}

	public FilterEntityAttr getFilter()
	{
		ComboBoxItem pidItem = paramsCombo.getSelectedItem();
		List<Integer> list = valuesPanel.getListIds();
        // No parameter or no chosen value yields null, so this panel then adds no condition.
        if (pidItem == null || list.size() == 0)
            return null;

        // flagList picks the filter class, and ContractFilter_MultiList clears it to get
        // FilterEntityAttrMultiList. The combo item holds the parameter id as a String, so "7"
        // becomes 7 here.
        if (flagList)
        {
        	return new FilterEntityAttrList(new HashSet(list), Utils.parseInt((String) pidItem.getObject()));
        }
        else
        {
        	return new FilterEntityAttrMultiList(new HashSet(list), Utils.parseInt((String) pidItem.getObject()));
        }

	}

	public void putParams(Map<String, Object> params)
	{
		ComboBoxItem pidItem = paramsCombo.getSelectedItem();
		String values = valuesPanel.getListValues();
		// When nothing is selected, both keys are removed rather than left in place, so a map
		// reused across calls does not keep a previous selection.
		if (pidItem == null || values.length() <= 0)
		{
			params.remove("listParameter_pid");
			params.remove("listParameter_values");
			return;
		}

		params.put("listParameter_pid", pidItem.getObject());
		params.put("listParameter_values", values);
	}

	@Override
	public void setData()
	{
		setParamValues();
	}

}
