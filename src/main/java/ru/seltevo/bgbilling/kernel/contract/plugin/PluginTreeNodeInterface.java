/*
 * Contract-tree extension point: for a contract id within a server context, an implementation
 * supplies a title and a value, either of which may fail with BGException.
 */
package ru.seltevo.bgbilling.kernel.contract.plugin;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;

/**
 * Интерфейс определения расширений для функционирования на дереве договоров
 *
 */
public interface PluginTreeNodeInterface
{
	public String getTitle(ServerContext context, int contractID) throws BGException;
	public String getValue(ServerContext context, int contractID) throws BGException;
}
