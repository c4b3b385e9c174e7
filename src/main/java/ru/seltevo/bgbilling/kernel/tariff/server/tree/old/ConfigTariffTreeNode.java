/*
 * Copies fixed key=value settings, one per line of the node data, into the response parameters of
 * every request it processes.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Устанавливает переданное в <code>data</code> значение <code>key=value</code> в количестве соответствующем записям из <code>data</code>.
 *
 */
public class ConfigTariffTreeNode extends DefaultTariffTreeNode
{
	private Map<String, String> config = new HashMap<String, String>();

	@Override
	public void init(String data, int deep, int nodeId)
	{
		// Lines starting with # are skipped, as are lines without =, and a repeated key keeps its
		// last value. The value is the text after the first =, so "a=b=c" gives key "a" and value
		// "b=c".
		StringTokenizer st = new StringTokenizer(data, "\r\n");
		while (st.hasMoreTokens())
		{
			String line = st.nextToken().trim();
			if (!line.startsWith("#"))
			{
				int pos = line.indexOf('=');
				if (pos > -1)
					config.put(line.substring(0, pos), line.substring(pos + 1));
			}
		}
	}

	@Override
	public void processRequest(TariffRequest request)
	{
		for(Map.Entry<String, String> entry : config.entrySet())
			request.setResponseParam(entry.getKey(), entry.getValue());
	}
}
