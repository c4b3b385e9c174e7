/*
 * Overrides EntityAttrDaoSupport so that the bean id name is "id".
 */
package ru.seltevo.oss.kernel.entity.server.bean;

public class TvDeviceEntityAttrDaoSupport
    extends EntityAttrDaoSupport
{
    @Override
    public String beanIdName()
    {
        return "id";
    }
}
