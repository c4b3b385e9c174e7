/*
 * A Resource that also records the id of the IP resource it belongs to, as IpResourceNet does.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

/**
 * Экземпляр IP ресурса.
 */
public interface IpResourceInstance extends Resource {
    int getIpResourceId();

    void setIpResourceId(int ipResourceId);

    @Override
    String toString();
}
