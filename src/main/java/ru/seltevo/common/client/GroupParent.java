/*
 * Marker interface declaring no methods; it only tags implementing types.
 */
package ru.seltevo.common.client;

public interface GroupParent
{

}
