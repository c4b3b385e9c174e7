/*
 * Supplies the inherited soft-reference cache with a plain ManagedBeanInfo built for each
 * requested bean class.
 */
package ru.seltevo.bgbilling.kernel.container.managed;

public class ManagedBeanInfoManager<B>
    extends AbstractManagedBeanInfoManager<ManagedBeanInfo<B>, B>
{
    @Override
    protected ManagedBeanInfo<B> newManagedBeanInfo( Class<? extends B> clazz )
    {
        return new ManagedBeanInfo<B>( clazz );
    }
}
