/*
 * Pairs a table name with the name of its key column, both in public mutable fields.
 */
package seltevo.billing.server.contract;

class ContractTable
{
    public String keyColumn;
    public String name;
    
    public ContractTable( String name, String keyColumn )
    {
        this.name = name;
        this.keyColumn = keyColumn;
    }
}
