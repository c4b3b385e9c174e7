/*
 * Marker type; the REST handler selects implementations of it from dynamic code.
 */
package ru.seltevo.bgbilling.server.api.rest;

public interface CustomApi
{
}
