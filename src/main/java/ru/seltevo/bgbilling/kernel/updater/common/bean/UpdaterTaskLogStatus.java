package ru.seltevo.bgbilling.kernel.updater.common.bean;

/**
 * State of an updater task and of each of its runs.
 */
public enum UpdaterTaskLogStatus
{
    /**
     * UpdaterServiceImpl maps these by name onto UpdaterUnitState, so a rename must be made in
     * both.
     */
    NOT_RUN,
    OK,
    ERROR
}
