/*
 * Two scopes for events, LOCAL and PUBLIC, with no further data.
 */
package ru.seltevo.bgbilling.kernel.event;

enum EventTypes
{
    LOCAL,
    PUBLIC
}
