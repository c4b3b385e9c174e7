/*
 * Defines the contract for one kind of injectable resource: borrow produces the value for an
 * annotated field, commit finishes its work, and recycle releases it when the owning
 * ResourceManager closes.
 */
package ru.seltevo.bgbilling.kernel.container.resource;

import jakarta.annotation.Resource;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ContainerContext;

public interface ResourceAdapter<R> {

    R borrow(ContainerContext ctx, int moduleId, Resource resource, Class<?> clazz, Class<?> resourceClazz, Class<?> fieldClass, Object bean) throws BGException;
    void commit(R resource);
    void recycle(R resource);

}
