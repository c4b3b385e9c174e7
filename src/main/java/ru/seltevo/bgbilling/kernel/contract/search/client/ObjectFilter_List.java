/*
 * List filter for object parameters that uses code "o2" for both loading and filtering. The values
 * of the selected parameter come from ContractObjectService rather than from the parent's XML
 * request. Because the parent's combo listener calls setParamValues, this override runs on every
 * change of parameter.
 */
package ru.seltevo.bgbilling.kernel.contract.search.client;

import seltevo.billing.module.common.ComboBoxItem;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ListValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.service.ContractObjectService;
import ru.seltevo.common.Utils;

public class ObjectFilter_List extends ContractFilter_List
{
	public ObjectFilter_List()
	{
		super();
	}

    // по списку
	public void setParametersList(Element el)
    {
		super.setParameters(el,"o2",false,true);
		setParamValues();
    }
    
	public void doFilter(boolean new_page)
	{
		HashMap<String,Object> params = new HashMap<String,Object>();
		
		ComboBoxItem pidItem = paramsCombo.getSelectedItem();
		String values = valuesPanel.getListValues();
		// Unlike the parent, an empty selection makes doFilter return without calling openPanel.
		if (pidItem==null || values.length()<=0)
			return;
		
		params.put("pid", pidItem.getObject());
		params.put("values", values);
		
		openPanel.doFilter(params, "o2", new_page);
	}
	

	@Override
	protected void setParamValues()
	{
        ComboBoxItem pidItem = paramsCombo.getSelectedItem();
     
        try
        {
        	if( pidItem!=null )
        	{
        		ContractObjectService service = getContext().getWebService( ContractObjectService.class, 0 );
        		// The id is parsed with -1 as the default, and any exception from the service is
        		// shown in an error dialog instead of propagating.
        		List<ListValue> values = service.getValuesForListParameter(Utils.parseInt((String)pidItem.getObject(), -1));
        		ClientUtils.buildList(valuesPanel.getList(), values);
        	}
        }
        catch (Exception e)
        {
        	ClientUtils.showErrorMessageDialog(e);
        }
	}
}
