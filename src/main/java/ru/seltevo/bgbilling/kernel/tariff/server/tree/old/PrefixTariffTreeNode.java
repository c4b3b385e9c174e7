package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import ru.seltevo.common.Utils;

public class PrefixTariffTreeNode extends DefaultTariffTreeNode {
	private List<String> prefixes = new ArrayList<>();

	/**
	 * Узел, отбирающий запросы по префиксу номера. Данные узла - список
	 * префиксов или диапазонов префиксов через запятую ("*" - остальные).
	 * На входе для работы он принимает параметр: phone Он сравнивает его со
	 * своими префиксами, и если совпадение длиннее чем relevance, то делает
	 * принудительно relevance равным длине совпадения и передает запрос дочерним
	 * узлам. relevance == 0 - то значит - по умолчанию
	 */
	public void processRequest(TariffRequest request) {
		if ("reset".equals(request.getRequestParam("action"))) {
			processForChilds(request);
			return;
		}

		String phone = (String) request.getRequestParam("phone");
		if (phone == null) {
			return;
		}
		phone = phone.trim();

		// Children run only if this node raised relevance, that is, when its match is longer than
		// any earlier match, or when the "*" default prefix accepted a request no node matched.
		int relevanceBefore = request.getRelevance();
		boolean byDefault = false;
		for (String pref : prefixes) {
			if (phone.startsWith(pref)) {
				int relevance = pref.length();
				if (relevance > request.getRelevance()) {
					request.setRelevance(relevance);
				}
			} else if (pref.equals("*") && request.getRelevance() == 0) {
				// для непринятого запроса
				// принимаем узел
				// по умолчанию
				request.setRelevance(0);
				byDefault = true;
			}
		}

		if ((request.getRelevance() > relevanceBefore || byDefault) && _childs != null) {
			processForChilds(request);
		}
	}

	private void initPrefixes() {
		try {
			StringTokenizer st = new StringTokenizer(_data, ",");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				StringTokenizer dashSt = new StringTokenizer(token, "-");
				String start = dashSt.nextToken().trim();
				if (dashSt.hasMoreTokens()) {
					long startInterval = Utils.parseLong(start, 0);
					long endInterval = Utils.parseLong(dashSt.nextToken().trim(), 0);

					int cnt = 0;
					// A range such as "100-105" expands to the single prefixes 100 to 105 and is
					// capped at 200 entries; wider ranges are truncated and logged.
					for (; startInterval <= endInterval && cnt < 200; startInterval++, cnt++) {
						prefixes.add(String.valueOf(startInterval));
					}
					if (cnt == 200) {
						System.err.println("error load pref " + start + " - " + endInterval);
					}
				} else {
					prefixes.add(start.trim());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The raw data is dropped after parsing, so the prefixes cannot be rebuilt from _data
		// later.
		_data = null;
	}

	public void init(String data, int deep, int nodeID) {
		super.init(data, deep, nodeID);
		initPrefixes();
	}
}
