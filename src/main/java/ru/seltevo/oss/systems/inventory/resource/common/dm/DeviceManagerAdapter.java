/*
 * Gives a base device manager in which init, destroy, connect, disconnect and uptime do nothing
 * and return null, which the DeviceManager contract reads as success, so a subclass overrides only
 * the steps its device needs. It extends the interface's default configuration parameter list with
 * SNMP connection keys and their defaults. It creates the logger on first use, named after the
 * runtime subclass.
 */
package ru.seltevo.oss.systems.inventory.resource.common.dm;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.model.ConfigParameter;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;

public abstract class DeviceManagerAdapter implements DeviceManager {

   private Logger logger;

   @Override
   public Object init(Setup setup, int moduleId, Device<?, ?> device, DeviceType deviceType, ParameterMap config)
         throws Exception
   {
      return null;
   }

   @Override
   public Object destroy()
         throws Exception
   {
      return null;
   }

   @Override
   public Object connect()
         throws Exception
   {
      return null;
   }

   @Override
   public Object disconnect()
         throws Exception
   {
      return null;
   }

   @Override
   public Object uptime() throws Exception {
      return null;
   }

   @Override
   public List<ConfigParameter> configParameterList() {
      // The interface default builds a new ArrayList on each call, so adding here changes no
      // shared list, and a subclass can call super and append its own entries.
      final List<ConfigParameter> configParameters = DeviceManager.super.configParameterList();
      // Each entry pairs a key with its default text: version "1", port "161", and host and
      // community empty.
      configParameters.add(new ConfigParameter(SNMP_VERSION, "1"));
      configParameters.add(new ConfigParameter(SNMP_HOST, ""));
      configParameters.add(new ConfigParameter(SNMP_PORT, "161"));
      configParameters.add(new ConfigParameter(SNMP_COMMUNITY, ""));

      return configParameters;
   }

   protected static final String SNMP_VERSION = "snmp.version";
   protected static final String SNMP_HOST = "snmp.host";
   protected static final String SNMP_PORT = "snmp.port";
   protected static final String SNMP_COMMUNITY = "snmp.community";

   /**
    * This key is not among the defaults returned by configParameterList.
    */
   protected static final String SNMP_UPTIME_OID = "snmp.uptimeOid";

   protected Logger getLogger() {
      if (this.logger == null) {
         // getClass() gives the runtime subclass, so log lines carry the concrete manager's class
         // name rather than this adapter's.
         this.logger = LogManager.getLogger(getClass().getName());
      }

      return this.logger;
   }
}
