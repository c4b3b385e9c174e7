package ru.seltevo.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternStringGenerator {

    /* Вставка значения в pattern-часть исходной pattern-строки. Если pattern-часть существует, она замещается
     * вместе с окружающим текстом в скобках; при value == null удаляется.
     */
    public static String insertPatternPart(String srcString, String key, String value) {
        // Null text or key returns the text unchanged.
        if (srcString == null || key == null)
            return srcString;
        String newKey = "${"+key+"}";
        String beforePattern = "";
        String afterPattern = "";
        // pattern-часть уже существует
        int pos = srcString.indexOf(newKey);
        if (pos > -1) {
            int s = pos;
            // ищем ближайшую неэкранированную открывающую скобку перед pattern-частью
            while ((s = srcString.lastIndexOf('(', s)) > -1) {
                // если перед ней слеш, она экранирована - ищем дальше
                if (s != 0 && srcString.charAt(s-1) == '\\') {
                    s--;
                    continue;
                }
                // The text from the opening bracket up to the pattern part is taken along so the
                // whole bracketed group is replaced or removed.
                beforePattern = srcString.substring(s, pos);
                // a closed bracket between them means the pattern part is not inside this group
                if (beforePattern.replace("\\)", "").contains(")")) {
                    beforePattern = "";
                    break;
                }
                newKey = beforePattern + newKey;
                break;
            }
            s = pos;
            // ищем первую закрывающую скобку после pattern-части
            while ((s = srcString.indexOf(')', s)) > -1) {
                // если перед ней слеш (и она не в конце строки), она экранирована - ищем дальше
                if (s != srcString.length()-1 && srcString.charAt(s-1) == '\\') {
                    s++;
                    continue;
                }
                // Takes the text after the pattern part up to and including the closing bracket.
                afterPattern = srcString.substring(pos + ("${"+key+"}").length(), s+1);
                // an opening bracket between them means the closing bracket belongs to another group
                if (afterPattern.replace("\\(", "").contains("(")) {
                    afterPattern = "";
                    break;
                }
                newKey += afterPattern;
                break;
            }
        }
        
        // слеши перед скобками трактуем как экранирование
        beforePattern = beforePattern.replace("\\(", "(");
        if (beforePattern.startsWith("("))
            beforePattern = beforePattern.substring(1);
        afterPattern = afterPattern.replace("\\)", ")");
        if (afterPattern.endsWith(")"))
            afterPattern = afterPattern.substring(0, afterPattern.length()-1);
        // Every occurrence of the assembled group is replaced; with "(№ ${n})" and value 5 the
        // result is "№ 5", with null value the group disappears.
        return srcString.replace(newKey, value != null ? beforePattern + value + afterPattern : "");
    }

    /* Замещает pattern-часть значением; если значение пустое, удаляет её вместе с окружающим текстом */
    public static String replacePatternPart(String srcString, String key, String value)
    {
	StringBuilder result = new StringBuilder(srcString.length());
	
	// Surrounding text may include letters, digits, Cyrillic letters, spaces, brackets and a few
	// punctuation marks; the key is inserted into the regex as is, so regex characters in it act
	// as regex syntax.
	Pattern p = Pattern.compile("(([\\w\u0430-\u044f\u0410-\u042f\\,\\.\\:\\s\\[\\]\\(\\)\\\\/#]*)\\$\\{"+key+"\\}([\\w\u0430-\u044f\u0410-\u042f\\,\\.\\:\\s\\[\\]\\(\\)\\\\/#]*))");
	
	Matcher m = p.matcher(srcString);
	if (m.find()) {
	    // для данного key в исходной строке найдена pattern-часть
	    if (Utils.notBlankString(value)) {
		// задано новое значение для такого key, замещаем найденное
		result.append(srcString.substring(0, m.start()));
		String prefix = m.group(2);
		// Only the first match is handled; later occurrences of the same key stay in the text.
		if (prefix.startsWith(",") && result.length() == 0) {
		    // если pattern-часть стоит в начале строки после запятой, запятую убираем
		    prefix = prefix.substring(1);
		}
		result.append(prefix);
		result.append(value);
		result.append(m.group(3));
		result.append(srcString.substring(m.end()));
	    } else {
		// значение не задано - удаляем найденное
		result.append(srcString.substring(0, m.start()));
		result.append(srcString.substring(m.end()));
	    }
	} else {
	    // этот макрос не обрабатываем, просто пробрасываем как есть в результат
	    result.append(srcString);
	}
	return result.toString();
    }
    
}
