/*
 * Hands a DOM element to listeners during a contract serialization; besides that element, the
 * event stores only the contract id and user id.
 */
package ru.seltevo.bgbilling.kernel.event.events.system;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;

public class ContractSerializeEvent
    extends LocalEvent
{
    private Element tables;

    public ContractSerializeEvent(int unid, int cid, Element tables)
    {
        super(0, cid, unid);
        this.tables = tables;
    }

    public Element getTables()
    {
        return tables;
    }
}
