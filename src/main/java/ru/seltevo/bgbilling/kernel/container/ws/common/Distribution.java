/*
 * Picks a service address for a context string from the "system." sub-map of the given parameters,
 * trying the stored keys in descending order and using the first one that is a prefix of the
 * context.
 */
package ru.seltevo.bgbilling.kernel.container.ws.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import ru.seltevo.common.ParameterMap;

public class Distribution {
	public static class Address {
		public final String url;
		public final int moduleId;

		Address(String url, int moduleId) {
			this.url = url;
			this.moduleId = moduleId;
		}
	}

	private final String[] subsystems;
	private final Address[] urls;

	public Distribution(ParameterMap params) {
		params = params.sub("system.");

		List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			list.add(e);
		}

		// Sorting in reverse makes a longer key come before a shorter key it begins with; with
		// keys "a" and "a.b", the context "a.b.c" matches "a.b" first.
		Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
			@Override
			public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
				return o2.getKey().compareTo(o1.getKey());
			}
		});

		subsystems = new String[list.size()];
		urls = new Address[list.size()];

		int i = 0;
		for (Map.Entry<String, String> e : list) {
			subsystems[i] = e.getKey();
			// Every address gets module id 0.
			urls[i] = new Address(e.getValue(), 0);
			i++;
		}
	}

	public Address getAddress(String context) {
		int size = subsystems.length;
		for (int i = 0; i < size; i++) {
			if (context.startsWith(subsystems[i])) {
				return urls[i];
			}
		}

		// Returned when no key is a prefix of the context; a null context throws instead.
		return null;
	}
}
