package seltevo.billing.module.services.call;

import seltevo.billing.module.services.ActionServiceConfigBase;

/**
 * Menu item of the "call" module: opens its config tabs from this package's setup bundle.
 */
public class ActionServiceConfig extends ActionServiceConfigBase
{
}
