/*
 * Manages the named numbers of contract patterns: it lists them in a table and creates, edits and
 * deletes them through ContractPatternService. setData loads the list. newItem and editItem open
 * the nested Editor dialog, whose doApply checks the name, saves with updateNamedNumber and
 * reloads. deleteItem asks for confirmation, deletes by id and reloads. The service port is
 * fetched from the context on first use and kept in contractPatternService.
 */
package seltevo.billing.module.contract.directory;

import seltevo.billing.module.common.IntTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPatternNamedNumber;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.service.ContractPatternService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.table.BGTableModel;

public class NumberPatternEditor extends BGPanel {
  /**
   * Stays null until the first getContractPatternService call fills it. All later calls reuse it.
   */
  private ContractPatternService contractPatternService = null;

  private ContractPatternNamedNumberTableModel model = new ContractPatternNamedNumberTableModel();

  /**
   * If jbInit fails, the error is shown in a dialog instead of being thrown, so the panel is still
   * built.
   */
  public NumberPatternEditor() {
    try {
      jbInit();
    } catch (Exception ex) {
      ClientUtils.showErrorMessageDialog(ex);
    }
  }

  private void jbInit() throws Exception {
    final BGUTable table = new BGUTable(model);

    table.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        // A double click goes through editItem, which shows an error message when no row is
        // selected.
        if (e.getClickCount() == 2) {
          editItem();
        }
      }
    });

    this.setLayout(new GridBagLayout());
    this.add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
  }

  @Override
  public void setData() {
    try {
      // If the service throws a BGException, the error is shown and the table keeps its old rows.
      model.setData(getContractPatternService().numedNumberPatternList());
    } catch (BGException e) {
      ClientUtils.showErrorMessageDialog(e);
    }
  }

  @Override
  public void newItem() {
    new Editor("Создание именнованных номеров шаблонов", new ContractPatternNamedNumber()).open();
  }

  @Override
  public void editItem() {
    // optSelectedRow returns an empty result when nothing is selected, and that case shows a
    // message instead of opening the dialog.
    model.optSelectedRow()
        .ifPresentOrElse(namedNumber -> new Editor("Редактирование именнованных номеров шаблонов", namedNumber).open(),
            () ->  ClientUtils.showErrorMessageDialog("Выберите шаблон для редактирования"));
  }

  @Override
  public void deleteItem() {
    ContractPatternNamedNumber namedNumber = model.getSelectedRow();
    // With no selection, deleteItem returns without any message, unlike editItem.
    if (namedNumber == null)
      return;

    if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Вы уверены, что хотите удалить выбранный именнованный порядковый параметр шаблона договоров?", "", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION){
      try {
        getContractPatternService().deleteNamedNumber(namedNumber.getId());
        setData();
      } catch (BGException e) {
        ClientUtils.showErrorMessageDialog(e);
      }
    }
  }

  /**
   * Gets the port once from the context and caches it, so every service call after that uses the
   * same instance.
   */
  private ContractPatternService getContractPatternService() {
    if (contractPatternService == null) {
      contractPatternService = getContext().getPort(ContractPatternService.class);
    }
    return contractPatternService;
  }

  class ContractPatternNamedNumberTableModel extends BGTableModel<ContractPatternNamedNumber> {
    public ContractPatternNamedNumberTableModel() {
      super(ContractPatternNamedNumberTableModel.class.getName());
    }

    @Override
    protected void initColumns() {
      addColumn("Название", -1, 150, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
      addColumn("Комментарий", -1, 150, -1, "comment", true, HorizontalAlignmentTableCellRenderer.LEFT());
      addColumn("Индекс", -1, 150, -1, "index", true, DecimalTableCellRenderer.INTEGER());
      addColumn("Кол-во цифр", -1, 150, -1, "countNumber", true, DecimalTableCellRenderer.INTEGER());
    }
  }

  class Editor extends BGEditorDialog<ContractPatternNamedNumber> {
    private BGTextField fieldName = new BGTextField(50);
    private BGTextField fieldComment = new BGTextField();
    private IntTextField fieldIndex = new IntTextField(0);
    private IntTextField fieldCount = new IntTextField(0);

    public Editor(String title, ContractPatternNamedNumber data) {
      super(title, data);
    }

    @Override
    public void doDialogPanel() {
      addFieldV("Название:", fieldName);
      addFieldV("Комментарий:", fieldComment);
      addFieldV("Индекс:", fieldIndex);
      addFieldV("Кол-во цифр:", fieldCount);

      fieldName.setText(data.getTitle());
      fieldComment.setText(data.getComment());

      // The largest allowed index is Integer.MAX_VALUE, so the Utils.parseInt call in doApply gets
      // a value that fits in an int. The digit count is capped at 10.
      fieldIndex.setMaxValue((long) Integer.MAX_VALUE);
      fieldIndex.setValue(data.getIndex());
      // Index and digit count can be edited only when the id is below 1. For a row with id 5, both
      // fields are read-only, and doApply writes back their unchanged values.
      fieldIndex.setEnabled(data.getId() < 1);

      fieldCount.setMaxValue(10L);
      fieldCount.setValue(data.getCountNumber());
      fieldCount.setEnabled(data.getId() < 1);
    }

    @Override
    public boolean doApply() throws Exception {
      // A name that is empty or only whitespace is rejected before anything is saved. A name that
      // passes is stored untrimmed.
      if (fieldName.getText().trim().length() == 0) {
        ClientUtils.showErrorMessageDialog("Введите наименование");
        return false;
      }

      data.setTitle(fieldName.getText());
      data.setComment(fieldComment.getText());
      data.setIndex(Utils.parseInt(fieldIndex.getText()));
      data.setCountNumber(Utils.parseInt(fieldCount.getText()));

      // After saving through the outer panel's service, the whole list is reloaded so the table
      // shows the stored state.
      NumberPatternEditor.this.getContractPatternService().updateNamedNumber(data);
      NumberPatternEditor.this.setData();
      return true;
    }
  }
}
