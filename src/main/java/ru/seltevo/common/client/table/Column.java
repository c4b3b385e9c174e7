package ru.seltevo.common.client.table;

/**
 * Маркерные типы для определения параметров полей, используемых в таблице.
 */
public class Column
{
    /**
     * Тип поля: Дата
     */
    public static class Date {}

    /**
     * Тип поля: Дата с часом.
     */
    public static class DateHour {}

    /**
     * Тип поля: Дата-время
     */
    public static class DateTime {}

    /**
     * Тип поля: радио-кнопка
     */
    public static class Radio {}
}
