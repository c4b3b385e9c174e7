package seltevo.billing.server.contract.bean;

import ru.seltevo.bgbilling.kernel.contract.param.common.bean.PhoneParamValue;

/**
 * Параметр телефония договора.
 */
@Deprecated
public class ContractPhoneParamValue
    extends PhoneParamValue
{
}
