/*
 * Parses the node's raw data into a VoiceTariffConfig once at init, then publishes it as a
 * response on every request, whatever the action, without reaching any children.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import ru.seltevo.bgbilling.kernel.tariff.server.bean.VoiceTariffConfig;

public class VoiceTariffConfigTreeNode
    extends DefaultTariffTreeNode
{
    private VoiceTariffConfig config;

    @Override
    public void init( String data, int deep, int nodeId )
    {
        super.init( data, deep, nodeId );
        config = new VoiceTariffConfig(data);
    }

    @Override
    public void processRequest( TariffRequest request )
    {
        request.setResponseParam(getResponseParamName(), config);
    }

    /**
     * Subclasses can override this to publish under another key.
     */
    protected String getResponseParamName()
    {
        return "config";
    }
}
