/*
 * Values for the last-run state of an updater unit item.
 */
package ru.seltevo.bgbilling.kernel.update.common.bean;

public enum UpdaterUnitState {
    OK,
    ERROR,
    NOT_RUN
  }
