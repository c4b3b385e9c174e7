/*
 * Lets the user pick a module type in a combo box and work with that type's actions in a matching
 * card of a CardLayout. setData rebuilds both the combo items and the cards from the module
 * elements of a Document. getActions joins the values of every card, not just the visible one,
 * into one comma-separated string.
 */
package seltevo.billing.module.admin;

import seltevo.billing.module.common.BGControlPanelListSelect;
import seltevo.billing.module.common.ComboBoxItem;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.XMLUtils;

public class ModulesActions extends BGPanel {

  BGTitleBorder moduleTypeBorder = new BGTitleBorder();
  BGTitleBorder actionsBorder = new BGTitleBorder();
  CardLayout cardLayout = new CardLayout();
  JComboBox<ComboBoxItem> moduleType = new JComboBox<>();
  JPanel actionsPanel = new JPanel();
  JPanel moduleTypePanel = new JPanel();

  public ModulesActions() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    moduleTypeBorder.setTitle(" Тип модуля ");
    actionsBorder.setTitle(" Действия ");
    actionsPanel.setBorder(actionsBorder);
    actionsPanel.setLayout(cardLayout);
    // Selecting a type shows the card that was added under the same name.
    moduleType.addItemListener(e -> moduleType_itemStateChanged(e));
    moduleTypePanel.setBorder(moduleTypeBorder);
    moduleTypePanel.setLayout(new GridBagLayout());
    moduleTypePanel.add(moduleType, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
      new Insets(5, 5, 5, 5), 0, 0));
    this.setLayout(new GridBagLayout());
    this.add(moduleTypePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
      new Insets(0, 0, 0, 0), 0, 0));
    this.add(actionsPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
      new Insets(0, 0, 0, 0), 0, 0));
  }

  /**
   * Combo items and cards are cleared together and then added in the same order, one per
   * /data/module element, so item names and card names line up.
   */
  public void setData(Document doc) {
    actionsPanel.removeAll();
    moduleType.removeAllItems();
    // fl stays false during the rebuild, so item events fired while items are added are ignored.
    // The first added item becomes selected and the first card stays visible, so the two already
    // match.
    fl = false;
    for (Element module : XMLUtils.selectElements(doc.getDocumentElement(), "/data/module")) {
      String name = module.getAttribute("name");
      String title = module.getAttribute("title");
      moduleType.addItem(new ComboBoxItem(name, title));
      BGControlPanelListSelect actions = new BGControlPanelListSelect();
      ClientUtils.buildList(actions, module);
      actionsPanel.add(actions, name);
    }
    fl = true;
  }

  void moduleType_itemStateChanged(ItemEvent e) {
    // Events are handled only after a rebuild has finished, and only for the newly selected item.
    if (fl && e.getStateChange() == ItemEvent.SELECTED) {
      ComboBoxItem item = (ComboBoxItem) moduleType.getSelectedItem();
      String module = (String) item.getObject();
      cardLayout.show(actionsPanel, module);
    }
  }

  public String getActions() {
    // Each card's values are appended in card order with a comma between cards. Cards giving "a"
    // and "b" produce "a,b", an empty second card produces "a,", and no cards at all produce an
    // empty string.
    StringBuffer actions = new StringBuffer();
    int col = actionsPanel.getComponentCount();
    for (int i = 0; i < col; i++) {
      // The cast holds because setData is the only place that adds to actionsPanel, and it adds
      // only list-select panels.
      BGControlPanelListSelect moduleList = (BGControlPanelListSelect) actionsPanel.getComponent(i);
      actions.append(moduleList.getListValues());
      if (i < col - 1) {
        actions.append(",");
      }
    }
    return actions.toString();
  }
}
