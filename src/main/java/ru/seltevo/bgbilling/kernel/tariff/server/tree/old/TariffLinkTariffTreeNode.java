/*
 * Parses its data through the base class and ignores every request, so its children are never
 * reached from here.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

public class TariffLinkTariffTreeNode extends DefaultTariffTreeNode
{
    @Override
    public void init( String data, int deep, int nodeId )
    {
        super.init( data, deep, nodeId );
    }
    
    @Override
    public void processRequest( TariffRequest request )
    {
    }
}
