/*
 * Configures MultiSelectTariffTreeNode for contract groups by overriding its hooks. The same
 * contractGroups string serves as both directory name and storage key, needMode and canEmpty both
 * answer true, and a fixed label and a category icon are supplied.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import javax.swing.Icon;

import ru.seltevo.bgbilling.client.util.ClientUtils;

public class ContractGroupsTariffTreeNode extends MultiSelectTariffTreeNode {
  private static Icon icon = ClientUtils.getIcon("fugue/category");

  protected String getDirName()
  {
    return "contractGroups";
  }

  protected boolean needMode() {
    return true;
  }

  protected boolean canEmpty() {
    return true;
  }

  protected String getViewLabel()
  {
    return "Группы договоров: ";
  }

  protected String getStoreKey()
  {
    return "contractGroups";
  }

  @Override
  protected Icon getIcon()
  {
    return icon;
  }
}
