/*
 * Replaces each "${name}" in the template given to the constructor with the value for that name
 * from the map, and copies the text between matches unchanged. Names are word characters only, and
 * every looked-up value, missing or not, goes through Utils.maskNull.
 */
package ru.seltevo.common.util;

import java.util.Map;
import java.util.regex.Pattern;

import ru.seltevo.common.Utils;

public class MacrosProcessor
{
    private String macros;
    private Pattern pattern = Pattern.compile("\\$\\{([\\w]+)\\}");

    public MacrosProcessor(String macros)
    {
        this.macros = macros;
    }
    
    public String getProcessedString(Map<String, String> pairs)
    {
        StringBuilder result = new StringBuilder(100);
        int end = 0;
        
        java.util.regex.Matcher m = pattern.matcher(macros);
        
        while (m.find())
        {
            int start = m.start();
            String param = m.group(1);
            String value = Utils.maskNull(pairs.get(param));
            
            result.append(macros.substring(end, start));
            result.append(value);
            
            end = m.end();
        }
        // Appends the text after the last match, or the whole template when nothing matched.
        result.append(macros.substring(end, macros.length()));
        
        return result.toString();
    }

}
