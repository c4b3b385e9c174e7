/*
 * Filters branches by the contract's tariff options that are active at the request time. init
 * reads the option numbers and the mode: 0 or absent means any listed option suffices, any other
 * value means all are needed. processRequest checks the request's tariffOptions against them
 * before running the children. Success is recorded in a response flag keyed by the parent's id,
 * which all option nodes under that parent share.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionList;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class OptionTariffTreeNode extends DefaultTariffTreeNode {
	/** Список номеров опций */
	private Set<Integer> options = Collections.synchronizedSet(new HashSet<Integer>());

	private boolean modeOr;

	public void init(String data, int deep, int nodeId) {
		super.init(data, deep, nodeId);
		Map<String, String> dataHash = getDataInHash();
		List<Integer> options = Utils.toIntegerList(dataHash.get("options"));
		this.options.addAll(options);
		this.modeOr = Utils.parseInt(dataHash.get("mode"), 0) == 0;
	}

	public void processRequest(TariffRequest request) {
		ContractTariffOptionList options = (ContractTariffOptionList) request.getRequestParam("tariffOptions");
		// time_real takes precedence; time is only the fallback.
		Calendar time = (Calendar) request.getRequestParam("time_real");
		if (time == null) {
			time = (Calendar) request.getRequestParam("time");
		}
		String action = (String) request.getRequestParam("action");
		// e.g. a parent with id 12 gives the flag name t_o_a_12.
		String paramName = "t_o_a_" + _parent.getId();
		String tariffOptionAccepted = (String) request.getResponseParam(paramName);

		if ((action != null && action.equals("reset"))) {
			// On reset, a missing option list or a node with no options passes; the normal path
			// below needs a non-null list.
			if ((options == null || (this.options.size() == 0) || options.contains(TimeUtils.convertCalendarToDate(time).getTime(), this.options))) {
				processForChilds(request);
			}
		} else {
			if (options != null) {
				if (this.options.size() == 0) {
					// пустые опции всегда подходят к логическому "И" и
					// "ИЛИ"
					if (tariffOptionAccepted == null) {
						// пока нет успешного ответа
						processForChilds(request);
						// Because the flag is set, a later empty-options sibling under the same
						// parent is skipped, so empty nodes act as a fallback.
						request.setResponseParam(paramName, "true");
					}
				} else {
					if (modeOr) {
						if (options.contains(TimeUtils.convertCalendarToDate(time).getTime(), this.options)) {
							processForChilds(request);
							request.setResponseParam(paramName, "true");
						}
					} else {
						if (options.containsAll(TimeUtils.convertCalendarToDate(time), this.options)) {
							processForChilds(request);
							request.setResponseParam(paramName, "true");
						}
					}
				}
			}
		}
	}
}
