/*
 * Mutable bean holding an alias name, its entry kind (KEY or CERTIFICATE) and an integer chain
 * size. The no-argument constructor leaves these as null, null and 0.
 */
package ru.seltevo.bgbilling.kernel.admin.certificate.common.bean;

public class AliasEntry
{
    private String alias;

    private EntryType entryType;

    private int chainSize;

    public AliasEntry()
    {
    }

    public AliasEntry(String alias, EntryType entryType, int chainSize)
    {
        this.alias = alias;
        this.entryType = entryType;
        this.chainSize = chainSize;
    }

    public String getAlias()
    {
        return alias;
    }

    public EntryType getEntryType()
    {
        return entryType;
    }

    public int getChainSize()
    {
        return chainSize;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    public void setEntryType(EntryType entryType)
    {
        this.entryType = entryType;
    }

    public void setChainSize(int chainSize)
    {
        this.chainSize = chainSize;
    }

    /**
     * Two entry kinds. Callers compare against these constants directly.
     */
    public enum EntryType
    {
        KEY,
        CERTIFICATE
    }
}
