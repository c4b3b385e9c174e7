/*
 * Swing panel that edits one contract object's title and validity period and lists its parameters
 * in a table, with a card layout that swaps to a history view for one parameter. Enter or a double
 * click on a row opens an editor chosen by the parameter type: dialogs for address and list
 * values, a calendar for dates, in-cell editing for text and a direct toggle for booleans. Text
 * and boolean changes reach the server only through the table model listener set up in the
 * constructor. After each save, refreshPanels reloads this panel and the owning
 * ContractObjectEditor, so setContractObjectEditor must be called before anything is saved. A
 * single click in column 2 loads that parameter's history, and selectedPid and selectedPt remember
 * which parameter it is for clearing and for formatting values.
 */
package ru.seltevo.bgbilling.kernel.contract.object.client;

import seltevo.billing.module.common.CalendarDialog;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import ru.seltevo.bgbilling.client.common.BGControlPanelPeriodNoB;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.contract.object.client.table.ObjectParameterTableRow;
import ru.seltevo.bgbilling.kernel.contract.object.client.table.TableObjectParameters;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParameterHistoryEntry;
import ru.seltevo.bgbilling.kernel.contract.object.common.service.ContractObjectService;
import ru.seltevo.bgbilling.kernel.contract.param.client.ContractParamAddressEditorDialog;
import ru.seltevo.bgbilling.kernel.contract.param.client.ContractParamEditorData;
import ru.seltevo.bgbilling.kernel.contract.param.client.ContractParamListEditorDialog;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntityType;

public class ObjectParamEditor extends BGPanel
{
	/**
	 * Column 0 of each row holds the ObjectParameterTableRow itself, column 1 the editable value,
	 * and a click on column 2 opens the history card.
	 */
	private TableObjectParameters tableObjectParameters = new TableObjectParameters();
	/**
	 * Dereferenced by updateObject and refreshPanels, so it must be set through
	 * setContractObjectEditor before any save path runs.
	 */
	private ContractObjectEditor contractObjectEditor;
	private BGTextField title_TF = new BGTextField();
	private BGControlPanelPeriodNoB period = new BGControlPanelPeriodNoB();
	private BGUTable historyTable = null;
	private ObjectParamHistoryTableModel historyTableModel = new ObjectParamHistoryTableModel();
	/**
	 * Switches tablePanel between the "param" and "history" cards; the names must match those used
	 * in jbInit.
	 */
	private CardLayout tableLayout = new CardLayout();
	private JPanel tablePanel = null;
	
	/**
	 * Id and type code of the parameter whose history is shown; -1 until a history load first
	 * succeeds.
	 */
	private int selectedPid = -1;
	private int selectedPt = -1;
	
	/**
	 * Resolves the user id stored in each history entry to a display name.
	 */
	private Directory<UserInfo> userDirectory;
	
	public ObjectParamEditor()
	{
	    // Built before jbInit because jbInit wraps this table in a scroll pane.
	    historyTable = new BGUTable(historyTableModel);
		
		try
		{
			// A failure here is only printed, so the panel may be left partly laid out.
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		tableObjectParameters.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				tableObject_mouseClicked(e);
			}
		});
		
		// Enter takes the same editor path as a double click while the table has focus.
		tableObjectParameters.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),"doEnterEditing");
		tableObjectParameters.getActionMap().put("doEnterEditing",new AbstractAction()
		{
			public void actionPerformed(ActionEvent ev)
			{
				tableObject_enterPressed();
			}
		});
		
		((DefaultTableModel) tableObjectParameters.getModel()).addTableModelListener(new TableModelListener()
		{
			@Override
			public void tableChanged(TableModelEvent e)
			{
				// fl is cleared while loadObjectParams replaces all rows, so a bulk reload does
				// not echo every value back to the server. The row count check skips the event
				// fired when setId(null) empties the model.
				if (fl && tableObjectParameters.getRowCount() > 0)
				{
					// Only the event's first row is used, which fits the single-cell changes made
					// by cell editing and by setValueAt in openEditor.
					ObjectParameterTableRow row = (ObjectParameterTableRow) tableObjectParameters.getValueAt(e.getFirstRow(),0);
					int parameterType = row.getParameterType();
					if (parameterType == EntitySpecAttrType.TEXT.getCode() || parameterType == EntitySpecAttrType.BOOLEAN.getCode())
					{
						int pid = row.getParameterId();
						// A non-numeric id falls back to -1.
						int objectId = Utils.parseInt(id, -1);
						
						try
						{
							if (parameterType == EntitySpecAttrType.TEXT.getCode())
							{
								EntityAttrText attrText = new EntityAttrText(objectId, pid, (String)tableObjectParameters.getValueAt(e.getFirstRow(), 1));
								getContext().getWebService(ContractObjectService.class).objectParameterTextUpdate(getContractId(), attrText);
							}
							else if (parameterType == EntitySpecAttrType.BOOLEAN.getCode())
							{
								EntityAttrBoolean attrBoolean = new EntityAttrBoolean(objectId, pid, (Boolean) tableObjectParameters.getValueAt(e.getFirstRow(), 1));
								getContext().getWebService(ContractObjectService.class).objectParameterFlagUpdate(getContractId(), attrBoolean);
							}
							// Reloads both panels so the table shows stored values; that reload
							// clears fl again, so its own model events do not trigger another
							// update.
							refreshPanels();
						}
						catch (BGException ex)
						{
							ClientUtils.showErrorMessageDialog(ex);
						}
					}
				}
			}
		});
	}
	
	private void jbInit() throws Exception
	{	
		// Fetched here, so a context failure surfaces through the catch in the constructor.
		userDirectory = getContext().getDirectory(UserInfo.class, 0);
		
		JButton updateButton = new JButton("Применить");
		updateButton.addActionListener(e -> updateObject());
	
		JPanel namePanel = new JPanel(new GridBagLayout());
		namePanel.add(new JLabel("Период: "), new GridBagConstraints(0, 0, 1, 1, 0.0,0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		namePanel.add(period, new GridBagConstraints(1, 0, 1, 1, 0,0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		namePanel.add(new JLabel("Название: "), new GridBagConstraints(2,0,1,1,0,0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,15,0,0),0,0));
		namePanel.add(title_TF, new GridBagConstraints(3,0,1,1,1,0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,5,0,0),0,0));
		namePanel.add(updateButton, new GridBagConstraints(4,0,1,1,0,0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,15,0,5),0,0));
		
		JPanel historyPanel = new JPanel(new GridBagLayout());
		JButton deleteHistory = new JButton("Очистить историю");
		deleteHistory.addActionListener(e -> clearContractHistory());

		JButton returnButton = new JButton(" К списку параметров ");
		// Shows the parameter card again without reloading the parameters.
		returnButton.addActionListener(e -> tableLayout.show(tablePanel, "param"));
		
		historyPanel.add(new JScrollPane(historyTable), new GridBagConstraints(0, 0, 3, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		historyPanel.add(deleteHistory, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 15, 5, 0), 0, 0));
		// The glue takes the spare width, pushing the two buttons to opposite edges.
		historyPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 1, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		historyPanel.add(returnButton, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 15), 0, 0));

		JPanel paramPanel = new JPanel(new GridBagLayout());
		paramPanel.setLayout(new GridBagLayout());
		paramPanel.add(namePanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
		paramPanel.add(new JScrollPane(tableObjectParameters), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		tablePanel = new JPanel(tableLayout);
		tablePanel.add(paramPanel, "param");
		tablePanel.add(historyPanel, "history");

		setLayout(new GridBagLayout());
		add(tablePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	@Override
	public void setId(String i)
	{
		super.setId(i);
		// A null id empties the rows directly; the data-changed event then finds zero rows, and
		// the listener sends nothing.
		if (i == null)
		{
			DefaultTableModel tableModel = ((DefaultTableModel) tableObjectParameters.getModel());
			tableModel.getDataVector().removeAllElements();
			tableModel.fireTableDataChanged();
		}
	}
	
	@Override
	public void setData()
	{
		ContractObject contractObject = null;
		
		try
		{
			// With a null id, or when the service returns null, the title, period and parameter
			// rows keep their previous values.
			if (id != null)
			{
				contractObject = getContext().getWebService(ContractObjectService.class, 0).contractObjectGet(getContext().getContractId(), Integer.parseInt(id));
				
				if (contractObject != null)
				{
					period.setDateString1(TimeUtils.formatDate(contractObject.getDateFrom()));
					period.setDateString2(TimeUtils.formatDate(contractObject.getDateTo()));
					title_TF.setText(contractObject.getTitle());
					loadObjectParams();
				}
			}
		}
		catch(BGException e)
		{
			ClientUtils.showErrorMessageDialog(e);
		}
	}
	public void loadObjectParams()
	{
		// fl is set back to true even when the load fails, because the exception is caught inside.
		fl = false;
		try
		{
			ContractObjectService contractObjectService = getContext().getWebService(ContractObjectService.class, 0);
			tableObjectParameters.setRowsData(contractObjectService.contractObjectParameters(getContext().getContractId(), Utils.parseInt(id)));
		}
		catch (Exception ex)
		{
			ClientUtils.showErrorMessageDialog(ex);
		}
		fl = true;
	}
	
	private void tableObject_enterPressed()
	{
		int row = tableObjectParameters.getSelectedRow();
		if (row > -1)
			openEditor(row);
	}
	
	private void tableObject_mouseClicked(MouseEvent e)
	{
		// Only left clicks are handled.
		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		
		int row = tableObjectParameters.getSelectedRow();
		
		// A double click opens the editor from any column; a single click does anything only in
		// column 2.
		if (e.getClickCount() == 2 && row > -1)
		{
			openEditor(row);
		}
		
		else if (e.getClickCount() == 1 && row > -1)
		{
			ObjectParameterTableRow tr = (ObjectParameterTableRow)tableObjectParameters.getValueAt(row, 0);
			
			int col = tableObjectParameters.getSelectedColumn();
			
			if (col == 2)
			{
				// The card switches before loading, so if the load fails it shows the previous
				// entries.
				tableLayout.show(tablePanel, "history");

				renewHistoryTable(tr.getParameterId(), tr.getParameterType());
			}
		}
	}
	
	private void openEditor(int  row)
	{
		ObjectParameterTableRow tableRow = (ObjectParameterTableRow) tableObjectParameters.getValueAt(row,0);
		
		int parameterType = tableRow.getParameterType();
		int parameterId = tableRow.getParameterId();
		// The editor data is built for every type, but only the address and list dialogs use it.
		ContractParamEditorData data = new ContractParamEditorData()
				.setEntityType(EntityType.OBJECT_PARAMETER).setClientContext(getContext())
				.setContractId(getContractId()).setObjectId(Utils.parseInt(id))
				.setParameterId(parameterId).setParameterTitle(tableRow.getTitle());
		
		// A row with type -1 is not editable.
		if (parameterType != -1)
		{
			if (parameterType == EntitySpecAttrType.ADDRESS.getCode())
			{
				new ContractParamAddressEditorDialog("Редактор параметра типа \"Адрес\"", data).open();
				// refreshPanels runs as soon as open() returns, whether or not anything changed.
				refreshPanels();
			}
			
			else if (parameterType == EntitySpecAttrType.DATE.getCode())
			{
				String dateStr = (String)tableRow.getValue();
				
				DateFormat format = new SimpleDateFormat("dd.MM.yyyy");
				Calendar dt = new GregorianCalendar();
				try
				{
					dt.setTime(format.parse(dateStr));
				}
				catch(Exception e)
				{
					// unparsable or empty value: keep the current date
				}
				
				CalendarDialog calendar = new CalendarDialog();
				calendar.setCalendar(dt);
				calendar.setModal(true);
				// Only an "ok" result saves; any other result leaves the value untouched.
				if(calendar.showDialog().equals("ok"))
				{
					try
					{
						// If the calendar returns null, a null date is sent.
						EntityAttrDate attrDate = new EntityAttrDate(Utils.parseInt(id,-1), parameterId, calendar.getCalendar() != null?calendar.getCalendar().getTime():null);
						getContext().getWebService(ContractObjectService.class).objectParameterDateUpdate(getContractId(), attrDate);
						refreshPanels();
					}
					catch(BGException ex)
					{
						ClientUtils.showErrorMessageDialog(ex);
					}
				}
			}
			
			else if (parameterType == EntitySpecAttrType.LIST.getCode())
			{
				new ContractParamListEditorDialog("Редактор параметра типа \"Список\"", data).open();
				refreshPanels();
			}
			
			else if (parameterType == EntitySpecAttrType.TEXT.getCode())
			{				
				// Only starts in-cell editing; committing the edit fires the model listener, which
				// saves the text and refreshes.
				tableObjectParameters.editCellAt(row, 1);
			}
			
			else if (parameterType == EntitySpecAttrType.BOOLEAN.getCode())
			{
				// setValueAt fires the model listener, which saves the flag and refreshes, so
				// nothing more is done here.
				tableObjectParameters.setValueAt(((Boolean) tableObjectParameters.getValueAt(row, 1)) ? Boolean.FALSE : Boolean.TRUE, row, 1);
			}
		}
	}
	
	public void setContractObjectEditor(ContractObjectEditor contractObjectEditor)
	{
		this.contractObjectEditor = contractObjectEditor;
	}
	
	private void updateObject()
	{
		// The object comes from the owner's selected row rather than from this panel's id, while
		// the title and period come from this panel's fields.
		ContractObject contractObject = contractObjectEditor.getObjectTableModel().getSelectedRow();
		
		if (contractObject == null)
		{
			ClientUtils.showErrorMessageDialog("Выберите объект");
			return;
		}
		try
		{
			contractObject.setTitle(title_TF.getText());
			contractObject.setDateFrom(period.getDateFrom());
			contractObject.setDateTo(period.getDateTo());
			getContext().getWebService(ContractObjectService.class, 0).contractObjectUpdate(getContext().getContractId(), contractObject);
			refreshPanels();
		}
		catch(BGException e)
		{
			ClientUtils.showErrorMessageDialog(e);
		}
	}
	
	private void refreshPanels()
	{
		// This panel reloads first, then the owner's object list.
		setData();
		contractObjectEditor.setData();
	}
	
	private void renewHistoryTable(int parameterId, int parameterType)
	{
		try
		{
			ContractObjectService contractObjectService = getContext().getWebService(ContractObjectService.class);
			historyTableModel.setData(contractObjectService.objectParameterHistoryList(getContext().getContractId(), Utils.parseInt(id,-1), parameterId, parameterType));
            // Updated only after a successful load, so a later clear targets the parameter whose
            // history is actually shown.
            selectedPid = parameterId;
            selectedPt = parameterType;
		}
		catch (BGException ex)
		{
			ClientUtils.showErrorMessageDialog(ex);
		}
	}
	
	protected void clearContractHistory()
    {
        // The clear button sits on the history card, so selectedPid and selectedPt normally name
        // the parameter currently shown; cancelling does nothing.
        if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Вы уверены, что хотите очистить историю данного параметра?", "Подтверждение", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
        {
            try
            {
                getContext().getWebService(ContractObjectService.class).objectParameterHistoryClear(getContext().getContractId(), Utils.parseInt(id, -1), selectedPid, selectedPt);
                // Reloads the history after the clear, so the table shows whatever entries remain.
                renewHistoryTable(selectedPid, selectedPt);
            }
            catch (BGException ex)
            {
                ClientUtils.showErrorMessageDialog(ex);
            }
        }
    }
	
	/**
	 * Inner model for the history card; it reads the outer selectedPt and userDirectory, so its
	 * formatting follows the parameter loaded last.
	 */
	class ObjectParamHistoryTableModel extends BGTableModel<ParameterHistoryEntry>
    {

        public ObjectParamHistoryTableModel()
        {
            super(ObjectParamEditor.class.getName());
        }

        @Override
        protected void initColumns()
        {
            addColumn("Дата изменения", 100, 150, 200, "date", true, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Установленное значение", 10, 500, -1, "value", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Кто изменил", 100, 150, 200, "user", true, HorizontalAlignmentTableCellRenderer.CENTER());
        }

        @Override
        public Object getValue(ParameterHistoryEntry val, int column) throws BGException
        {
            switch (column)
            {
                case 0:
                    return TimeUtils.formatFullDate(val.getDate());
                case 1:
                    // For type code 3, a null value displays "[УДАЛЕНО]". For type code 5, only
                    // the string "1" displays "Включено"; any other value, null included, displays
                    // "Отключено". All other types show the raw value.
                    if (selectedPt == 3)
                        return (val.getValue() == null) ? "[УДАЛЕНО]" : val.getValue();
                    else if (selectedPt == 5)
                        return ("1".equals(val.getValue())) ? "Включено" : "Отключено";
                    else
                        return val.getValue();
                case 2:
                    // A user id that does not parse becomes -2; when the lookup yields null, "Не
                    // известно" is shown.
                    UserInfo user = userDirectory.get(Utils.parseInt(val.getUser(), -2));
                    return (user != null) ? user.getName() : "Не известно";
            }
            // Any other column is left to the base model.
            return super.getValue(val, column);
        }
    }
	
}
