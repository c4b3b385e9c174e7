/*
 * Filters contracts by a phone number together with the parameters selected in the inherited
 * paramsList. okButton runs doFilter(true), which sends the digits of the number and the chosen
 * parameters to the inherited openPanel under the code "c10"; resetButton clears only the number
 * field. getFilter turns the same inputs into a FilterEntityAttrPhone, and setParametersList loads
 * the parameter choices with the same "c10" code.
 */
package ru.seltevo.bgbilling.kernel.contract.search.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrPhone;

public class ContractFilter_Phone extends ContractFilter_Default
{
	private JTextField phone_TF = new JTextField();
	private JButton resetButton = new JButton("X");
	private JButton okButton = new JButton(">>>");

	public ContractFilter_Phone()
	{
		jbInit();

		okButton.addActionListener(e -> doFilter(true));
		resetButton.addActionListener(e -> resetAction());
		
		ClientUtils.addEnterDoClickDelegate(phone_TF, okButton);
	}
	
	private void jbInit()
	{
		JPanel topPanel = new JPanel(new GridBagLayout());
		JPanel okCancelPanel = new JPanel(new GridBagLayout());
		
			phone_TF.setMinimumSize(new Dimension(100, 24));
			phone_TF.setPreferredSize(new Dimension(100, 24));

			paramsList.setBorder(new BGTitleBorder(" Параметры "));
					
				// The strut absorbs all spare width, so the reset and ok buttons stay pushed to
				// the right.
				okCancelPanel.add(Box.createHorizontalStrut(1), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				okCancelPanel.add(resetButton, new GridBagConstraints(1, 0, 1, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				okCancelPanel.add(okButton, new GridBagConstraints(2, 0, 1, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
				
			topPanel.setBorder(new BGTitleBorder(" Условие "));
				
				topPanel.add(new JLabel("Номер телефона:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
				topPanel.add(phone_TF, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
				// The button row spans the label and field columns above it.
				topPanel.add(okCancelPanel, new GridBagConstraints(0, 2, 4, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
				
		setLayout(new GridBagLayout());
		this.add(topPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.add(paramsList, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	public void doFilter(boolean newPage)
	{
		Map<String,Object> params = new HashMap<String,Object>();
		
		// Every run of non-digit characters is dropped, so "(12) 345-67" is sent as "1234567".
		// Text with no digits at all becomes an empty string.
		params.put("phone", phone_TF.getText().replaceAll("[^\\d]+", ""));
		params.put("parameters", paramsList.getListValues());
		
		openPanel.doFilter(params, "c10",newPage);
	}
	
	@Override
	public FilterEntityAttr getFilter()
	{
		List<Integer> list = paramsList.getListIds();
		// Here the text is only trimmed, not reduced to digits, so the filter keeps the number as
		// typed; for example, " (12) 34 " becomes "(12) 34".
		String values = this.phone_TF.getText().trim();		
		// Both conditions must hold: no selected parameter or a blank number returns null.
		if (list.size() > 0 && Utils.notBlankString(values))
		{
			return new FilterEntityAttrPhone(new HashSet(list), values);
			
		}
		return null;
	}
	
	@Override
	public void resetAction()
	{
		// The parameter selection is kept; only the number is cleared.
		phone_TF.setText("");
	}

	@Override
	public void setParametersList(Element element)
	{
		setParameters(element,"c10",true,false);
	}
}
