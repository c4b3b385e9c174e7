/*
 * Resolves the called number of a phone tariff request to a zone and destination through the
 * context's zone/destination finder, using the map selected by this node's map_id parameter; the
 * node matches, returning 1, only when a positive zone id is found, and returns 0 otherwise.
 */
package ru.seltevo.bgbilling.kernel.base.phone.tariff.server;

import seltevo.billing.server.tariff.voice.calc.ZoneDestFindRequest;
import seltevo.billing.server.tariff.voice.calc.ZoneDestFinder;

import ru.seltevo.bgbilling.kernel.tariff.server.tree.DefaultTariffTreeNode;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;

public class ZoneMapTariffTreeNode extends
		DefaultTariffTreeNode<AbstractPhoneTariffRequest<AbstractPhoneServiceCost>, AbstractPhoneTariffContext> {
	private final int mapId;

	public ZoneMapTariffTreeNode(final int id, final ParameterMap parameterMap) {
		super(id, parameterMap);

		// Map id comes from the "map_id" parameter, 0 when that parameter is absent.
		this.mapId = parameterMap.getInt("map_id", 0);
	}

	@Override
	protected int executeImpl(Long treeNodeId,
			AbstractPhoneTariffRequest<AbstractPhoneServiceCost> req,
			AbstractPhoneTariffContext ctx) {
		String phone = req.phoneTo;

		ZoneDestFinder zdf = ctx.zoneDestFinder;

		// A blank called number or a context without a finder leaves the request untouched and the
		// node does not match.
		if (Utils.notBlankString(phone) && zdf != null) {
			ZoneDestFindRequest zdr = new ZoneDestFindRequest();
			zdr.mapId = mapId;
			zdr.number = phone;

			zdf.find(zdr);

			// The lookup request is stored on the tariff request whether or not it matched, and a
			// positive destId is copied even when zoneId is not positive, so dest can change on a
			// node that returns 0.
			req.zoneDestFindRequest = zdr;

			if (zdr.destId > 0) {
				req.dest = zdr.destId;
			}

			if (zdr.zoneId > 0) {
				req.zone = zdr.zoneId;

				return 1;
			}
		}
		return 0;
	}
}
