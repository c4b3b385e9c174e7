/*
 * Shows contract labels as a checkable tree in a scroll pane and maps a contract pattern's labels
 * to and from its selection. setData fills the tree from the label service, setPatternData checks
 * the pattern's labels, resetData clears the checks, and setRequestData writes the checked ids
 * into the request.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JScrollPane;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPattern;
import ru.seltevo.bgbilling.kernel.contract.label.client.ContractLabelTree;
import ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService;

public class PatternLabelAndGroupTabPanel extends PatternBaseTabPanel {
    private ContractLabelTree contractLabelTree;

    public PatternLabelAndGroupTabPanel(Document moduleDoc) {
        contractLabelTree = new ContractLabelTree();
        setLayout(new GridBagLayout());
        add(new JScrollPane(contractLabelTree)    , new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
    }

    @Override
    public void setData(Document doc) {
        try {
            contractLabelTree.setData(getContext().getPort(ContractLabelService.class).getContractLabelTreeItemList(-1,false));
        } catch (BGException ex) {
            // On a service error the stack trace is printed and the tree keeps whatever it held
            // before.
            ex.printStackTrace();
        }
    }

    @Override
    public void setPatternData(ContractPattern contractPattern) {
        // Example: groups = 5 has bits 0 and 2 set, giving label ids 2 and 4.
        long groups = contractPattern.getGroups();
        Set<Integer> selectedLabelsInPattern=new HashSet<>();
        // each set bit of the legacy group mask maps to label id (bit index + 2)
        for (int i=0;i<64;i++){
            if ((groups&(1L<<i))!=0){
                selectedLabelsInPattern.add(i+2);
            }
        }
        // The set merges mask-derived ids with the explicit label list, so an id found in both is
        // selected once.
        selectedLabelsInPattern.addAll(contractPattern.getContractLabels());
        contractLabelTree.setSelectedIds(selectedLabelsInPattern);
    }

    @Override
    public void resetData() {
        contractLabelTree.setSelectedIds(new ArrayList());
    }

    @Override
    public boolean setRequestData(Request request) {
        List<Integer> selectedIds = contractLabelTree.getSelectedIds();
        // When any checked id exceeds 100, id 100 is appended too, even if it is already checked.
        if(selectedIds.stream().anyMatch(el -> el >100)){
            selectedIds.add(100);
        }
        // A comma follows every id, so [3, 101, 100] becomes "3,101,100,", and an empty selection
        // gives an empty string.
        String ids = selectedIds.stream()
                .collect(
                        StringBuilder::new,
                        (accumulator, element) -> accumulator.append(element).append(","),
                        StringBuilder::append
                ).toString();
        request.setAttribute("contractLabels", ids);
        // Always reports success, whatever is selected.
        return true;
    }
}
