package ru.seltevo.bgbilling.kernel.container.ws.server;

import java.util.Objects;

/**
 * Address of a web service: module (package of the service), module id (0 for the kernel) and service name.
 */
public class ModuleKey
{
    public final String module;
    public final int moduleId;
    public final String service;

    public ModuleKey(String module, int moduleId, String service)
    {
        this.module = module;
        this.moduleId = moduleId;
        this.service = service;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two keys are equal only when all three parts match. Module and service may be null, and
        // two nulls count as equal.
        return obj instanceof ModuleKey other && moduleId == other.moduleId && Objects.equals(module, other.module)
            && Objects.equals(service, other.service);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same three fields that equals compares, so equal keys always land in the same
        // hash bucket.
        return Objects.hash(module, moduleId, service);
    }

    @Override
    public String toString()
    {
        // For example, module "m", id 3 and service "s" give "m/3/s".
        return module + "/" + moduleId + "/" + service;
    }
}
