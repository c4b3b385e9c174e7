/*
 * Holds the dated entries for one module code. It answers whether any entry is still valid now,
 * and sums the counts of those that are. Each method takes the current time when it is called.
 */
package seltevo.billing.server.util;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public final class FileUtilsCFL
{
    private List<FileUtilsFL> list = new ArrayList<>();

    public void add( FileUtilsFL fl ) 
    { 
    	list.add( fl ); 
    }

    public List<FileUtilsFL> getList()
    {
        return list;
    }

    public boolean hasValid()
    {
       boolean hasValid = false;
       GregorianCalendar current = new GregorianCalendar();
       // Stops at the first entry valid now; an empty list gives false.
       for( FileUtilsFL fl : list )
       {
    	   if (fl.isValid(current))
    	   {
    		   hasValid = true;
    		   break;    		   
    	   }
       }
       return hasValid;
    }
    
    /**
     * Adds col only from entries valid now. For entries (100, a future date) and (50, a past date)
     * it returns 100.
     */
    public int getCompetentContractCount()
    {
    	int count = 0;
    	GregorianCalendar current = new GregorianCalendar();
    	for( FileUtilsFL fl : list )
    	{
    		if (fl.isValid( current ))
    			count += fl.getCol();
    	}
    	return count;
    	
    }
    
    
    @Override
    public String toString() { return list.get(0).toString(); }
}
