/*
 * Builds the XML tree of secured actions for the kernel, each cached module and each server
 * plugin, then merges in the extra service entries stored as action expressions. The result is
 * cached in static fields shared by all instances. A call within about a minute of the last
 * rebuild copies the cached element into its own document instead of reloading. On a rebuild,
 * expressions are first grouped by component id. fillXml then writes each block, and addExtAction
 * merges in that block's group using the same block id.
 */
package seltevo.billing.server.admin.bgsecure.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionExpressionData;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.ActionExpressionDataDao;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.BGSActionUtils;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.common.XMLUtils;

public class ActionGetAllModuleActions extends ActionBase {

	private static Element actionslElement;
	private static Date lastLoadedTime = null;

	@Override
	public void doAction() throws BGException {
		// Both checks are needed because the timestamp can be set while the element is still null,
		// and in that case the tree is rebuilt. importNode with deep=true copies the cached
		// subtree, since a node owned by another document can't be appended directly.
		if (resentlyWasLoaded() && null != actionslElement) {
			this.rootNode.appendChild(this.rootNode.getOwnerDocument()
					.importNode(actionslElement, true));
		} else {
			// The timestamp is taken before loading starts, so the 60-second window counts from
			// the start of the rebuild.
			lastLoadedTime = new Date();
			try (ActionExpressionDataDao actionExpressionDataDao = new ActionExpressionDataDao(
					con)) {
				Map<String, List<ActionExpressionData>> actionExpressionDatas = new HashMap<>();
				// Rows are grouped by component id, keeping the DAO's order within each group. A
				// component with no rows gets no key, so the later get returns null, and
				// addExtAction skips null.
				actionExpressionDataDao.list().forEach(a -> {
					String name = a.getComponentId();
					List<ActionExpressionData> datas = actionExpressionDatas
							.get(name);
					if (datas == null) {
						actionExpressionDatas.put(name,
								datas = new ArrayList<>());
					}
					datas.add(a);
				});

				this.actionslElement = BGSActionUtils.fillXml(rootNode,
						"kernel", "0", "Основной модуль");
				// The kernel block uses id "0", modules use their numeric id and plugins use "p"
				// plus the plugin UID. addExtAction needs exactly this id to find the block.
				addExtAction(actionExpressionDatas.get("kernel"), "0");

				for (BGModule bgModule : ModuleCache.getInstance()
						.getModulesList()) {
					String moduleId = String.valueOf(bgModule.getId());
					this.actionslElement = BGSActionUtils.fillXml(rootNode,
							bgModule.getName(), moduleId, bgModule.getTitle());
					addExtAction(actionExpressionDatas.get(bgModule.getName()),
							moduleId);
				}

				for (Map.Entry<String, BGPluginServer> pluginServerEntry : BGPluginManagerServer
						.getManager().getPluginsMap().entrySet()) {
					this.actionslElement = BGSActionUtils.fillXml(rootNode,
							pluginServerEntry.getKey(),
							"p" + pluginServerEntry.getValue().getPluginUID(),
							pluginServerEntry.getValue().getName());
					addExtAction(
							actionExpressionDatas
									.get(pluginServerEntry.getKey()),
							"p" + pluginServerEntry.getValue().getPluginUID());
				}
			} catch (Exception e) {
				throw new BGException(e.getMessage(), e);
			}
		}
	}

	private void addExtAction(
			List<ActionExpressionData> actionExpressionDatas, String id) {
		if (null != actionExpressionDatas) {
			for (ActionExpressionData data : actionExpressionDatas) {
				// Searches for the expression's service anywhere under the actions block with this
				// id. An expression whose service isn't found adds nothing.
				Element serviceElement = XMLUtils.selectElement(rootNode,
						"/data/actions[@id=" + id + "]//service[@id="
								+ data.getServiceId() + "]");
				if (null != serviceElement) {
					Element newServiceElement = serviceElement
							.getOwnerDocument().createElement("service");
					// The new id joins the service id and the expression id, so service 5 with
					// expression 12 becomes "5#12". The element is inserted as a sibling just
					// before the original service.
					newServiceElement.setAttribute("id",
							String.valueOf(data.getServiceId() + "#"
									+ data.getId()));
					newServiceElement.setAttribute("title", data.getTitle());
					newServiceElement.setAttribute("name",
							data.getServiceName());
					newServiceElement.setAttribute("operation",
							data.getServiceOperation());
					newServiceElement.setAttribute("expession",
							data.getServiceExpression());
					serviceElement.getParentNode().insertBefore(
							newServiceElement, serviceElement);
				}
			}
		}
	}

	private boolean resentlyWasLoaded() {
		if (lastLoadedTime == null) {
			return false;
		}
		Date lastLoadedDate = this.lastLoadedTime;
		// The millisecond gap is truncated to whole seconds, so 60,900 ms counts as 60 and is
		// still recent, while 61,000 ms is not.
		long diff = new Date().getTime() - lastLoadedDate.getTime();
		long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
		return seconds <= 60;
	}
}
