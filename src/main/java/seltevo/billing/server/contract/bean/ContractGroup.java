package seltevo.billing.server.contract.bean;

/**
 * The old name of a contract group, kept for the old actions; groups sort by title.
 */
public class ContractGroup
    extends ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup
    implements Comparable<ContractGroup>
{
    @Override
    public int compareTo( ContractGroup o )
    {
        // Plain String order, so case-sensitive; a null title throws.
        return getTitle().compareTo( o.getTitle() );
    }
}
