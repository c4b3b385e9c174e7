/*
 * Collects what reload reads from the file: number, version, name, a validity flag, and per-module
 * dated entries.
 */
package seltevo.billing.server.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class FileUtilsLD 
{
    private String name;
    
    private String number;
    
    private String version;
    
    /**
     * Starts true and is always overwritten by reload, so the default is not what callers of
     * FileUtils see.
     */
    private boolean keysOK = true;

    /**
     * Module numbers seen so far, which reload uses to skip repeated module lines.
     */
    private final Set<String> modulesNumbers = new HashSet<>();

    /**
     * Map from module code to its entries, filled by reload and read by normalize1.
     */
    private final Map<String, FileUtilsCFL> modules = new HashMap<>();
    
    public String getName() { return name; }
    public void setName( String name ) { this.name = name; }

    public String getNumber() { return number; }
    public void setNumber( String number ) { this.number = number; }

    public String getVersion() { return version; }
    public void setVersion( String version ) { this.version = version; }

    public boolean isKeysOK() { return keysOK; }
    public void setKeysOK( boolean keysOK ) { this.keysOK = keysOK; }
    
    /**
     * Returns the live set, so additions through add are visible to any holder of it.
     */
    public Set<String> getModulesNumbers() { return modulesNumbers; }
    public void add( String mn ) { modulesNumbers.add( mn ); }

    public Map<String, FileUtilsCFL> getModules() { return modules; }
    public void put( String moduleCode, FileUtilsCFL listFL ) { modules.put( moduleCode, listFL ); }
    
}
