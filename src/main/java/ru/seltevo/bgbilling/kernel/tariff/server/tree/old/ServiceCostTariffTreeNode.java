/*
 * Supplies the price used in a calculation. init reads cost, type and col, plus an optional
 * costType. processRequest, for calculate actions only, publishes cost, divisor and any costType,
 * then accepts the request. A range node such as RtServiceRangeTariffTreeNode reads cost and
 * divisor right after its children run.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.util.Map;

import ru.seltevo.common.Utils;

public class ServiceCostTariffTreeNode extends DefaultTariffTreeNode {
	/**
	 * Узел, устанавливающий стоимость для расчета.
	 * Параметры ответа: cost - стоимость за divisor единиц услуги,
	 * divisor - количество единиц, заданное типом и количеством (type, col),
	 * costType - тип стоимости, если задан.
	 */

	private Float cost;
	private Long divisor;
	private Integer costType;

	public void init(String dataStr, int deep, int nodeID) {
		super.init(dataStr, deep, nodeID);

		Map<String, String> data = getDataInHash();
		String cost = data.get("cost");
		String col = data.get("col");
		String type = data.get("type");

		// If cost, col or type is missing, the node stays unconfigured and never answers.
		if ((cost != null) && (col != null) && (type != null)) {
			int colInt = Utils.parseInt(col, 0);
			int typeInt = Utils.parseInt(type, 0);
			float costF = Utils.parseFloat(cost, 0);

			// A negative col leaves cost and divisor null, so the node never answers, though
			// costType is still read.
			if (colInt >= 0) {
				this.cost = costF;
				divisor = getServiceAmount(typeInt, colInt);
			}

			String _costType = data.get("costType");

			if (_costType != null) {
				int costType = Utils.parseInt(_costType, 0);

				// Only a positive costType is kept; 0 or less leaves it null and unpublished.
				if (costType > 0) {
					this.costType = costType;
				}
			}
		}
	}

	public void processRequest(TariffRequest request) {
		String action = (String) request.getRequestParam("action");

		if ((action != null) && action.equals("calculate") && (cost != null) && (divisor != null)) {
			request.setResponseParam("divisor", divisor);
			request.setResponseParam("cost", cost);

			if (costType != null) {
				request.setResponseParam("costType", costType);
			}

			request.setAccepted();
		}
	}
}
