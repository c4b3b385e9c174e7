/*
 * Runs a handler class named by the node's "class" parameter and turns its boolean answer into 1
 * or 0; without that parameter the node returns 0.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.DynamicNodeHandler;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;

public class DynamicCodeTariffTreeNode extends DefaultTariffTreeNode
{
    // Имя класса обработчика задаётся параметром узла "class".
    private String className;
    
    private DynamicNodeHandler script = null;

    public DynamicCodeTariffTreeNode( int id, ParameterMap parameterMap )
    {
        super( id, parameterMap );
        className = parameterMap.get( "class", null );
    }

    @Override
    protected int executeImpl( Long treeNodeId, AbstractTariffRequest tariffRequest, TariffContext tariffContext )
    {
        if( className == null ) return 0; // обработчик не задан

        try
        {
            // The handler is created through DynamicClassManager on first execution and reused
            // afterwards. If creation throws, script stays null and the next call tries again, and
            // any exception yields 0.
            if( script == null )
                script = DynamicClassManager.getInstance().newInstance( DynamicNodeHandler.class, className );
            
            boolean code = script.execute( Setup.getSetup(), tariffRequest, tariffContext );
            
            return code ? 1 : 0;
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
            return 0;
        }
    }
}
