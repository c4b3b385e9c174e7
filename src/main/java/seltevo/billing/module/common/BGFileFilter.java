/*
 * A file chooser filter whose ext holds one or more suffixes separated by "|". It admits
 * directories, and regular files whose lower-cased name ends with any suffix.
 */
package seltevo.billing.module.common;

import java.io.File;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileFilter;

public class BGFileFilter extends FileFilter
{
	private String ext = null;
	private String descr = null;

	public BGFileFilter(String ext, String descr)
	{
		this.ext = ext;
		this.descr = descr;
	}

	public String getExt()
	{
		return ext;
	}
	
	public String[] getExtensions()
	{
		String[] extensions = null;
		String separator = "|";
		int separatorIndex = ext.indexOf(separator);
		
		// A separator at index 0 is not split: "|txt" yields one element, "|txt". The string
		// "csv|txt" yields "csv" and "txt".
		if (separatorIndex > 0)
		{
			extensions = ext.split("\\"+separator);
		}
		else
		{
			extensions = new String[]{ext};
		}
		
		return extensions;
	}

	@Override
	public boolean accept(File file)
	{
		if (file == null)
		{
			return false;
		}

		if (file.isDirectory())
		{
			return true;
		}
		else
		{
			if (file.isFile())
			{
				if (ext != null)
				{
					// Only the file name is lower-cased, so only lower-case suffixes can match. A
					// suffix without a dot also matches names such as "atxt".
					String fileName = file.getName().toLowerCase();

					StringTokenizer st = new StringTokenizer(ext, "|");
					while (st.hasMoreTokens())
					{
						if (fileName.endsWith(st.nextToken()))
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public String getDescription()
	{
		return descr == null ? "" : descr;
	}
}
