/*
 * Reserve type directory entry: an id and title from IdTitle plus a used flag, tagged with
 * @DirectoryItem to link it to ReserveTypeModifiedEvent and ReserveService.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.bgbilling.kernel.contract.balance.common.event.ReserveTypeModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ReserveService;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.IdTitle;

@DirectoryItem( eventClass = ReserveTypeModifiedEvent.class, serviceClass = ReserveService.class )
public class ReserveType extends IdTitle {

    /**
     * False unless set through the three-argument constructor or setUsed; isUsed exposes it to
     * JAXB as an attribute.
     */
    private boolean used;

    public ReserveType() {
        super();
    }

    public ReserveType( int id, String title, boolean used ) {
        super( id, title );
        this.used = used;
    }

    @XmlAttribute
    public boolean isUsed() {
        return used;
    }

    public void setUsed( boolean used ) {
        this.used = used;
    }
}
