/*
 * Declares no members of its own beyond GuiTitlable.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import ru.seltevo.common.model.GuiTitlable;

public interface Resource extends GuiTitlable {

}
