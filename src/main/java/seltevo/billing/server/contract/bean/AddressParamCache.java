/*
 * Keeps an in-memory index of contract address parameters and houses, loaded from
 * contract_parameter_type_2 and address_house. Parameters are grouped by house id, then by
 * parameter id. Houses are grouped by street id. One shared instance is built lazily by getCache
 * under mutex. dropCache discards it so that the next getCache call reloads from the database.
 * findContract and findHouse filter the cached entries; a null string or a number below 1 in a
 * criterion means "any value".
 */
package seltevo.billing.server.contract.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AddressParamCache {

    private static final Logger log = LogManager.getLogger();

    private static final Object mutex = new Object();

    private static volatile AddressParamCache cache;

    /**
     * The connection is used only when the instance is first built; later calls ignore the
     * argument.
     */
    public static AddressParamCache getCache(Connection con) {
        synchronized (mutex) {
            if (cache == null)
                cache = new AddressParamCache(con);
        }
        return cache;
    }

    /**
     * Callers that already hold the old instance keep using its data; only the next getCache call
     * rebuilds.
     */
    public final static void dropCache() {
        cache = null;
    }

    // Map<hid, Map<pid, List<Map<flat, room, pod, floor, cid>>>>
    private Map<Integer, Map<Integer, List<Map<String, Object>>>> addressMap = new HashMap<Integer, Map<Integer, List<Map<String, Object>>>>();

    // Map<streetid, List<Map<house, frac, areaId, quarterId, id>>>
    private Map<Integer, List<Map<String, Object>>> houseMap = new HashMap<Integer, List<Map<String, Object>>>();

    /**
     * Any loading error is logged and swallowed. The maps then stay empty or partly filled, and
     * getCache still stores this instance.
     */
    private AddressParamCache(Connection con) {
        int paramCount = 0;
        int houseCount = 0;

        long time = System.currentTimeMillis();

        try {
            String query = "SELECT cid, pid, hid, flat, room, pod, floor FROM contract_parameter_type_2";
            PreparedStatement ps = con.prepareStatement(query);
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                // The arguments follow the SELECT column order: cid, pid, hid, flat, room, pod,
                // floor.
                addItem(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getString(4), rs.getString(5), rs.getInt(6),
                        rs.getInt(7));
                paramCount++;
            }

            rs.close();
            ps.close();

            query = "SELECT id, streetid, areaid, quarterid, house, frac FROM address_house";
            ps = con.prepareStatement(query);
            rs = ps.executeQuery();

            while (rs.next()) {
                // The arguments follow the SELECT column order: id, streetid, areaid, quarterid,
                // house, frac.
                addHouseItem(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getInt(4), rs.getInt(5), rs.getString(6));
                houseCount++;
            }

            rs.close();
            ps.close();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        log.debug("Rebuild AddressParamCache on {} ms. ( {}/{} record )", (System.currentTimeMillis() - time),
                paramCount, houseCount);
    }

    /**
     * flat and cid are always stored, and flat is stored even when null. room is stored only when
     * non-empty, and pod and floor only when greater than 0. An absent key is what findContract
     * treats as "unknown, matches anything" for pod and floor.
     */
    private void addItem(int cid, int pid, int hid, String flat, String room, int pod, int floor) {
        Map<Integer, List<Map<String, Object>>> params = addressMap.get(hid);
        if (params == null) {
            params = new HashMap<Integer, List<Map<String, Object>>>(5, 0.9f);
            addressMap.put(hid, params);
        }
        List<Map<String, Object>> items = params.get(pid);
        if (items == null) {
            items = new ArrayList<Map<String, Object>>();
            params.put(pid, items);
        }

        Map<String, Object> itemMap = new HashMap<String, Object>(5);
        itemMap.put("flat", flat);
        if (room != null && room.length() > 0)
            itemMap.put("room", room);
        if (pod > 0)
            itemMap.put("pod", pod);
        if (floor > 0)
            itemMap.put("floor", floor);
        itemMap.put("cid", cid);
        items.add(itemMap);
    }

    /**
     * house and id are always stored. frac is stored only when non-null, and areaId and quarterId
     * only when greater than 0.
     */
    private void addHouseItem(int id, int streetId, int areaId, int quarterId, int house, String frac) {
        List<Map<String, Object>> houses = houseMap.get(streetId);
        if (houses == null) {
            houses = new ArrayList<Map<String, Object>>();
            houseMap.put(streetId, houses);
        }

        Map<String, Object> itemMap = new HashMap<String, Object>(5);
        itemMap.put("house", house);
        if (frac != null)
            itemMap.put("frac", frac);
        if (areaId > 0)
            itemMap.put("areaId", areaId);
        if (quarterId > 0)
            itemMap.put("quarterId", quarterId);
        itemMap.put("id", id);
        houses.add(itemMap);
    }

    /**
     * Only entries whose parameter id is in parameters are considered. The result is a set, so a
     * contract matched by several entries appears once.
     */
    public Set<Integer> findContract(int hid, String flat, String room, int pod, int floor, Set<Integer> parameters) {
        long time = System.currentTimeMillis();
        Set<Integer> result = new HashSet<Integer>();
        Map<Integer, List<Map<String, Object>>> params = addressMap.get(hid);
        if (params != null) {
            for (Map.Entry<Integer, List<Map<String, Object>>> me : params.entrySet()) {
                if (parameters.contains(me.getKey())) {
                    for (Map<String, Object> itemMap : me.getValue()) {
                        Integer itemPod = (Integer) itemMap.get("pod");
                        Integer itemFloor = (Integer) itemMap.get("floor");

                        // flat and room need an exact match when given. An entry with no room
                        // therefore fails whenever a room is asked for.
                        boolean flag = flat == null ? true : flat.equals(itemMap.get("flat"));
                        flag &= room == null ? true : room.equals(itemMap.get("room"));
                        // For pod=2, an entry with pod 2 or with no pod matches, while an entry
                        // with pod 3 does not. The Integer is unboxed, so the comparison is
                        // numeric.
                        flag &= pod < 1 ? true : itemPod == null || itemPod == pod;
                        flag &= floor < 1 ? true : itemFloor == null || itemFloor == floor;
                        if (flag)
                            result.add((Integer) itemMap.get("cid"));
                    }
                }
            }
        }
        log.debug("FindContract on {} ms. ( {} record )", (System.currentTimeMillis() - time), result.size());
        return result;
    }

    public Set<Integer> findHouse(int streetId, int areaId, int quarterId, int house, String frac) {
        long time = System.currentTimeMillis();
        Set<Integer> result = new HashSet<Integer>();
        List<Map<String, Object>> houses = houseMap.get(streetId);
        if (houses != null) {
            for (Map<String, Object> itemMap : houses) {
                Integer itemHouse = (Integer) itemMap.get("house");
                Integer itemAreaId = (Integer) itemMap.get("areaId");
                Integer itemQuarterId = (Integer) itemMap.get("quarterId");

                // A given frac must equal the stored one, so houses stored without a frac never
                // match a non-null frac. House, area and quarter follow the same rule as pod and
                // floor: an absent value matches anything.
                boolean flag = frac == null ? true : frac.equals(itemMap.get("frac"));
                flag &= house < 1 ? true : itemHouse == null || itemHouse == house;
                flag &= areaId < 1 ? true : itemAreaId == null || itemAreaId == areaId;
                flag &= quarterId < 1 ? true : itemQuarterId == null || itemQuarterId == quarterId;
                if (flag)
                    result.add((Integer) itemMap.get("id"));
            }
        }
        log.debug("FindHouse on {} ms. ( {} record )", (System.currentTimeMillis() - time), result.size());
        return result;
    }

}
