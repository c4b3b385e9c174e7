/*
 * Face variant of the mode/face base panel, used to switch a contract between individual and legal
 * entity. It supplies a three-entry list with a placeholder at id 0, the "face" type and the
 * "ContractFace" load action. Before an update it asks for confirmation, because the change
 * removes the customer link.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

import org.bushe.swing.event.EventBus;

import ru.seltevo.bgbilling.client.event.CustomerPanelReinitEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.model.IdTitle;

public class ContractSubPanel_Face
	extends ContractSubPanelModeFaceBase
{
    private List<IdTitle> faceItems;

	public ContractSubPanel_Face(JPanel parentPanel)
	{
        // Each entry's list position equals its id, which the base relies on when it maps the
        // loaded value to index 1 or 2 and an id to FIZIC or URIC.
        faceItems = Arrays.asList(new IdTitle(0, "-----------"),
                new IdTitle(1, "Физическое"),
                new IdTitle(2, "Юридическое"));
		this.parentPanel = parentPanel;
	}

	@Override
	protected String getBorderName()
	{
		return "Лицо";
	}
	@Override
	protected String getTypePanel()
	{
		return "face";
	}
	@Override
	protected List<IdTitle> getItems()
	{
		return faceItems;
	}
	@Override
	protected String getLoadAction()
	{
		return "ContractFace";
	}
	@Override
	protected String getTableHeader()
	{
		return "Лицо";
	}

	@Override
	protected boolean doButton()
	{
		// On confirmation the customer panel reinit event is published before the base sends the
		// face update.
		if (ClientUtils.confirm("При смене Лица будет удалена привязка к клиенту. Продолжить?", "Предупреждение"))
		{
			EventBus.publish(new CustomerPanelReinitEvent(getContractId()));
			return true;
		}

		return false;
	}
}
