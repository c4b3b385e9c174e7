/*
 * Builds a panel for moving Phone accounting points to Voice accounts, where the user picks a
 * Phone module, a Voice module, a Voice account type and a start date, with a contract filter area
 * below and the result panel beside them. Module lists are loaded through Async.of when the
 * refresh action runs, and choosing a Voice module reloads the account types for that module.
 * Every list starts with an id-0 "not selected" item, and the account type lookup is skipped for
 * that item. The OK button runs the utility and the other button clears the form.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.client.utils;

import seltevo.billing.module.common.BGControlPanelDateNoB;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.loader.client.UtilPanel;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.bgbilling.modules.voice.common.service.VoiceAccountService;
import ru.seltevo.common.client.BGButtonPanelOkCancel;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.model.IdTitle;

/**
 * Перенос точек учета Phone в Voice.
 */
public class MovePhonePointToVoiceAccountPanel extends UtilPanel {
    public static final String TITLE = "Phone: Перенос аккаунтов в Voice",
            CARD_NAME = "movePhonePointToVoiceAccount";

    /**
     * Each of the three combo boxes has an id-0 "--- не выбран ---" item at the top, followed by
     * the loaded entries.
     */
    private BGUComboBox<IdTitle> phoneModules = new BGUComboBox<>();
    private BGUComboBox<IdTitle> voiceModules = new BGUComboBox<>();
    private BGUComboBox<IdTitle> voiceAccountSpecs = new BGUComboBox<>();

    private BGControlPanelDateNoB moveWithDate = new BGControlPanelDateNoB();
    private JTabbedPane tabbedPane = new JTabbedPane();



    @Override
    protected void jbInit() throws Exception {
        // экран
        setLayout( new GridBagLayout() );
        add(new PanelTitleLabel(TITLE),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5), 0, 0) );
        add(getColumnPanel(),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(15, 5, 2, 5), 0, 0));
        add(getButtonPanel(),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0) );
    }

    private JPanel getColumnPanel() {
        // Two equal-width columns: parameters on the left and the import result panel on the
        // right.
        JPanel columnPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        columnPanel.add(getParamPanel());
        columnPanel.add(getImportResultPanel());
        return columnPanel;
    }

    private JPanel getParamPanel() {
        JPanel result = new JPanel(new GridBagLayout());

        result.add(getModulePanel(),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5), 0, 0) );
        result.add(getContractFilterPanel(),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5), 0, 0) );

        return result;
    }

    private JPanel getModulePanel() {
        // A selection change also produces an item event for the previously selected entry;
        // reacting only to SELECTED loads the account types once per change.
        voiceModules.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                loadVoiceAccountSpecs();
            }
        });
        voiceAccountSpecs.addItemListener(e -> {
        });
        // Runs while the panel is built, before any Voice module is loaded, so the account type
        // list starts with only the placeholder.
        loadVoiceAccountSpecs();

        JPanel result = new JPanel(new GridBagLayout());
        // Four columns, with labels in row 0 and controls in row 1; only the account type column
        // has a horizontal weight, so it takes any extra width.
        result.add(new JLabel("Модуль Phone:"),
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 5), 0, 0) );
        result.add(new JLabel("Модуль Voice:"),
                new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 5), 0, 0) );
        result.add(new JLabel("Тип аккаунта Voice:"),
                new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 5), 0, 0) );
        result.add(new JLabel("Переносить с даты:"),
                new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 5), 0, 0) );
        result.add(phoneModules,
                new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 5, 5, 5), 0, 0) );
        result.add(voiceModules,
                new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 5, 5, 5), 0, 0) );
        result.add(voiceAccountSpecs,
                new GridBagConstraints(2, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 5, 5, 5), 0, 0) );
        // The date panel has no fill and no top inset, unlike the combo boxes beside it, so it
        // keeps its preferred size.
        result.add(moveWithDate,
                new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5), 0, 0) );
        return result;
    }

    private JPanel getContractFilterPanel() {
        JPanel result = new JPanel(new GridBagLayout());

        result.add(new JLabel("Фильтр договоров:"),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 5), 0, 0) );
        result.add(tabbedPane,
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 5), 0, 0) );

        return result;
    }


    /**
     * The action command "ok" runs doUtil; any other command from the OK/Cancel panel clears the
     * form instead.
     */
    @Override
    protected JPanel getButtonPanel() {
        BGButtonPanelOkCancel okCancelPanel = new BGButtonPanelOkCancel();
        okCancelPanel.addActionListener(actionEvent -> {
            if ( actionEvent.getActionCommand().equals( "ok" ) ) {
                doUtil();
            } else {
                doClearForm();
            }
        });
        JPanel buttonPanel = new JPanel( new GridBagLayout() );
        buttonPanel.add(okCancelPanel,
                new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0) );
        return buttonPanel;
    }

    /**
     * Загрузка списка типов аккаунтов Voice для выбранного модуля.
     */
    private void loadVoiceAccountSpecs()
    {
        // The placeholder is always added first; with no Voice module selected, or with the id-0
        // item selected, the service is not called and the list resets to just the placeholder.
        Async.of(() -> {
            List<IdTitle> items = new ArrayList<>();
            items.add( new IdTitle( 0, "--- не выбран ---" ) );

            IdTitle module = voiceModules.getSelectedItem();
            if (null != module && module.getId() > 0) {
                try {
                    // The account service is obtained for the selected module's id; on failure an
                    // error dialog is shown and the list is still set, holding only the
                    // placeholder.
                    items.addAll(getContext().getWebService(VoiceAccountService.class, module.getId()).voiceAccountSpecTitleList());
                } catch (Exception ex) {
                    ClientUtils.showErrorMessageDialog(ex);
                }
            }
            voiceAccountSpecs.setData( items );
        });
    }

    /**
     * Загружает список модулей.
     * @param modules список модулей, куда записать результат.
     * @param type тип модуля.
     */
    private void initModules( BGUComboBox<IdTitle> modules, String type )
    {
        // Fills the given combo box with the placeholder followed by the modules that
        // ModuleService returns for the type name, each converted to an IdTitle.
        Async.of( () ->
        {
            List<IdTitle> moduleItems = new ArrayList<>();
            moduleItems.add( new IdTitle( 0, "--- не выбран ---" ) );

            moduleItems.addAll( getContext().getWebService( ModuleService.class, 0 )
                    .moduleByNameList( type ).stream()
                    .map( IdTitle::toIdTitle ).toList() );
            modules.setData( moduleItems );
        } );
    }

    @Override
    protected void initActions() {
        // Refreshing reloads both module lists, "phone" for the source combo box and "voice" for
        // the target.
        new BGActionRefresh( e ->
        {
            initModules( phoneModules, "phone" );
            initModules( voiceModules, "voice" );
        } );
    }

}
