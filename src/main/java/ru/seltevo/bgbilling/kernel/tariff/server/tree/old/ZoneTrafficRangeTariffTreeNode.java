/*
 * Tariff tree node that lets its child nodes run only when one zone's call time, in whole minutes,
 * falls inside a configured range. init reads zone, mode, from, to and type from the node's data
 * map. processRequest branches on the request's "action" parameter: "init" does nothing, "reset"
 * adds the zone to the "zone_set" response set, and any other action reads the zone's traffic and
 * checks it against the range, which is scaled by the request's "part" coefficient when mode is 0.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.seltevo.common.Utils;

/**
 * Выбирает зоны из запроса, у которых общая длительность звонков (в минутах)
 * попадает в диапазон from..to (to=0 - без верхней границы).
 */
public class ZoneTrafficRangeTariffTreeNode extends DefaultTariffTreeNode {
    
    /**
     * Values of type that select the incoming or outgoing counter; any other value, including the
     * default 0, reads the combined "zone_traf_" counter.
     */
    public static final int OUTGOING_CALL = 1; 
    public static final int INCOMING_CALL = 2;
    
    private int zone;
    
    private int mode;
    private int from;
    private int to;
    private int type;

    @Override
    public void init(String data, int deep, int nodeId) {
        super.init(data, deep, nodeId);

        Map<String, String> dataHash = getDataInHash();
        zone = Utils.parseInt(dataHash.get("zone"));
        mode = Utils.parseInt(dataHash.get("mode"));
        from = Utils.parseInt(dataHash.get("from"));
        to = Utils.parseInt(dataHash.get("to"));
        type = Utils.parseInt(dataHash.get("type"), 0);
    }

    @Override
    public void processRequest(final TariffRequest request) {
        String action = (String) request.getRequestParam("action");

        if (action == null || !action.equals("init")) {

            if (action != null && action.equals("reset")) {
                @SuppressWarnings("unchecked")
                Set<Integer> zoneSet = (Set<Integer>) request
                        .getResponseParam("zone_set");
                // The set lives in the response, so the first node to handle a reset creates it
                // and later nodes add their zones to the same instance.
                if (zoneSet == null) {
                    zoneSet = new HashSet<Integer>();
                    request.setResponseParam("zone_set", zoneSet);
                }
                zoneSet.add(zone);
                request.addHistoryMsg("ZoneCostRangeTariffTreeNode=> zone="
                        + zone + "\n");
            } else {
                Integer trafficValue = null;
                if (type == INCOMING_CALL) {
                    trafficValue = (Integer) request.getRequestParam("zone_traf_in_" + zone);
                } else if (type == OUTGOING_CALL) {
                    trafficValue = (Integer) request.getRequestParam("zone_traf_out_" + zone);
                } else {
                    trafficValue = (Integer) request.getRequestParam("zone_traf_" + zone);
                }
                request.addHistoryMsg("ZoneTrafficRangeTariffTreeNode=> zone="
                        + zone + " | trafficValue=" + trafficValue);

                if (trafficValue != null) {
                    // Seconds become whole minutes by integer division, so 150 seconds counts as 2
                    // minutes and 59 seconds as 0.
                    trafficValue = trafficValue / 60;
                }

                // The bounds are scaled in local copies, so the configured fields stay unchanged
                // for the next request.
                int from = this.from;
                int to = this.to;

                if (mode == 0) { // учитываем коэффициент
                    Float part = (Float) request.getRequestParam("part");
                    if (part == null) {
                        part = 1f;
                    }
                    // The cast truncates: from=10, to=20 with part=0.5 gives a range of 5..10, and
                    // to=1 with part=0.5 gives 0.
                    from = (int) (from * part);
                    to = (int) (to * part);
                }
                request.addHistoryMsg(" |from=" + from + " | to=" + to);

                // Children run only when no earlier node accepted the request; from is inclusive,
                // and to is inclusive unless the configured to is 0.
                if (!request.wasAccepted() && trafficValue != null
                        && trafficValue >= from && (this.to == 0 || trafficValue <= to)) {
                    request.addHistoryMsg(" processForChilds...");
                    processForChilds(request);
                }
                request.addHistoryMsg("\n");
            }
        }
    }
}
