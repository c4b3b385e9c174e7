/*
 * Edits the values of list parameters. The upper list shows list parameters fetched from
 * ContractObjectService, and selecting one loads its values into the lower list. The newItem and
 * editItem commands set id and the title field, then show an inline editor row. OK sends the value
 * to updateListParameterValue, using id 0 for a new value, and then hides the row and reloads the
 * values. Delete asks for confirmation and removes the selected value by its id.
 */
package ru.seltevo.bgbilling.kernel.contract.object.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ListValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.service.ContractObjectService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;
import ru.seltevo.common.client.list.BGUList;

/**
 * Панель редактирования параметров-списков и их значений
 *
 */
public class ListValueDirectory extends BGPanel implements ActionListener
{
    /**
     * Upper list; item ids are parameter ids passed to getValuesForListParameter and used as the
     * parent of a saved value.
     */
    private BGUList<BGUListItem> paramList = new BGUList<>();
    /**
     * Lower list; item ids are value ids, used when editing and deleting.
     */
    private BGUList<BGUListItem> valuesList = new BGUList<>();
    private BGTextField valueTitle_TF = new BGTextField();
    /**
     * Inline edit row, shown by startValueEdit and hidden after a save, a cancel or a reload of
     * the values.
     */
    private JPanel editor = new JPanel(new GridBagLayout());

    /**
     * Cached service, filled on first use by getContractObjectService.
     */
    private ContractObjectService objectService;

    public ListValueDirectory()
    {
        jbInit();
        // Starts hidden, so the row appears only after a newItem or editItem command.
        editor.setVisible(false);
        ClientUtils.addShowCodeListener(valuesList);
    }

    private void jbInit()
    {
        BGDialogToolBar toolBar = new BGDialogToolBar();
        // Toolbar button commands are delivered to this panel's actionPerformed.
        toolBar.setDefaultButtons(this);
        toolBar.setToolBar(new String[]{"newItem", "editItem", "deleteItem"});
        toolBar.setFloatable(false);
        toolBar.setOrientation(SwingConstants.VERTICAL);

        JPanel paramViewer = new JPanel(new GridBagLayout());

        paramViewer.add(toolBar,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0),
                        0, 0));

        paramViewer.add(new JScrollPane(valuesList),
                new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        paramViewer.add(editor,
                new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
                        0, 0));

        JSplitPane mainSplit = new JSplitPane();
        mainSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
        mainSplit.setTopComponent(new JScrollPane(paramList));
        mainSplit.setBottomComponent(paramViewer);
        mainSplit.setDividerSize(4);
        mainSplit.setDividerLocation(500);

        BGButtonPanelOkCancel btnPan = new BGButtonPanelOkCancel();
        // Only the ok command saves; any other command from the button panel cancels and just
        // hides the row.
        btnPan.addActionListener(e -> stopValueEdit(e.getActionCommand().equals("ok")));

        editor.add(new JLabel("Параметр: "),
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(0, 5, 5, 0), 0, 0));
        editor.add(valueTitle_TF,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 5, 5, 10), 0, 0));
        editor.add(btnPan, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

        setLayout(new GridBagLayout());
        add(mainSplit, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        paramList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Adjusting events are ignored, so values are fetched once per finished selection change.
        paramList.getSelectionModel().addListSelectionListener(event -> {
            if(!event.getValueIsAdjusting())
            {
                showValues();
            }
        });

        valuesList.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if(e.getClickCount() == 2)
                {
                    // A double click reuses the editItem path, opening the editor for the
                    // currently selected value.
                    actionPerformed(new ActionEvent(this, 0, "editItem"));
                }
            }
        });
    }

    @Override
    public void setData()
    {
        try
        {
            // Replaces the parameter list; on a service error a dialog is shown and the list keeps
            // its previous contents.
            paramList.setData(getContractObjectService().getListParameters().stream()
                    .map(param -> new BGUListItem(param))
                    .toList());
        }
        catch (BGException ex)
        {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    private void showValues()
    {
        // With no parameter selected, the value list is emptied. Otherwise the values are reloaded
        // and any open editor row is hidden, even when loading fails.
        paramList.optSelectedValue().ifPresentOrElse(item -> {
            try
            {
                valuesList.setData(getContractObjectService()
                        .getValuesForListParameter(item.getId()).stream()
                        .map(value -> new BGUListItem(value))
                        .toList());
            }
            catch(Exception ex)
            {
                ClientUtils.showErrorMessageDialog(ex);
            }

            editor.setVisible(false);
        }, () -> {
            valuesList.setData(Collections.emptyList());
        });
    }

    private void startValueEdit()
    {
        editor.setVisible(true);
    }

    private void stopValueEdit(boolean save)
    {
        if(save)
        {
            // -1 stands for no selected parameter and stops the save below.
            int paramId = paramList.optSelectedValue()
                    .map(item -> item.getId())
                    .orElse(-1);
            String title = valueTitle_TF.getText();

            if(paramId < 0)
            {
                ClientUtils.showErrorMessageDialog("Выберите параметр!");
                return;
            }

            if(Utils.isBlankString(title))
            {
                ClientUtils.showErrorMessageDialog("Введите значение!");
                return;
            }

            try
            {
                ListValue value = new ListValue();
                // id holds the value being edited as set in actionPerformed: "0" after newItem, or
                // the selected value's id after editItem.
                value.setId(Integer.parseInt(id));
                value.setParamId(paramId);
                value.setTitle(title);

                // The same service call handles creation and update; if it throws, the row stays
                // open with the entered title so the user can retry.
                getContractObjectService().updateListParameterValue(value);

                editor.setVisible(false);
                showValues();
            }
            catch(Exception ex)
            {
                ClientUtils.showErrorMessageDialog(ex);
            }
        }
        else
        {
            editor.setVisible(false);
        }
    }

    private void deleteValue()
    {
        int valueId = valuesList.optSelectedValue()
                .map(item -> item.getId())
                .orElse(-1);
        // A missing selection, or an id of 0 or less, is skipped without a message; deletion
        // happens only after the user confirms.
        if(valueId > 0 && ClientUtils.confirmDelete("значение"))
        {
            try
            {
                getContractObjectService().deleteListParameterValue(valueId);
                showValues();
            }
            catch(Exception ex)
            {
                ClientUtils.showErrorMessageDialog(ex);
            }
        }
    }

    @Override
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		if(command != null)
		{
			if(command.equals("newItem"))
            {
                // Id 0 marks the value as new for updateListParameterValue.
                id = "0";
                valueTitle_TF.setText("");
                startValueEdit();
            }

			// This check stands apart from the newItem branch. For editItem it opens the selected
			// value, and when nothing is selected it shows an error instead.
			if(command.equals("editItem"))
            {
                valuesList.optSelectedValue().ifPresentOrElse(item -> {
                    id = String.valueOf(item.getId());
                    valueTitle_TF.setText(item.getTitle());
                    startValueEdit();
                }, () -> {
                    ClientUtils.showErrorMessageDialog("Выберите значение!");
                });
            }
			else if(command.equals("deleteItem"))
				deleteValue();
		}
	}

    private ContractObjectService getContractObjectService()
    {
        // Fetched once from the context and reused by every later call.
        if(objectService == null)
        {
            objectService = getContext().getWebService(ContractObjectService.class, 0);
        }
        return objectService;
    }
}
