/*
 * Contract for tabs in the tabbed pane: id and title accessors plus an onClosing check.
 */
package ru.seltevo.bgbilling.client.common;

public interface AbstractTabPanel
{
	public void setTabId(String s);
	public String getTabId();
	public void setTabTitle(String s);
	public String getTabTitle();
	public boolean onClosing();
}
