/*
 * Contract for an object that returns a list of updater task classes.
 */
package ru.seltevo.bgbilling.kernel.updater.server.bean;

import java.util.List;

public interface UpdaterInfo
{
    List<Class<?>> getUpdaterTaskList();
}
