/*
 * Opens the contract search tab, keeping one ContractOpen per active database info in a static map
 * of soft references. A cached instance is refreshed with setData and reused; a missing or
 * collected one is rebuilt and cached again.
 */
package ru.seltevo.bgbilling.client.action;

import seltevo.billing.module.common.DBInfoManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.common.AbstractTabPanel;
import ru.seltevo.bgbilling.kernel.contract.search.client.ContractOpen;

public class ActionOpenContract implements ActionListener
{
	/**
	 * Keyed by whatever getActiveDBInfo returns. The soft references let the JVM reclaim idle
	 * search panels when memory runs low.
	 */
	private static Map<Object, SoftReference<ContractOpen>> openMap = new HashMap<>(4);

    @Override
	public void actionPerformed(ActionEvent ae)
    {
		Object dbInfo = DBInfoManager.getManager().getActiveDBInfo();
		SoftReference<ContractOpen> openRef = openMap.get(dbInfo);
		ContractOpen open = openRef != null ? openRef.get() : null;

		if (open == null)
		{
			open = new ContractOpen();
			openMap.put(dbInfo, new SoftReference<>(open));
		}
		else
			open.setData();

		BGClientBase.getFrame().getTabbedPane().addTab("findContract", (AbstractTabPanel) open);
    }
}
