/*
 * Handler that overrides only the module-parameter list, building a new list of two fixed on/off
 * entries on each call. Every other hook keeps the interface's defaults.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.server.bean;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.model.ConfigParameter;

public class PatternContractMasterHandlerAdapter implements PatternContractMasterHandler {

    @Override
    public List<ConfigParameter> configParameterList() {
        List<ConfigParameter> configParameters = new ArrayList<>();
        configParameters.add(new ConfigParameter("test1", "on"));
        configParameters.add(new ConfigParameter("test2", "off"));
        return configParameters;
    }
}
