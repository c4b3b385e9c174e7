/*
 * Builds a panel for linking tariff plans to contracts from tab-separated lines of contract
 * number, tariff title and start date, pasted or loaded from a file into the shared data
 * reference. A scan collects the distinct tariff titles from that text, loads the billing's tariff
 * plan list and maps each title to a plan id by exact title match. The user can change each
 * mapping in a dialog opened by double-clicking a table row. doUtil then sends the raw text, the
 * mapping and the delete-before-import flag to the server loader and shows its text result. The
 * tariff plan list is filled only by a scan, so until then the table and the editor can offer only
 * the "not selected" placeholder.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.client.utils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.loader.client.UtilPanel;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;

/**
 * Привязка тарифных планов к договорам по номеру с указанием даты начала действия.
 */
public class LinkContractToTariff extends UtilPanel {
    public static final String TITLE = "Привязка тарифов к договорам",
            CARD_NAME = "linkContractToTariff";

    /**
     * Holds one TariffMapData per distinct import title from the last scan, and doUtil reads its
     * rows as the mapping sent to the server.
     */
    private TariffMapTableModel tariffMapTableModel = new TariffMapTableModel();
    private JCheckBox cleanContractTariff = new JCheckBox("удалять привязанные тарифы с договора перед импортом");

    /**
     * Raw import text shared with the data and file panels; tariffScan and doUtil read it only
     * through get(), and a null value means nothing has been entered yet.
     */
    private AtomicReference<String> data = new AtomicReference<>();
    /**
     * Billing tariff plans as id/title pairs, replaced on each successful scan; both the table's
     * "to" column and the editor's choice list read from it.
     */
    private List<IdTitle> tariffPlanTitles = new ArrayList<>();

    @Override
    protected void jbInit() throws Exception {
        // экран
        setLayout( new GridBagLayout() );
        add(new PanelTitleLabel(TITLE),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 15, 2, 5), 0, 0) );
        add(getColumnPanel(),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(15, 5, 2, 5), 0, 0));
        add(getButtonPanel(),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0) );
    }

    /**
     * Возвращает панель с колонками настроек плагина.
     *
     * @return панель с колонками настроек утилиты.
     */
    private JPanel getColumnPanel() {
        // One row with two equal-width columns and a 10-pixel gap between them: the input column
        // on the left and the mapping column on the right.
        JPanel columnPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        columnPanel.add(getSourcePanel());
        columnPanel.add(getColumn2Panel());

        return columnPanel;
    }

    /**
     * Возвращает панель с описанием и местом для ввода данных.
     *
     * @return панель с описанием и местом для ввода данных.
     */
    private JPanel getSourcePanel() {
        JPanel result = new JPanel(new GridBagLayout());
        JTextArea infoText = new JTextArea(4, 30);
        // Hint showing the expected input: three fields per line separated by a tab character,
        // which is exactly how tariffScan splits each line.
        infoText.setText("НОМЕР_ДОГОВОРА<TAB>НАЗВАНИЕ_ТАРИФА<TAB>НАЧАЛО_ПЕРИОДА_ТАРИФА_YYYY-MM-DD\n" +
                "например\nB0885-21  Тариф1  2022-01-01");

        result.add(getInfoPanel(infoText),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 2, 5, 5, 5), 0, 0));
        result.add(getDataPanel(data),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5), 0, 0));
        result.add(getFilePanel(data),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 5, 5), 0, 0));

        return result;
    }

    /**
     * Возвращает вторую колонку настроек плагина.
     *
     * @return вторая колонка настроек плагина
     */
    private JPanel getColumn2Panel() {
        JPanel result = new JPanel(new GridBagLayout());

        BGButton bgButton = new BGButton("Сканировать данные для импорта");
        bgButton.addActionListener(e ->
        {
            tariffScan();
        });
        BGUTable table = new BGUTable(tariffMapTableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A double left click opens the editor on the selected row object itself, so applied
        // changes modify the model's element in place rather than a copy.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                if (SwingUtilities.isLeftMouseButton(event)) {
                    if (event.getClickCount() == 2) {
                        new TariffMapEditor("Редактор маппинга", tariffMapTableModel.getSelectedRow()).open();
                    }
                }
            }
        });

        result.add(new JLabel("Маппинг тарифов (тариф в импорте -> тариф в биллинге)"),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 0, 5), 0, 0));
        result.add(bgButton,
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 3, 5, 0, 5), 0, 0));
        result.add(BGSwingUtilites.wrapScrollPane(table, 200, 300),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 3, 5, 5, 5), 0, 0));
        result.add(cleanContractTariff,
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5), 0, 0));
        result.add(getImportResultPanel(),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 5, 0), 0, 0));

        return result;
    }

    /**
     * Splits the data on "\n" and each line on "\t", and keeps the second field of three-field
     * lines in a set, so a repeated title yields one row; for example
     * "B0885-21\tТариф1\t2022-01-01" and "B0886-21\tТариф1\t2022-02-01" give one row "Тариф1". Row
     * order follows HashSet iteration, not input order, and when the data is null the table is
     * cleared.
     */
    private void tariffScan() {
        List<TariffMapData> tariffMapDatas = new ArrayList<>();
        if (data.get() != null)
        {
            String[] lines = data.get().split("\n");

            Set<String> tariffSet = new HashSet<>();
            for (String line : lines) {
                String[] a = line.split("\t");
                // Lines with any other field count, such as blank lines, are skipped by the scan
                // only; doUtil still sends the whole text to the server.
                if (a.length == 3) {
                    tariffSet.add(a[1]);
                }
            }

            try {
                // The plan list is fetched on every scan; if the call fails, an error dialog is
                // shown and the list from the previous scan (or the initial empty list) is used
                // for matching.
                tariffPlanTitles = getContext().getWebService( TariffService.class, 0 ).tariffPlanTitles();
            } catch(Exception ex) {
                ClientUtils.showErrorMessageDialog(ex);
            }

            tariffSet.forEach(a -> {
                // Uses the id of the first plan whose title equals the import title exactly, so
                // differences in case or surrounding spaces leave the row at 0, which is the same
                // id as the editor's "not selected" item.
                int to = tariffPlanTitles.stream()
                        .filter(t -> t.getTitle().equals(a))
                        .findFirst()
                        .map(t -> t.getId()).orElse(0);
                tariffMapDatas.add(new TariffMapData().setFrom(a).setTo(to));
            });
        }
        tariffMapTableModel.setData(tariffMapDatas);
    }

    @Override
    protected void initActions() {
        new BGActionRefresh( e ->
        {
        } );
    }

    /**
     * Запускает на сервере утилиту привязки тарифов, передает ей настройки и данные для обработки.
     * По окончанию операции записывает информацию о результатах обработки данных в панель результатов.
     */
    @Override
    protected void doUtil() {
        // Builds {"deleteContractTariff": flag, "tariffMap": [{"from": import title, "to": plan
        // id}, ...]}; rows still at id 0 are included.
        JSONObject config = new JSONObject();
        config.put("deleteContractTariff", cleanContractTariff.isSelected());
        JSONArray tariffMap = new JSONArray();
        for (TariffMapData tariffMapData : tariffMapTableModel.getRows()) {
            tariffMap.put(new JSONObject().put("from", tariffMapData.from).put("to", tariffMapData.getTo()));
        }
        config.put("tariffMap", tariffMap);
        try {
            // The server utility is named by its class name, and the data text is passed unchanged
            // alongside the config JSON.
            String result = getLoaderService().doUtil("ru.seltevo.bgbilling.kernel.contract.loader.server.utils.LoaderLinkContractToTariff",  data.get(), config.toString());
            // A null or empty result leaves the result panel's previous text in place.
            if(null != result && !result.isEmpty()) {
                importResult.setText(result);
            }
        } catch (Exception e) {
            ClientUtils.showErrorMessageDialog(e);
        }
    }

    /**
     * TableModel с маппингом тарифов.
     */
    class TariffMapTableModel extends BGTableModel<TariffMapData>
    {
        public TariffMapTableModel()
        {
            super( TariffMapTableModel.class.getName() );
        }

        @Override
        protected void initColumns()
        {
            addColumn("Тариф (импорт)", 300, 400, -1, "from", true,
                    HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Тариф (BGBilling)", 300, 400, -1, "to", true,
                    HorizontalAlignmentTableCellRenderer.LEFT());
        }

        @Override
        public Object getValue(TariffMapData val, int column) throws BGException {
            String identifier = getIdentifier(column);

            if ("to".equals(identifier))
            {
                return tariffPlanTitles.stream().filter(a -> a.getId() == val.getTo())
                        .findFirst()
                        .map(a -> a.getTitle())
                        .orElse("=== не выбран ===");
            }
            return super.getValue( val, column );
        }
    }

    /**
     * Редактор tariffMap.
     */
    class TariffMapEditor extends BGEditorDialog<TariffMapData> {

        /**
         * Shows the import title, which the dialog does not let the user change.
         */
        private JTextField from = new JTextField(30);
        private BGUList<IdTitle> to = new BGUList<>();

        public TariffMapEditor( String title, TariffMapData data )
        {
            super( title, data );
        }

        @Override
        public void doDialogPanel()
        {
            // The background is saved before setEditable(false) and set again after it, so the
            // read-only field keeps the colour it had when editable.
            Color bgColor = from.getBackground();
            from.setHorizontalAlignment(SwingConstants.CENTER);
            from.setEditable(false);
            from.setBackground(bgColor);

            addFieldV("Тариф (импорт)", from);
            addFieldV("Тариф (биллинг)", BGSwingUtilites.wrapScrollPane(to, 500, 300));

            from.setText(data.getFrom());

            // The id-0 placeholder comes first so rows with no match get a selectable "not
            // selected" entry; the remaining entries come from the last scan.
            List<IdTitle> list = new ArrayList<>();
            list.add(new IdTitle(0, "=== не выбран ==="));
            list.addAll(tariffPlanTitles);
            to.setData(list);
            to.setSelectedId(data.to, true);
        }

        @Override
        public boolean doApply()
            throws Exception
        {
            // No selection maps to 0, like the placeholder; the id is written into the row, and
            // fireTableDataChanged makes the table render the new title.
            data.setTo(to.optSelectedValue().map(a -> a.getId()).orElse(0));
            tariffMapTableModel.fireTableDataChanged();
            return true;
        }
    }

    /**
     * One mapping row: an import tariff title and the chosen billing plan id, where 0 means no
     * plan; setters return this so tariffScan can chain them.
     */
    public class TariffMapData
    {
        private String from;
        private int to;

        public String getFrom() {
            return from;
        }

        public int getTo() {
            return to;
        }

        public TariffMapData setFrom(String from) {
            this.from = from;
            return this;
        }

        public TariffMapData setTo(int to) {
            this.to = to;
            return this;
        }
    }
}
