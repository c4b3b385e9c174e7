/*
 * Edits an ordered list of limit rows for the service `id` and saves it either to the server or to
 * a pattern XML element. `jPanel4` uses `cardLayout1` to switch between a "table" card (toolbar
 * plus `tableLimit`) and an "editor" card (`serviceConditionEditor` plus Restore/OK/Cancel).
 * Toolbar commands, table keys and double-clicks open the editor with a `LimitData` and the shared
 * `services` element, and OK writes the result back into the table. `setData` loads rows and
 * services via ListServicesLimit; `updateData` replaces the stored rows. `initParams`, `setParams`
 * and `serializeParams` do the same loading and saving through XML for pattern use.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.services.ServicePanel;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.contract.pattern.client.PatternModuleTabPanel;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelRestoreOkCancelHelp;

public class SPP_ConnectLimit  extends ServicePanel
  implements ActionListener, PatternModuleTabPanel.PatternModuleTabPanelItemParams
{
  /**
   * Service list handed to the editor each time it opens; filled by `setDocument` or `initParams`
   * and null until one of them runs.
   */
  private Element services = null;


  /**
   * One editor instance is reused for every new, copy and edit; OK reads the edited `LimitData`
   * back from it.
   */
  private LimitEditor serviceConditionEditor = new LimitEditor();

  private BGDialogToolBar dialogToolBar = new BGDialogToolBar();
  private TableLimit tableLimit = new TableLimit();

  private CardLayout cardLayout1 = new CardLayout();
  private JPanel jPanel2 = new JPanel();
  private JPanel jPanel3 = new JPanel();
  private JPanel jPanel4 = new JPanel();

  public SPP_ConnectLimit()
  {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // The command names given to `setToolBar` are the same strings that `actionPerformed` compares
    // against, so renaming one requires changing both.
    dialogToolBar.setDefaultButtons(this);
    dialogToolBar.setOrientation(BGDialogToolBar.VERTICAL);
    dialogToolBar.setToolBar(new String[] {
         "newItem", "copyItem", "editItem", "deleteItem",
         "separator",
         "refresh",
         "separator",
         "upItem",
         "downItem"
         });
    jPanel2.setVisible(true);
    jPanel3.setVisible(false);
  }

  private void jbInit() throws Exception
  {
    this.setLayout(new GridBagLayout());
    jPanel2.setBorder(new BGTitleBorder(" Ограничения "));
    jPanel2.setLayout(new GridBagLayout());
    jPanel3.setLayout(new GridBagLayout());

    BGButtonPanelRestoreOkCancelHelp bGControlPanel_02 = new BGButtonPanelRestoreOkCancelHelp();
    bGControlPanel_02.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bGControlPanel_02_actionPerformed(e);
      }
    });

    // Cards are registered as "table" and "editor"; every `cardLayout1.show` call must use exactly
    // these names.
    jPanel4.setLayout(cardLayout1);

    jPanel4.add(jPanel2, "table");
    jPanel4.add(jPanel3, "editor");
    jPanel3.setVisible(false);

    // The toolbar sits in column 0 with zero horizontal weight, so the table in column 1 takes all
    // extra width.
    jPanel2.add(dialogToolBar,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0
                                       , GridBagConstraints.CENTER
                                       , GridBagConstraints.BOTH
                                       , new Insets(0, 5, 0, 5), 0, 0));
    jPanel2.add(new JScrollPane(tableLimit),
                new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
                                       , GridBagConstraints.CENTER
                                       , GridBagConstraints.BOTH
                                       , new Insets(0, 5, 5, 5), 0, 0));
    jPanel3.add(serviceConditionEditor,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                       , GridBagConstraints.CENTER
                                       , GridBagConstraints.BOTH
                                       , new Insets(0, 5, 0, 5), 0, 0));
    jPanel3.add(bGControlPanel_02,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                                       , GridBagConstraints.CENTER
                                       , GridBagConstraints.HORIZONTAL
                                       , new Insets(10, 10, 10, 10), 0, 0));

    this.add(jPanel4,
             new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                                    , GridBagConstraints.CENTER
                                    , GridBagConstraints.BOTH
                                    , new Insets(0, 0, 0, 0), 0, 0));

    tableLimit.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        tableLimit_keyPressed(e);
      }
    });
    tableLimit.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        tableLimit_mouseClicked(e);
      }
    } );
    dialogToolBar.setFloatable(false);
  }

  public void setData()
  {
    Request request = new Request();
    request.setModule(module);
    request.setModuleId(getModuleId());
    request.setAction("ListServicesLimit");
    request.setContractId(getContractId());
    request.setAttribute("lid", id);

    // The fetched reply goes through `setDocument`, which shares its status check with any other
    // caller.
    setDocument(getDocument(request));
  }

  public void setDocument(Document doc)
  {
    // On a failed status both the table rows and `services` keep their previous values.
    if(ClientUtils.checkStatus(doc)) {
      tableLimit.setRowData(XMLUtils.getNode(doc, "limit"));
      services = (Element)XMLUtils.getNode(doc, "services");
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    String actionCommand = e.getActionCommand();
    if("newItem".equals(actionCommand)) {
      newItem();
    } else
    if("copyItem".equals(actionCommand)) {
      copyItem();
    } else
    if("editItem".equals(actionCommand)) {
      editItem();
    } else
    if("deleteItem".equals(actionCommand)) {
      deleteItem();
    } else
    if("refresh".equals(actionCommand)) {
      setData();
    } else
    if("upItem".equals(actionCommand)) {
      // 0 moves the selected row up and 1 moves it down; the key handler below uses the same
      // mapping for Page Up and Page Down.
      tableLimit.moveRow(0);
    } else
    if("downItem".equals(actionCommand)) {
      tableLimit.moveRow(1);
    }
  }

  void tableLimit_mouseClicked(MouseEvent e) {
    if(e.getClickCount() == 2) {
      editItem();
    }
  }

  void tableLimit_keyPressed(KeyEvent e) {
    if(e.getKeyCode() == e.VK_INSERT) {
      newItem();
    } else
    if(e.getKeyCode() == e.VK_ENTER) {
      editItem();
    } else
    if(e.getKeyCode() == e.VK_DELETE) {
      deleteItem();
    } else
    if(e.getKeyCode() == e.VK_PAGE_UP) {
      tableLimit.moveRow(0);
    } else
    if(e.getKeyCode() == e.VK_PAGE_DOWN) {
      tableLimit.moveRow(1);
    }
  }

  public void newItem()
  {
    // A fresh `LimitData` is opened; the OK handler later chooses between `addRow` and `updateRow`
    // by its `isNew` flag.
    serviceConditionEditor.init(new LimitData(true), services);
    cardLayout1.show(jPanel4, "editor");
  }

  public void copyItem()
  {
    int index = tableLimit.getSelectedRow();
    if(index == -1) {
      ClientUtils.showErrorMessageDialog("Выберите строку");
      return;
    }
    LimitData limitData = (LimitData)tableLimit.getValueAt(index, 0);
    // Copy edits a clone so the source row stays unchanged, and marks it new so OK appends it as
    // an extra row instead of overwriting the selection.
    LimitData limitDataClone = (LimitData)limitData.clone();
    serviceConditionEditor.init(limitDataClone, services);
    limitDataClone.setNew(true);
    cardLayout1.show(jPanel4, "editor");
  }

  public void editItem()
  {
    int index = tableLimit.getSelectedRow();
    if(index == -1) {
      ClientUtils.showErrorMessageDialog("Выберите строку");
      return;
    }
    LimitData limitData = (LimitData)tableLimit.getValueAt(index, 0);
    // Edit passes the table's own row object; on OK it is written back with `updateRow` at the row
    // selected at that moment.
    serviceConditionEditor.init(limitData, services);
    cardLayout1.show(jPanel4, "editor");
  }

  public void deleteItem()
  {
    int index = tableLimit.getSelectedRow();
    if(index == -1) {
      ClientUtils.showErrorMessageDialog("Выберите строку");
      return;
    }
    // Removal is local to the table; the server changes only when `updateData` runs.
    tableLimit.removeRow(index);
  }

  private void bGControlPanel_02_actionPerformed(ActionEvent e)
  {
    String actionCommand = e.getActionCommand();
    if("reset".equals(actionCommand)) {
      // Reset reloads the editor fields through `trySetData` and stays on the editor card.
      serviceConditionEditor.trySetData();
    } else
    if("ok".equals(actionCommand)) {
      // Field values are copied into the `LimitData` before it is read, so the table receives the
      // edited values.
      serviceConditionEditor.updateLimitData();
      LimitData limitData = serviceConditionEditor.getLimitData();
      if(limitData.isNew()) {
        tableLimit.addRow(limitData);
        // Clearing the flag after adding means a later edit of this same object takes the update
        // branch.
        limitData.setNew(false);
      } else {
        // If no row is selected (-1), `updateRow` is skipped and the view still returns to the
        // table.
        int index = tableLimit.getSelectedRow();
        if(index > -1) {
          tableLimit.updateRow(index, limitData);
        }
      }
      cardLayout1.show(jPanel4, "table");
    } else
    if("cancel".equals(actionCommand)) {
      // Cancel returns to the table without writing anything from the editor.
      cardLayout1.show(jPanel4, "table");
    }
  }

  /**
   * Saving first sends DeleteLimit for this lid and, only if that succeeds, resends every row as
   * UpdateLimitService with num equal to its current table position, so the stored order follows
   * the table order. A failed row is not retried and the method then returns false.
   */
  public boolean updateData()
  {
    Request request = new Request();
    request.setModule(module);
    request.setAction("DeleteLimit");
    request.setAttribute("lid", id);
    request.setModuleId(getModuleId());
    // The DeleteLimit request carries no contract id, unlike the one sent by `setData`.
    boolean result = ClientUtils.checkStatus(getDocument(request));
    if(result) {

      DefaultTableModel model = tableLimit.getDefaultModel();
      for(int i=0;i<tableLimit.getRowCount();i++) {
        LimitData limitData = (LimitData)model.getValueAt(i, 0);

        request = new Request();
        request.setModule(module);
        request.setAction("UpdateLimitService");
        request.setModuleId(getModuleId());
        request.setAttribute("lid", id);
        request.setAttribute("num", String.valueOf(i));
        request.setAttribute("type", String.valueOf(limitData.getType()));
        request.setAttribute("param1", limitData.getParam1());
        request.setAttribute("param2", limitData.getParam2());
        request.setAttribute("date1", limitData.getDate1());
        request.setAttribute("date2", limitData.getDate2());
        request.setAttribute("sid", limitData.getServices());
        request.setAttribute("kr", limitData.getTimeCondition());
        request.setAttribute("comment", limitData.getComment());

        // A failing row does not stop the loop; later rows are still sent.
        if(!ClientUtils.checkStatus(getDocument(request))) {
          result = false;
        }

      }
    }
    return result;
  }

  /**
   * Loads the service list from the "service" module for `mid` without a status check; the editor
   * then uses it when editing pattern rows.
   */
  public void initParams(int mid)
  {
    Request request = new Request();
    request.setModule("service");
    request.setModuleId(mid);
    request.setAction("GetServiceList");
    Document doc = getDocument(request);
    services = (Element)XMLUtils.getNode(doc, "services");
  }

  public void setParams(Element element)
  {
    // A null element clears the table through `setRowData(null)`.
    if(element != null) {
      tableLimit.setRowData(XMLUtils.selectElement(element, "limit"));
    } else {
      tableLimit.setRowData(null);
    }
  }

  public void serializeParams(Element element)
  {
    // Writes one "limit" element holding one "service" child per table row, with the same
    // attributes `updateData` sends and "num" set to the row position.
    Element limit = XMLUtils.createElement(element, "limit");
    DefaultTableModel model = tableLimit.getDefaultModel();
    for(int i=0;i<tableLimit.getRowCount();i++) {
      LimitData limitData = (LimitData)model.getValueAt(i, 0);
      Element limitService = XMLUtils.createElement(limit, "service");
      limitService.setAttribute("num", String.valueOf(i));
      limitService.setAttribute("type", String.valueOf(limitData.getType()));
      limitService.setAttribute("param1", limitData.getParam1());
      limitService.setAttribute("param2", limitData.getParam2());
      limitService.setAttribute("date1", limitData.getDate1());
      limitService.setAttribute("date2", limitData.getDate2());
      limitService.setAttribute("sid", limitData.getServices());
      limitService.setAttribute("kr", limitData.getTimeCondition());
      limitService.setAttribute("comment", limitData.getComment());

      Set<String> set = new HashSet<String>();//строки (описание интервалов) которые уже были если совпадают -пропускаем
      // The time condition is split on "-". For example, "9_1_15_3-9_1_15_3-10__" gives the tokens
      // "9_1_15_3", "9_1_15_3" and "10__"; the second token is skipped as a duplicate.
      StringTokenizer tt=new StringTokenizer(limitData.getTimeCondition(),"-");
      while (tt.hasMoreTokens()){
        String ss=tt.nextToken(); // часы_дни недели_дни месяца_месяца
        if (set.contains(ss)){
          continue;
        }
        // The limit of -1 keeps trailing empty fields, so "10__" splits to ["10","",""] and gives
        // hh "10", dw "", dm "" and mm "". Any field past the end of the array also defaults to
        // "".
        String[] st=ss.split("_", -1);
        String hh=st.length > 0 ? st[0] : "";
        String dw=st.length > 1 ? st[1] : "";
        String dm=st.length > 2 ? st[2] : "";
        String mm=st.length > 3 ? st[3] : "";
        Element item = XMLUtils.createElement(limitService, "item");
        item.setAttribute("dm", dm);
        item.setAttribute("dw", dw);
        item.setAttribute("hh", hh);
        item.setAttribute("mm", mm);
        set.add(ss);
      }
    }
  }
}
