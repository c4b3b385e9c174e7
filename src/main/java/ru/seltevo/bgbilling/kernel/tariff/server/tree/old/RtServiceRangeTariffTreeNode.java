/*
 * Meters a per-contract quota of service units over a month, a day or a calculation period. On
 * init actions it only adds usage to a map keyed by contract and period. On calculate it gets cost
 * and divisor from its children and charges the part of the amount that fits the remaining quota
 * and the balance. It then writes the leftover amount back into the request, so later nodes charge
 * the rest. A negative amount is first handed to the mirror node, and reset clears one contract's
 * stored usage.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import seltevo.billing.server.tariff.detail.TariffDetailUtils;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class RtServiceRangeTariffTreeNode extends DefaultTariffTreeNode {
	private static final boolean debug = false;
	/**
	 * Quota in service units, set at init; 0 means unlimited.
	 */
	private long maxNodeAmount = 0L;
	private static final int FOR_MONTH = 1;
	private static final int FOR_DAY = 2;
	private static final int FOR_CALC_PERIOD = 3;
	private int forTime = 1; // 1 - месяц, 2 - день, 3 - период расчета 
	/**
	 * Used units per key; e.g. "15_3" is contract 15 in April for a monthly range, since Calendar
	 * months start at 0.
	 */
	private Map<String, Long> contractAmounts = new ConcurrentHashMap<String, Long>(100, 20.0F);
	/**
	 * One-entry cache of the last key and its amount that spares a map lookup; reset clears it.
	 */
	private String lastKey = "";
	private long lastAmount = 0L;
	int mode = 0; // 0 - без пересчета, 1 - с учетом доли part_service, 2 - доли part_tariff, 3 - доли part_tariff_suspended

	/**
	 * Обработчик блока списания на диапазоне услуг
	 * Параметры:
	 *  type, col - тип и количество единиц, задающие максимальный объем диапазона
	 *  (0 - не ограничено)
	 *  for_time - частота диапазона 1 - месяц, 2 - день, 3 - период расчета
	 *  Опциональные параметры:
	 *  mode - пересчет максимального объема: 0 - без пересчета, 1 - с учетом доли part_service,
	 *   2 - доли part_tariff, 3 - доли part_tariff_suspended.
	 */
	public void init(String dataStr, int deep, int nodeID) {
		super.init(dataStr, deep, nodeID);

		Map<String, String> data = getDataInHash();
		int type = Utils.parseInt(data.get("type"), -1);
		long col = Utils.parseLong(data.get("col"), -1);
		mode = Utils.parseInt(data.get("mode"), 0);
		// A missing for_time keeps the monthly default.
		forTime = Utils.parseInt(data.get("for_time"), forTime);

		// A negative or missing type or col leaves the quota at 0, that is, unlimited.
		if (type >= 0 && col >= 0) {
			maxNodeAmount = getServiceAmount(type, col);
		}
	}

	public void processRequest(TariffRequest request) {
		String action = (String) request.getRequestParam("action");
		Integer cid = (Integer) request.getRequestParam("cid");
		Calendar periodEnd = (Calendar) request.getRequestParam("period_end");

		// A local copy, so per-request scaling never changes the configured quota.
		long maxNodeAmount = this.maxNodeAmount;

		Float part = null;
		// Scaling applies only to month and calculation-period ranges; e.g. a quota of 1000 with
		// part 0.25 becomes 250, and the compound assignment truncates the float product to long.
		if(forTime == FOR_MONTH || forTime == FOR_CALC_PERIOD) {
			if(mode == 1) {
				part = (Float) request.getRequestParam("part_service");
				if(part != null) {
					maxNodeAmount *= part;
				}
			} else if(mode == 2) {
				part = (Float) request.getRequestParam("part_tariff");
				if(part != null) {
					maxNodeAmount *= part;
				}
			} else if(mode == 3) {
				part = (Float) request.getRequestParam("part_tariff_suspended");
				if(part != null) {
					maxNodeAmount *= part;
				}
			}
		}

		if ((action != null) && (cid != null)) {
			if (action.equals("reset")) {
				// для сброса передан идентификатор договора,
				// удаляем накопленные данные по договору
				String cidStr = cid + "_";
				Iterator<String> it = contractAmounts.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					if (key.startsWith(cidStr)) {
						it.remove();
					}
				}
				// отмечаем в ответе, что сброс выполнен
				request.setResponseParam("reset", "");
				// The cache must go too, or the next request would reuse usage that was just
				// removed.
				lastKey = "";
				lastAmount = 0L;
			} else {
				// для init и calculate передаются сумма услуги и месяц
				Long amount = (Long) request.getRequestParam("amount");
				Calendar time = null;

				if (forTime == FOR_MONTH) {
					// Monthly ranges prefer month_time over time.
					time = (Calendar) request.getRequestParam("month_time");
				}

				if (time == null) {
					time = (Calendar) request.getRequestParam("time");
				}

				// A missing or zero amount, or no time, leaves the request unchanged.
				if ((amount != null) && (amount != 0) && (time != null)) {
					long takedAmount = 0;
					/**
					 * Флаг in_mirror не дает повторно передать возврат в зеркальный узел.
					 */
					Object in_mirror = request.getRequestParam("in_mirror");

					// A negative amount arriving without in_mirror goes to the mirror node with
					// the flag set. One arriving with the flag is handled below, and the flag is
					// dropped.
					if ((amount < 0) && (in_mirror == null)) {
						// возврат передаем зеркальному узлу
						request.setRequestParam("in_mirror", "");
						processForMirrorNode(request);
					} else {
						request.dropRequestParam("in_mirror");

						String key = getKey(cid, time, periodEnd);

						long nodeAmount = 0;
						if (key.equals(lastKey)) {
							nodeAmount = lastAmount;
						} else {
							Long storedAmount = null;
							if ((storedAmount = contractAmounts.get(key)) != null) {
								nodeAmount = storedAmount;
							}
						}

						long requestAmount = amount;

						// Work is done only if a positive amount still has quota left (or the
						// quota is unlimited), or if a negative amount has stored usage to give
						// back. Otherwise nothing is taken and the whole amount passes on.
						if (((requestAmount > 0) && ((nodeAmount < maxNodeAmount) || (maxNodeAmount == 0))) || ((requestAmount < 0) && (nodeAmount > 0))) {
							if (action.equals("init")) {
								// init
								if (requestAmount > 0)
								{
									if (maxNodeAmount == 0) {
										takedAmount = requestAmount;
									} else {
										// e.g. quota 1000, used 900 and request 300 gives 100
										// taken, and 200 is left for later nodes.
										takedAmount = Math.min(maxNodeAmount - nodeAmount, requestAmount);
									}
								} else {
									// e.g. used 50 and a refund of -80 gives -50 taken, and -30
									// passes on.
									takedAmount = Math.max(-nodeAmount, requestAmount);
								}

								nodeAmount += takedAmount;

								// init only records usage; no cost is computed.
								contractAmounts.put(key, nodeAmount);
							} else {
								// calculate
								request.setNoAccepted();
								request.dropResponseParam("cost");
								request.dropResponseParam("divisor");

								processForChilds(request);

								Float cost = (Float) request.getResponseParam("cost");
								Long divisor = (Long) request.getResponseParam("divisor");

								// A charge happens only if a child accepted and gave both values
								// with a nonzero divisor.
								if (request.wasAccepted() && (cost != null) && (divisor != null) && divisor != 0) {
									Float balance = (Float) request.getRequestParam("balance");

									if (requestAmount > 0) {
										if (maxNodeAmount == 0) {
											takedAmount = requestAmount;
										} else {
											takedAmount = Math.min(maxNodeAmount - nodeAmount, requestAmount);
										}

										if (balance != null && cost > 0) {
											// The balance caps the units; e.g. balance 10 at cost
											// 2 per 60 units allows 300 units.
											takedAmount = Math.min(takedAmount, (long) ((balance / cost) * divisor));
										}
									} else {
										takedAmount = Math.max(-nodeAmount, requestAmount);
									}

									// cost is per divisor units, so 300 units at cost 2 per 60
									// units come to 10.
									float takedBalance = (takedAmount * cost / divisor);

									if (balance != null) {
										balance -= takedBalance;

										// The reduced balance is written back for the nodes that
										// run later.
										request.setRequestParam("balance", balance);
									}

									Float costAmount = (Float) request.getResponseParam("costAmount");
									if(costAmount == null) {
										costAmount = 0f;
									}
									// costAmount sums the charges of every range node on this
									// request.
									costAmount += takedBalance;
									request.setResponseParam("costAmount", costAmount);

									Integer sid = (Integer) request.getRequestParam("sid");
									TariffDetailUtils.processRequest(request, cid, sid, takedAmount, takedBalance, maxNodeAmount, cost, divisor);
								}

								// Dropped again so that parents and later siblings don't reuse
								// this price.
								request.dropResponseParam("cost");
								request.dropResponseParam("divisor");
							}
						}

						// The cache is updated even when nothing was taken.
						lastKey = key;
						lastAmount = nodeAmount;
						requestAmount -= takedAmount;

						/**
						 * снижаем общий объем списываемых единиц, если было
						 * ограничение по объему для диапазона
						 */
						request.setRequestParam("amount", requestAmount);
					}
				}
			}
		} else {
			// Without cid or action the request is only logged and otherwise left unchanged.
			System.err.println("RtServiceRangeTariffTreeNode cid==NULL OR action==NULL");
		}
	}

	/**
	 * Builds "cid_period", where the period is the day of the year, the 0-based month, or the
	 * formatted period end; any other for_time value gives just "cid_". e.g. contract 7 on 5
	 * February with a daily range gives "7_36".
	 */
	private String getKey(int cid, Calendar time, Calendar periodEnd) {
		StringBuffer result = new StringBuffer(8);
		result.append(cid);
		result.append("_");
		if (forTime == FOR_DAY) {
			result.append(time.get(Calendar.DAY_OF_YEAR));
		} else if (forTime == FOR_MONTH) {
			result.append(time.get(Calendar.MONTH));
		} else if(forTime == FOR_CALC_PERIOD) {
			result.append(TimeUtils.formatDate(periodEnd));
		}
		return result.toString();
	}
}
