/*
 * Lists reserve types in a table and lets the user create, edit and delete them. setData loads the
 * table from the client context's ReserveType directory. The nested Editor saves through that
 * directory and reloads with setData. deleteItem deletes through the directory but reloads with
 * refresh, which asks ReserveService.reserveTypeList(false) instead. Double-clicking a row opens
 * the editor for that row.
 */
package seltevo.billing.module.contract.directory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ReserveService;
import ru.seltevo.common.client.table.BGTableModel;

public class ReserveTypesEditor extends BGPanel {
	protected ReserveTypeTableModel model = new ReserveTypeTableModel();

	public ReserveTypesEditor() {
		try{
			jbInit();
		}catch(Exception ex){
			ClientUtils.showErrorMessageDialog(ex);
		}
	}

	/**
	 * Errors from here reach the constructor, which shows them in a dialog.
	 */
	private void jbInit() throws Exception {
		final BGUTable table = new BGUTable(model);

		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				// A double click goes through editItem, which shows a message when no row is
				// selected.
				if (e.getClickCount() == 2) {
					editItem();
				}
			}
		});

		this.setLayout(new GridBagLayout());
		this.add(new JScrollPane(table), new GridBagConstraints(0,0, 1,1, 1.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,0,5), 0,0));
	}

	/**
	 * Loads the list through ReserveService, passing false. A BGException reaches the caller, and
	 * deleteItem is the only caller shown.
	 */
	protected void refresh() throws BGException {
		model.setData( getContext().getPort( ReserveService.class ).reserveTypeList( false ));
	}

	/**
	 * Reads the full list from the ReserveType directory. On failure the error is shown and the
	 * table keeps its old rows.
	 */
	public void setData(){
		try{
			model.setData( getContext().getDirectory(ReserveType.class).list() );
		}catch(BGException ex){
			ClientUtils.showErrorMessageDialog(ex);
		}
	}

	public void newItem(){
		new Editor("Создание типов резервов", new ReserveType()).open();
	}

	public void editItem(){
		model.optSelectedRow()
			.ifPresentOrElse(reserveType -> new Editor("Редактирование типов резервов", reserveType).open(), 
							()-> ClientUtils.showErrorMessageDialog("Выберите тип для редактирования"));
	}

	public void deleteItem(){
		// With no selected row, deleteItem returns without asking or showing a message.
		if(model.getSelectedRow() == null){
			return;
		}

		if(JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Вы уверены, что хотите удалить выбранный тип резерва ?","", JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE)  == JOptionPane.YES_OPTION) {
			try{
				// The selected row is read again after the confirm dialog and must still be
				// selected at that point.
				getContext().getDirectory(ReserveType.class).delete(model.getSelectedRow().getId());
				refresh();
			}catch(BGException ex){
				ClientUtils.showErrorMessageDialog(ex);
			}
		}
	}

	class ReserveTypeTableModel extends BGTableModel<ReserveType> {
		public ReserveTypeTableModel(){
			super(ReserveTypeTableModel.class.getName());
		}
		protected void initColumns(){
			// The columns are id, the used flag and the title.
			addColumnId();
			addColumn("Используется", 100, 100, 100, "used", true);
			addColumn("Название", -1,150, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
		}
	}

	class Editor extends BGEditorDialog<ReserveType> {
		protected BGTextField textFieldName = new BGTextField(30);
		protected JCheckBox checkBoxUsed = new JCheckBox("Используется");

		public Editor(String title, ReserveType data){
			super(title, data);
		}

		public void doDialogPanel(){
			// The label, the name field and the checkbox are stacked in column 0. Each one takes
			// the next row because gridy is RELATIVE.
			panel.add(new JLabel("Название:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1,1, 0, 0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5, 0,5),0,0));
			panel.add(textFieldName, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1,1, 0.5,0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5, 0,5),0,0));

			panel.add(checkBoxUsed, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1,1, 0,0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,0,5),0,0));

			textFieldName.setText( data.getTitle() );
			checkBoxUsed.setSelected( data.isUsed() );
		}

		public boolean doApply() throws Exception{
			// A name that is empty or only whitespace stops the save with a message. A name that
			// passes is stored untrimmed.
			if (textFieldName.getText().trim().length() == 0) {
				ClientUtils.showErrorMessageDialog("Введите наименование");
				return false;
			}

			data.setTitle( textFieldName.getText() );
			data.setUsed( checkBoxUsed.isSelected() );

			// Saves through the directory and reloads the table before handing the result to the
			// base dialog's doApply.
			ReserveTypesEditor.this.getContext().getDirectory(ReserveType.class).update(data);
			ReserveTypesEditor.this.setData();
			return super.doApply();
		}
	}
}
