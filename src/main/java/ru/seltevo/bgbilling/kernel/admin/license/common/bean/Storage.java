/*
 * Names the three places a license can be kept, each paired with a Russian display title that
 * getTitile returns.
 */
package ru.seltevo.bgbilling.kernel.admin.license.common.bean;

public enum Storage
{
    FILE( "файл" ),
    DATABASE( "база" ),
    SERVER( "сервер" );
    
    private String title = null;
    
    Storage( String title )
    {
        this.title = title;
    }
    
    public String getTitile()
    {
        return title;
    }
    
    /**
     * Because toString is not overridden here, this returns the constant's name, for example
     * SERVER.
     */
    public String getId()
    {
        return toString();
    }
}
