/*
 * Contract for objects that supply a title string for display in a GUI.
 */
package ru.seltevo.common.model;

public interface GuiTitlable
{
    public String getGuiTitle();
}
