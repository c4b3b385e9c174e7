package ru.seltevo.common.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Replaces "{$name}" placeholders in a template. Positions are found once in the constructor and
 * substituted in getString().
 */
public class Templater {
	private static Pattern VAR_PATTERN = Pattern.compile("(\\{\\$(.+?)\\})");
	private static Logger logger = LogManager.getLogger();

	private StringBuilder sb;
	private List<VarIdx> templateVarIdx;
	private Map<String, String> varToReplaces;

	public Templater(String str) {
		templateVarIdx = new ArrayList<VarIdx>();
		varToReplaces = new HashMap<String, String>(); 
		
		sb = new StringBuilder(str);
		
        java.util.regex.Matcher m = VAR_PATTERN.matcher(str);
        while (m.find()) {
        	// The pattern has two groups, so this always holds. For "{$ab}" group 1 is "{$ab}" at
        	// 0..5 and group 2 is "ab".
        	if (m.groupCount() == 2) { // 0-{$входящий абонент}; 1-{$входящий абонент}; 2-входящий абонент
        		templateVarIdx.add(new VarIdx(m.group(2), m.start(1), m.end(1)));
        	}
        }	    
	}
	
	/**
	 * Готовит замену ключей вида "{$ключ}", начинающихся с prefix, на значения, полученные
	 * от геттеров переданного объекта. Имя геттера получается обрезанием prefix от начала ключа.
	 * @param prefix префикс ключей, заполняемых из объекта.
	 * @param object объект, у которого вызываются геттеры.
	 * @return этот же Templater.
	 */
	public Templater replaceFields(String prefix, Object object) {
		for (VarIdx varIdx : templateVarIdx) {
			String var = varIdx.var;
			if (var.startsWith(prefix)) {
				// Example: prefix "c." and key "c.getName" call getName() with no arguments.
				String methodName = var.substring(prefix.length());

				Method method;
				try {
					method = object.getClass().getMethod(methodName);
				} catch (NoSuchMethodException e) {
					logger.warn("template error: unknown getter \"" + methodName + "\" in object \"" + object.getClass() + "\" for key \"" + var + "\"");					
					continue;
				}
				
				try {
					Object value = method.invoke(object);
					// A getter returning null throws NullPointerException here; it is logged and
					// the key stays unfilled.
					varToReplaces.put(var, value.toString());

				} catch (Exception e) {
					logger.warn("template error: object \"" + object.getClass() + "\"; key \"" + var + "\";", e);
				}
			}
		}
		return this;
	}
	
	public Templater replaceString(String key, String value) {
		varToReplaces.put(key, value); 
		return this;
	}
	
	public String getString() {
        // Replaces from the last placeholder back, so a replacement of different length does not
        // shift the stored offsets of earlier ones. Each call works on a fresh copy of the
        // original template.
        StringBuilder result = new StringBuilder(sb);
        Collections.sort(templateVarIdx,  new ReverseIdxPairComparator());
		for (VarIdx varIdx : templateVarIdx) {
			String varName = varIdx.var;
			String replace = varToReplaces.get(varName);
			if (replace != null) {
				result.replace(varIdx.start, varIdx.stop, replace);
			} else {
				logger.warn("template error: unknown key \"" + varName + "\"");
			}
		}
		return result.toString();
	}
	

	private static class VarIdx {
		String var;
		int start;
		int stop;		

		private VarIdx(String var, int start, int stop) {
			this.var = var;
			this.start = start;
			this.stop = stop;
		}
	}
	
	/**
	 * Orders by start descending; placeholders never share a start, so ties do not occur.
	 */
	private static class ReverseIdxPairComparator implements Comparator<VarIdx> {
		public int compare(VarIdx o1, VarIdx o2) {
			int idx1 = o1.start;
			int idx2 = o2.start;
			if (idx1 != idx2) {
				return idx1 < idx2 ? 1 : -1;
			} else {
				return 0;	
			}
		}
	}
}
