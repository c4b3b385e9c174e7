/*
 * Category bean for IP address resources, adding nothing to its generic base.
 */
package seltevo.billing.server.admin.resource.bean;

public class IPResourceCategory
    extends ResourceCategory<IPResourceCategory>
{
}
