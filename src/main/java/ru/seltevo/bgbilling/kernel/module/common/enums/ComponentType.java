/*
 * Three component kinds in a fixed order, which ordinal() and values() follow.
 */
package ru.seltevo.bgbilling.kernel.module.common.enums;

/**
 * Тип компоненты - модуль,плагин,обновление
 */
public enum ComponentType
{
    MODULE, PLUGIN, UPDATE
}
