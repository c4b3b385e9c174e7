/*
 * Date filter for object parameters: it loads the parameter choices and runs the inherited date
 * filtering, both with code "o3".
 */
package ru.seltevo.bgbilling.kernel.contract.search.client;

import org.w3c.dom.Element;

public class ObjectFilter_Date extends ContractFilter_Date
{
	public ObjectFilter_Date()
	{
		super();
	}

	public void setParametersList(Element el)
	{
		setParameters(el,"o3",true,false);		
	}
	
	public void doFilter(boolean new_page)
	{
		doFilter("o3",new_page);
	}
}
