package seltevo.billing.module.services.load;

import seltevo.billing.module.services.ActionServiceConfigBase;

/**
 * Menu item of the "load" module: opens its config tabs from this package's setup bundle.
 */
public class ActionServiceConfig extends ActionServiceConfigBase
{
}
