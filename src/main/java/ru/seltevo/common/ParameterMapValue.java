/*
 * Reads one key from a ParameterMap once at construction and returns it later, substituting the
 * caller's default when the key was absent.
 */
package ru.seltevo.common;

/**
 * Класс для безопасного получения значения из ParameterMap
 */
public class ParameterMapValue {

    private String value;
    
    public ParameterMapValue(ParameterMap paramMap, String key) {
        value = paramMap.get(key, null);
    }

    public String value(String defaultValue) {
        return value!=null?value:defaultValue;
    }
    public String value() {
        return value(null);
    }
}
