/*
 * Number resource use history: table header "number_resource_history", server action
 * "NumberResourceUseHistory".
 */
package seltevo.billing.module.admin.resource;

/**
 * История использования номеров
 */
public class NumberResourceUseHistory extends ResourceUseHistory
{
    @Override
    protected void init()
    {

        table.setHeader(rb_name, moduleDoc, "number_resource_history");
        this.actionName = "NumberResourceUseHistory";
    }
}
