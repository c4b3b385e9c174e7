package ru.seltevo.common.model;

/**
 * Интерфейс для сущностей, у которых есть id
 */
public interface Idable
{
    /**
     * Read-only id access. Id implements it.
     */
    public int getId();
}
