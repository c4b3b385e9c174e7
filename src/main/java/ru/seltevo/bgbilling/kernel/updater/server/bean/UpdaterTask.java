/*
 * Contract for one update step: a title and a run method returning a boolean.
 */
package ru.seltevo.bgbilling.kernel.updater.server.bean;

import ru.seltevo.bgbilling.common.BGException;

public interface UpdaterTask
{
    String getTitle();

    boolean doUpdateTask()
        throws BGException;
}
