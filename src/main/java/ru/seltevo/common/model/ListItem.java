/*
 * Minimal contract for an item shown in a list: an integer id and a title.
 */
package ru.seltevo.common.model;

public interface ListItem
{
    public int getId();

    public String getTitle();
}
