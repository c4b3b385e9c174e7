/*
 * Lets a table move one row from oldIndex to newIndex.
 */
package ru.seltevo.common.client.table;

/**
 * Перемещаемые строки таблицы
 */
public interface TableRowReorderable
{
    void reorder(int oldIndex, int newIndex);
}
