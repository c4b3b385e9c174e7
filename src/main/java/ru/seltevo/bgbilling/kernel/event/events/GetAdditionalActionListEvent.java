/*
 * Local event on which listeners register additional contract actions. addAction records each
 * action both in an ordered list and in a set of ids, and actionAllowed answers from that set.
 * getActionListWithDescription returns a fresh list with descriptions folded into the titles and
 * leaves the stored list untouched.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import seltevo.billing.server.contract.bean.AdditionalContractAction;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.common.Utils;

/**
 * LocalEvent Дополнительные действия на договоре
 */
@XmlRootElement
public class GetAdditionalActionListEvent extends LocalEvent {
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(GetAdditionalActionListEvent.class);

    /**
     * Keeps insertion order and duplicates, so an id added twice appears twice here but once in
     * actionSet.
     */
    private List<AdditionalContractAction> actionList = new ArrayList<>();
    /**
     * Must stay in step with actionList; both addAction overloads update the two together.
     */
    private Set<Integer> actionSet = new HashSet<>();

    protected GetAdditionalActionListEvent() {
    }

    public GetAdditionalActionListEvent(int userId, int contractId) {
        super(0, contractId, userId);
    }

    /**
     * Returns the live list, so entries added to it directly do not reach actionSet or
     * actionAllowed.
     */
    public List<AdditionalContractAction> getActionList() {
        return actionList;
    }

    /**
     * Builds new AdditionalContractAction objects: title "Block" with description "temp" becomes
     * "Block [temp]", while an empty description leaves the title as is.
     */
    public List<AdditionalContractAction> getActionListWithDescription() {
        List<AdditionalContractAction> actionListWithDescription = new ArrayList<>();

        for(AdditionalContractAction action : actionList) {
            String newTitle = action.getTitle();
            String description = action.getDescription();

            if(!Utils.isEmptyString(description)){
                newTitle = newTitle + " [" + description + "]";
            }

            actionListWithDescription.add(new AdditionalContractAction(action.getId(), newTitle, description));
        }

        return actionListWithDescription;
    }

    public void addAction(int id, String title) {
        actionList.add(new AdditionalContractAction(id, title));
        actionSet.add(id);
    }

    public void addAction(int id, String title, String description) {
        actionList.add(new AdditionalContractAction(id, title, description));
        actionSet.add(id);
    }

    /**
     * True for any id added through addAction, whatever its title.
     */
    public boolean actionAllowed(int id) {
        return actionSet.contains(id);
    }
}
