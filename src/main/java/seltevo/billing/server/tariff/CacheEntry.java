package seltevo.billing.server.tariff;

/**
 * One cached tariff tree with its creation and last-access times, used to decide eviction.
 */
class CacheEntry
{
    private TariffModuleTree _tree;
    private long createTime;
    private long lastUse;
    
    //не использовать запись дольше этого
    private static final long MAX_NO_USE_TIME = 1000*60*20;
    //время обновления записи в любом случае
    private static final long MAX_LIVE_TIME = 1000*60*60*100;
    
    public CacheEntry(TariffModuleTree tree)
    {
        _tree = tree;
        createTime = System.currentTimeMillis();
        lastUse = System.currentTimeMillis();
    }
    
    public boolean isCoincide(int treeId,int mid)
    {
        return(treeId==_tree.getTreeId()&&mid==_tree.getMid());
    }
    
    /**
     * Each read refreshes the last-use time, so only idle entries age out by the short limit.
     */
    public TariffModuleTree getTariffModuleTree()
    {
        lastUse = System.currentTimeMillis();
        return _tree;
    }
    
    /**
     * @return true - запись давно не использовалась или слишком долго хранится
     */
    public boolean isOld()
    {
        long now = System.currentTimeMillis();
        return(now-lastUse>MAX_NO_USE_TIME||now-createTime>MAX_LIVE_TIME);
    }
}
