/*
 * Local event that lets handlers append cards to a contract's card list. The caller seeds that
 * list and reads it back through getCardList.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCard;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class GetContractCardsListEvent
    extends LocalEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(GetContractCardsListEvent.class);

    private List<ContractCard> cardList;

    protected GetContractCardsListEvent()
    {

    }

    public GetContractCardsListEvent(int userId, int cid, List<ContractCard> startList)
    {
        super(0, cid, userId);
        // The list is stored as given, not copied, so added cards also appear in the caller's
        // list. It must be non-null and modifiable, or addCard throws.
        cardList = startList;
    }

    public List<ContractCard> getCardList()
    {
        return cardList;
    }

    public void addCard(String id, String title)
    {
        // Adds a new card on every call, even when a card with the same id is already present.
        ContractCard card = new ContractCard();
        card.setId(id);
        card.setTitle(title);
        cardList.add(card);
    }
}
