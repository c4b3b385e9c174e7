package ru.seltevo.oss.systems.inventory.resource.common.service;

import jakarta.jws.WebParam;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.ConfigParameter;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceGroup;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceManagerMethod;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceTreeFilter;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;

@XmlSeeAlso({ConfigParameter.class})
public interface DeviceService<D extends Device, T extends DeviceType> {
    DeviceGroup deviceGroupGet(int deviceGroupId) throws BGException, BGMessageException;

    DeviceGroup deviceGroupRoot() throws BGException, BGMessageException;

    int deviceGroupUpdate(
	    DeviceGroup deviceGroup
    ) throws BGException, BGMessageException;

    void deviceGroupDelete(int id) throws BGException, BGMessageException;

    T deviceTypeGet(int deviceTypeId) throws BGException, BGMessageException;

    List<T> deviceTypeList() throws BGException, BGMessageException;

    int deviceTypeUpdate(
	    T deviceType
    ) throws BGException, BGMessageException;

    void deviceTypeDelete(int id
    ) throws BGException, BGMessageException;

    List<IdTitle> deviceTypeTitleList() throws BGException, BGMessageException;

    D deviceRoot(
            @WebParam(name = "deviceTreeFilter") DeviceTreeFilter deviceTreeFilter
    ) throws BGException, BGMessageException;

    D deviceGet(int id) throws BGException, BGMessageException;

    int deviceUpdate(
	    D device
    ) throws BGException, BGMessageException;

    // The target groups come as a Set, so a duplicate group id collapses to one entry.
    void deviceMove(int deviceId,
    		Set<Integer> deviceGroupIds
    		) throws BGException, BGMessageException;

    void deviceDelete(int id) throws BGException, BGMessageException;

    List<D> deviceList(int deviceGroupId) throws BGException, BGMessageException;

    String deviceConfigPreview(@WebParam(name = "id") int id) throws  BGException, BGMessageException;

    // This method throws plain Exception, unlike its siblings, so callers must handle any checked
    // exception and not just the BG ones.
    List<DeviceManagerMethod> deviceManagerMethodList(@WebParam(name = "deviceTypeId") int deviceTypeId) throws Exception;

    // The device to move, its new parent and its position are given as ids and an index; the
    // boolean result reports the outcome.
    boolean deviceTreeReorder(
            @WebParam(name = "srcDeviceId") int srcDeviceId,
            @WebParam(name = "parentDeviceId") int parentDeviceId,
            @WebParam(name = "pos") int pos
    ) throws BGException, BGMessageException;

    // The class is chosen by a name string rather than by an object.
    List<ConfigParameter> configParameterList(@WebParam(name = "className") String className) throws  BGException, BGMessageException;
}
