/*
 * Titled border whose non-null title is padded with one space on each side, so the text does not
 * touch the border line; a null title becomes empty.
 */
package ru.seltevo.bgbilling.client.common;

import javax.swing.border.TitledBorder;

public class BGTitleBorder extends TitledBorder
{
	public BGTitleBorder()
	{
		super("");
	}
	
	public BGTitleBorder(String titleName)
	{
		super("");
		
		if( titleName == null )
		{
			setTitle("");
		}
		else
		{
			setTitleName(titleName);
		}
	}

	public void setTitleName(String titleName)
	{
		if (titleName != null)
		{
			if(!titleName.startsWith(" "))
				titleName = " "+titleName;
			if(!titleName.endsWith(" "))
				titleName = titleName+" ";

			setTitle(titleName);
		}
	}
}
