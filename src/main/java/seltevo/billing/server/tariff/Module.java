/*
 * Module descriptor for the tariff code; it reports no server packages and returns null instead.
 */
package seltevo.billing.server.tariff;

import seltevo.billing.server.ModuleBase;

public class Module extends ModuleBase
{
    @Override
    public String[] getServerPackages()
    {
        return null;
    }
}
