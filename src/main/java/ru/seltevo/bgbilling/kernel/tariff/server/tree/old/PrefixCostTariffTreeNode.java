package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.util.Map;
import java.util.StringTokenizer;

public class PrefixCostTariffTreeNode extends DefaultTariffTreeNode {
	/*
	 * Узел, определяющий стоимость для некоторого префикса.
	 * Параметры узла: prefix - список префиксов через запятую ("*" - остальные),
	 * cost - стоимость.
	 * На входе для работы он принимает параметр: phone
	 * Он сравнивает его со своими префиксами, и если совпадение длиннее чем relevance, 
	 * то отдает стоимость в min_cost и делает принудительно relevance равным длине совпадения.
	 * relevance == 0 - то значит - по умолчанию
	 */
	public void processRequest(TariffRequest request) {
		// The node data is re-read on every request rather than cached at init.
		Map<String, String> map = getDataInHash();
		String prefix = map.get("prefix");
		String cost = map.get("cost");
		String phone = (String) request.getRequestParam("phone");
		if (phone != null && prefix != null ) {
			phone = phone.trim();
			StringTokenizer st = new StringTokenizer(prefix, ",");
			String pref = null;
			while (st.hasMoreTokens()) {
				pref = st.nextToken().trim();
				// The longest matching prefix wins across nodes: e.g. after "7" set relevance 1,
				// "749" raises it to 3 and replaces min_cost.
				if (phone.startsWith(pref)) {
					int relevance = pref.length();
					if (relevance > request.getRelevance()) {
						request.setAccepted();
						request.setRelevance(relevance);
						// A non-numeric cost throws NumberFormatException here.
						request.setResponseParam("min_cost", Float.valueOf(cost));
					}
				} else if (pref.equals("*") && !request.wasAccepted()) {
					// для непринятого запроса принимаем узел
					// по умолчанию
					request.setAccepted();
					// "*" applies only when nothing accepted the request yet and resets relevance
					// to 0, so any real prefix match later still wins.
					request.setRelevance(0);
					request.setResponseParam("min_cost", Float.valueOf(cost));
				}
			}
		} 
	}
}
