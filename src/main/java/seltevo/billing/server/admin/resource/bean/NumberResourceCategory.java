/*
 * Category bean for phone number resources, adding nothing to its generic base.
 */
package seltevo.billing.server.admin.resource.bean;

public class NumberResourceCategory
    extends ResourceCategory<NumberResourceCategory>
{
    public NumberResourceCategory()
    {
    }
}
