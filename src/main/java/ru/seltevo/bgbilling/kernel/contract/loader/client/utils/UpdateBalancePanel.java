/*
 * Builds a Swing form that imports contract balances and sends them to a server-side util together
 * with a JSON config. The source comes from the selected tab: tab 0 is a contract parameter and
 * tab 1 is a CSV file whose whole text a change listener stores in data. The other inputs are a
 * date, of which only the month and year matter, payment and charge types, and a free comment.
 * doUtil validates these inputs in order, stopping at the first missing one, and then sends data
 * and the config. The refresh action reloads both type lists from the payment and charge services
 * and then clears the selections.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.client.utils;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.BGControlPanelDateNoB;
import seltevo.billing.module.common.BGSelectFilePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ChargeService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentService;
import ru.seltevo.bgbilling.kernel.contract.loader.client.UtilPanel;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class UpdateBalancePanel
    extends UtilPanel
{
    public static final String TITLE = "Импорт баланса";
    public static final String CARD_NAME = "updateBalance";

    private BGTextField comment = null;
    private BGControlPanelDateNoB controlPanelDate = null;
    private BGComboBox<IdTitle> chargeTypeComboBox = null;
    private BGComboBox<IdTitle> paymentTypeComboBox = null;
    private PanelContractParameter contractParameter = null;
    /**
     * Created at field initialisation so that doUtil can read the selected index. The tab order
     * set in getSourceTabPanel fixes index 0 as the parameter tab and index 1 as the file tab.
     */
    private JTabbedPane tabbedPane = new JTabbedPane();
    /**
     * Full text of the last file read successfully. Only the fileSelected listener sets it, and it
     * keeps its value when the user switches tabs or clears the form.
     */
    private String data = null;

    @Override
    protected void jbInit()
        throws Exception
    {

        // The fields are created before the layout is built because the panel helpers add these
        // same instances, which doUtil and doClearForm later read.
        comment = new BGTextField(80);
        chargeTypeComboBox = new BGComboBox<>();
        paymentTypeComboBox = new BGComboBox<>();
        controlPanelDate = new BGControlPanelDateNoB();

        setLayout( new GridBagLayout() );

        add(new PanelTitleLabel(TITLE), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 0, 0));

        add(getSourceTabPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 0, 0));

        add(getDatePanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 0, 0));

        add(getComboBoxPanel("Тип Прихода: ", paymentTypeComboBox), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 0, 0));

        add(getComboBoxPanel("Тип Расхода: ", chargeTypeComboBox), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 0, 0));

        add(getCommentPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 0, 0));

        // The glue has weighty 1, so it absorbs spare height and pushes the button panel to the
        // bottom.
        add(Box.createGlue(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 0, 0));

        add(getButtonPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    }

    private JTabbedPane getSourceTabPanel()
    {
        // The parameter list offers only attributes of the TEXT type code.
        contractParameter = getContractParameterPanel(null, new int[] { EntitySpecAttrType.TEXT.getCode() });

        BGSelectFilePanel selectFilePanel = new BGSelectFilePanel();
        selectFilePanel.setDialogTitle("Выберите файл с данными для импорта");
        selectFilePanel.setShowPath(true);
        // Copies the default background of a plain text field so the path display looks like an
        // input field.
        selectFilePanel.setFileFieldBackground(new JTextField().getBackground());
        selectFilePanel.setFileFilter("csv", "Text CSV");

        selectFilePanel.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent propertyChangeEvent)
            {
                // Other property changes from the file panel are ignored.
                if( "fileSelected".equals(propertyChangeEvent.getPropertyName()) )
                {
                    File selectedFile = selectFilePanel.getSelectedFile();
                    if( selectedFile != null )
                    {
                        Path path = selectedFile.toPath();
                        // Skips paths that are missing or are not regular files (for example
                        // directories), which leaves data unchanged.
                        if( Files.exists(path) && Files.isRegularFile(path) )
                        {
                            try
                            {
                                // Files.readString reads the whole file as UTF-8. If reading
                                // fails, the exception is shown and data keeps its previous
                                // content.
                                data = Files.readString(path);
                            }
                            catch(Exception e)
                            {
                                ClientUtils.showErrorMessageDialog(e);
                            }
                        }
                    }
                }
            }
        });

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new BGTitleBorder("Файл с данными"));

        panel.add(selectFilePanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        // The hint shows a contract number, a tab and an amount, and the amount may be negative,
        // as in -123.45.
        panel.add(new JLabel("Формат записей: НОМЕР_ДОГОВОРА<TAB>СУММА, например B0885-21  -123.45"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        // Adding the parameter tab first makes it index 0, which doUtil tests for.
        tabbedPane.add(contractParameter, "Из параметра договора");
        tabbedPane.add(panel, "Из файла");

        return tabbedPane;
    }

    private JPanel getDatePanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel("Укажите дату (будет использован месяц и год), баланс на 1 число месяца"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 0, 0));
        panel.add(controlPanelDate, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 2, 5), 0, 0));
        return panel;
    }

    private JPanel getCommentPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());

        panel.add(new JLabel("Комментарий платежа(расхода):"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 0, 0));
        panel.add(comment, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 2, 5), 0, 0));

        return panel;
    }

    private JPanel getComboBoxPanel(String title, BGComboBox<IdTitle> comboBox)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel(title), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 0, 0));
        panel.add(comboBox, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 2, 5), 0, 0));
        return panel;
    }

    @Override
    protected void doUtil()
    {
        JSONObject config = new JSONObject();
        // Tab 0 adds parameterId to the config. On the file tab, the file must already have been
        // read into data.
        if( tabbedPane.getSelectedIndex() == 0 )
        {
            IdTitle parameterId = contractParameter.getList().getSelectedValue();
            if( parameterId == null )
            {
                ClientUtils.showErrorMessageDialog("Выберите параметр");
                return;
            }
            config.put("parameterId", parameterId.getId());
        }
        else
        {
            // Rejects the case where no file has been read, and also a file that holds only
            // whitespace.
            if( Utils.isBlankString(data) )
            {
                ClientUtils.showErrorMessageDialog("Укажите файл с данными");
                return;
            }
        }
        // The date, payment type and charge type are checked in this order, and only the first
        // missing one is reported.
        String date = controlPanelDate.getDateString();
        if( Utils.isBlankString(date) )
        {
            ClientUtils.showErrorMessageDialog("Укажите дату");
            return;
        }
        // The date is sent as the string from the date panel. The month-and-year rule shown in the
        // form label is not applied here.
        config.put("date", date);

        IdTitle paymentTypeId = paymentTypeComboBox.getSelectedItem();
        if( paymentTypeId == null )
        {
            ClientUtils.showErrorMessageDialog("Укажите Тип прихода");
            return;
        }
        config.put("paymentTypeId", paymentTypeId.getId());

        // A charge type index of -1, as set by doClearForm, returns null here and blocks the
        // import until a type is chosen.
        IdTitle chargeTypeId = chargeTypeComboBox.getSelectedItem();
        if( chargeTypeId == null )
        {
            ClientUtils.showErrorMessageDialog("Укажите Тип расхода");
            return;
        }
        config.put("chargeTypeId", chargeTypeId.getId());
        // The comment is optional and may be empty. A full config looks like
        // {"parameterId":…,"date":…,"paymentTypeId":…,"chargeTypeId":…,"comment":…}.
        config.put("comment", comment.getText());

        try
        {
            // data is sent for either tab, so on tab 0 it is null or holds text from an earlier
            // file. The returned text is not used, and no success message is shown.
            getLoaderService().doUtil("ru.seltevo.bgbilling.kernel.contract.loader.server.utils.LoaderBalanceUpdateUtil", data,
                    config.toString());
        }
        catch(Exception e)
        {
            ClientUtils.showErrorMessageDialog(e);
        }
    }

    @Override
    protected void doClearForm()
    {
        // Resets only the selections and the date; the comment text and any loaded file data stay
        // as they are.
        contractParameter.getList().clearSelection();
        controlPanelDate.setLocalDate(null);
        chargeTypeComboBox.setSelectedIndex(-1);
        paymentTypeComboBox.setSelectedIndex(-1);
    }

    @Override
    protected void initActions()
    {
        new BGActionRefresh(e ->
        {
            // Emptying the combo first stops a repeated refresh from appending duplicate entries.
            paymentTypeComboBox.removeAllItems();
            // Each service result is mapped to an IdTitle holding only its id and title, which is
            // all doUtil reads.
            getContext().getPort(PaymentService.class).paymentTypeList(null, 0)
                    .forEach(i -> paymentTypeComboBox.addItem(new IdTitle(i.getId(), i.getTitle())));

            chargeTypeComboBox.removeAllItems();
            getContext().getPort(ChargeService.class).chargeTypeList(null, 0, false)
                    .forEach(i -> chargeTypeComboBox.addItem(new IdTitle(i.getId(), i.getTitle())));

            // Clearing after the reload leaves both new lists with no selection, so the user must
            // choose the types explicitly.
            doClearForm();
        }
        );
    }
}
