/*
 * Serves as the base class for the contract search filter panels. It holds the owning ContractOpen
 * panel, a type string, and a parameter list and combo that subclasses fill from XML.
 * setParameters finds the first "parameters" element whose pt attribute matches the wanted type,
 * then builds the list, the combo or both from it. Subclasses must supply doFilter and
 * setParametersList; resetAction does nothing and getFilter returns null unless overridden.
 */
package ru.seltevo.bgbilling.kernel.contract.search.client;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.BGControlPanelListSelect;
import seltevo.billing.module.common.ComboBoxItem;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;

public abstract class ContractFilter_Default
	extends BGPanel
{
	/** Окно фильтра */
	protected ContractOpen openPanel;

	protected String type = null;
	protected BGControlPanelListSelect paramsList = new BGControlPanelListSelect();
	protected BGComboBox<ComboBoxItem> paramsCombo = new BGComboBox<ComboBoxItem>();

	// окно фильтра
	public void setOpenPanel( ContractOpen openPanel )
	{
		// This must be set before any doFilter call, because subclasses call openPanel.doFilter
		// directly.
		this.openPanel = openPanel;
	}

	// очистка параметров
	public void resetAction()
	{}

	/**
	 * Формирование параметров
	 * @param params
	 * @param paramType
	 * @param buildList
	 * @param buildCombo
	 */
	protected void setParameters( Element params, String paramType, boolean buildList, boolean buildCombo )
	{
		// getElementsByTagName searches all descendants. Elements without pt are skipped and only
		// the first match is used; with no match the list and combo are left as they were.
		NodeList list = params.getElementsByTagName( "parameters" );

		for( int index = 0; index < list.getLength(); index++ )
		{
			Element parameters = (Element)list.item( index );
			String pt = XMLUtils.getAttribute( parameters, "pt", null );
			if( pt != null && paramType.equals( pt ) )
			{
				setParameters( parameters, buildList, buildCombo );
				break;
			}
		}
	}

	/**
	 * Редактирование параметров
	 * @param parameters
	 * @param buildList
	 * @param buildCombo
	 */
	protected void setParameters( Element parameters, boolean buildList, boolean buildCombo )
	{
		// The two flags act independently, so a caller can fill the list, the combo, both or
		// neither.
		if( buildList )
			ClientUtils.buildList( paramsList.getList(), paramsList.getListModel(), parameters );
		if( buildCombo )
			paramsCombo.setModel( ClientUtils.buildComboBox( parameters, "" ) );
	}

	// обработка фильтра
	public abstract void doFilter( boolean new_page );

	// формирование параметров
	public abstract void setParametersList( Element el );

	// формирование фильтра
	public FilterEntityAttr getFilter()
	{
		return null;
	}
}
