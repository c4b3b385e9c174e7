/*
 * Local event through which listeners can supply or replace the tariff groups for a contract. The
 * list starts as whatever the caller passed, possibly null.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import java.util.List;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.common.SerialUtils;

/**
 * Событие выбора списка групп тарифных планов для договора
 *
 */
public class ContractTariffGroupListEvent extends LocalEvent {
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractTariffGroupListEvent.class);

	private List<TariffGroup> tariffGroups = null;

	protected ContractTariffGroupListEvent() {}

	public ContractTariffGroupListEvent(int userId, int contractId, List<TariffGroup> tariffGroups) {
		super(0, contractId, userId);
		this.tariffGroups = tariffGroups;
	}

	/**
	 * Returns the stored list itself, so any change a listener makes to it is seen by later
	 * readers.
	 */
	public List<TariffGroup> getTariffGroups() {
		return tariffGroups;
	}

	/**
	 * Replaces the list outright instead of merging into it.
	 */
	public void setTariffGroups(List<TariffGroup> tariffGroups) {
		this.tariffGroups = tariffGroups;
	}
}
