/*
 * Swing panel for a contract group operation that either sets one domain on a set of contracts or
 * clears their domain. setData fills the combo with leaf domains from the domain directory. jbInit
 * wires the two radio buttons so the combo is enabled only while setting. doItemOperation parses
 * the contract ids and makes one contractsDomainUpdate call with the chosen domain id, or with 0
 * when removing.
 */
package ru.seltevo.bgbilling.kernel.admin.groupaction.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.directories.domain.common.bean.Domain;

/**
 * Операция установки или удаления доменов
 */
public class AddDomain extends ContractGroupOperation.ContractGroupOperationItem {

    /**
     * The selected state of this button decides both whether the combo is enabled and which domain
     * id is sent. The delete button needs no field because the button group keeps the two
     * exclusive.
     */
    private JRadioButton set = null;
    private BGUComboBox<IdTitle> domains = new BGUComboBox<>();

    public AddDomain() {
        super(new GridBagLayout());
    }

    @Override
    protected void jbInit() throws Exception {
        set = new JRadioButton("Установить домен", true);
        set.addActionListener(actionEvent -> domains.setEnabled(set.isSelected()));

        JRadioButton del = new JRadioButton("Удалить домен", false);
        // Both buttons run the same listener, since selecting either one changes set.isSelected().
        del.addActionListener(actionEvent -> domains.setEnabled(set.isSelected()));

        ButtonGroup group = new ButtonGroup();
        group.add(set);
        group.add(del);

        int gridy = 0;
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(set, new GridBagConstraints(0, gridy++, 1, 1, 1., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        // The left inset of 25 indents the combo under the set button. The gridy++ calls put set,
        // combo and delete in rows 0, 1 and 2.
        panel.add(domains, new GridBagConstraints(0, gridy++, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,25, 0, 5), 0, 0));
        panel.add(del, new GridBagConstraints(0, gridy++, 1, 1, 0., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        add(panel, new GridBagConstraints(0, 0, 1, 1, 1., 1., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    @Override
    protected void setData() {
        try {
            List<Domain> list = getContext().getDirectory(Domain.class, 0).list();

            // A domain whose id appears as some record's parentId has children and is dropped, so
            // only leaves are offered. With A (id 1, parent 0), B (id 2, parent 1) and C (id 3,
            // parent 1), the parent set is {0, 1}, so A is removed and B and C stay.
            Set<Integer> parentIds = list.stream()
                    .map(domain -> domain.getParentId())
                    .collect(Collectors.toSet());

            // оставляю записи для которых parentId не встречается
            // как id записи из данного справочника
            domains.setData(
                    list.stream()
                            .filter( v -> !parentIds.contains(v.getId()))
                            .collect(Collectors.toList()));
        } catch (BGException e) {
            // A directory failure prints the stack trace and leaves the combo with its previous
            // data.
            e.printStackTrace();
        }
    }

    @Override
    protected boolean doItemOperation(String contractIds) {
        List<Integer> list = Utils.toIntegerList(contractIds);
        // Only setting needs a selection; deleting goes ahead with no domain chosen.
        if (set.isSelected() && domains.getSelectedItem() == null) {
            ClientUtils.showErrorMessageDialog("Выберите домен");
            return false;
        }
        // An empty contract id list makes no service call and still returns true.
        if (!list.isEmpty()) {
            try {
                // With set selected and a domain of id 7 the call gets 7; with delete selected it
                // gets 0. Any exception from the service is shown in a dialog.
                getContext().getPort(ContractService.class, 0)
                        .contractsDomainUpdate(list, set.isSelected() ? domains.getSelectedItem().getId() : 0);
            } catch (Exception e) {
                ClientUtils.showErrorMessageDialog(e);
            }
        }
        return true;
    }

    @Override
    protected String getOperationTitle() {
        return "Установка(удаление) домена";
    }
}
