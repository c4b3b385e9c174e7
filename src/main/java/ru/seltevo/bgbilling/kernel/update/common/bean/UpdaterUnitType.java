/*
 * Kinds of component that an updater unit item belongs to.
 */
package ru.seltevo.bgbilling.kernel.update.common.bean;

public enum UpdaterUnitType {
    KERNEL,
    MODULE,
    PLUGIN
  }
