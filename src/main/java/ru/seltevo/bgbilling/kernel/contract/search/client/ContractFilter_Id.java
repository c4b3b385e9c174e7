/*
 * Panel for finding a single contract by the numeric ID typed into one text field. okButton calls
 * doFilter(true), which parses the text through getParameter and then either shows an error dialog
 * or hands the number to the inherited openPanel; resetButton clears the field. The border title
 * comes from the constructor and must be stored before jbInit runs, because jbInit reads it.
 */
package ru.seltevo.bgbilling.kernel.contract.search.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;

public class ContractFilter_Id extends ContractFilter_Default
{
	private JTextField value_TF = new JTextField();
	private JButton resetButton = new JButton("X");
	private JButton okButton = new JButton(">>>");
	private String borderTitle = "";

	public ContractFilter_Id(String borderTitle)
	{
		this.borderTitle = borderTitle;
		jbInit();
		
		okButton.addActionListener(e -> doFilter(true));
		resetButton.addActionListener(e -> resetAction());
		ClientUtils.addEnterDoClickDelegate(value_TF, okButton);
	}

	private void jbInit()
	{
		value_TF.setMinimumSize(new Dimension(100, 24));
		value_TF.setPreferredSize(new Dimension(100, 24));
		
		JPanel topPanel = new JPanel(new GridBagLayout());
		topPanel.setBorder(new BGTitleBorder(borderTitle));
		
			topPanel.add(value_TF, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
			topPanel.add(resetButton, new GridBagConstraints(1, 0, 1, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 0), 0, 0));
			topPanel.add(okButton, new GridBagConstraints(2, 0, 1, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
			
		setLayout(new GridBagLayout());
		this.add(topPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// An empty label with both weights at 1.0 soaks up the remaining space, which keeps the
		// input row at the top.
		this.add(new JLabel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	public void resetAction()
	{
		value_TF.setText("");
	}

	public void doFilter(boolean new_page)
	{
		int contractId = this.getParameter();
		// Anything below 1 is refused, which covers zero, negative numbers and the -1 default
		// given to getParameter's parse: "42" goes to openPanel.doFilter(42), while "abc" shows
		// the error.
		if( contractId < 1 )
		{
			ClientUtils.showErrorMessageDialog("Ошибка парсинга ID договора");
		}
		else
		{
			openPanel.doFilter(contractId);
		}
	}

	public int getParameter()
	{
		return Utils.parseInt(this.value_TF.getText(),-1);
	}

	/**
	 * Left empty because this filter has no parameter list to load.
	 */
	public void setParametersList(Element el)
	{
	}
}
