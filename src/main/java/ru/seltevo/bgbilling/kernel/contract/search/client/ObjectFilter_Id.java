/*
 * ID filter that sends the parsed value under "parameter" with code "o5", without the parent's
 * check that the value is at least 1.
 */
package ru.seltevo.bgbilling.kernel.contract.search.client;

import java.util.HashMap;
import java.util.Map;

public class ObjectFilter_Id extends ContractFilter_Id
{
	public ObjectFilter_Id(String borderTitle)
	{
		super(borderTitle);
	}

	public void doFilter(boolean new_find)
	{
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("parameter", this.getParameter());
		
		openPanel.doFilter(params, "o5", new_find);
	}
}
