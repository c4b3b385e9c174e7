/*
 * Holds default lower and upper bounds for a contract sum, 100 and 5000, and the string keys for
 * those bounds and for fiscalization settings, including the customer address's enable flag, title
 * and required flag.
 */
package ru.seltevo.bgbilling.kernel.contract.basic.server.bean;

import ru.seltevo.bgbilling.common.bean.BGBaseConstants;

public class Constants
    extends BGBaseConstants
{
    /**
     * Default lower bound; it is below CONTRACT_SUM_MAX, so the two constants form a non-empty
     * range.
     */
    public static final int CONTRACT_SUM_MIN = 100;

    public static final int CONTRACT_SUM_MAX = 5000;

    public static final String KEY_CONTRACT_SUM_MIN = "contract.sum.min";

    public static final String KEY_CONTRACT_SUM_MAX = "contract.sum.max";

    public static final String KEY_CONTRACT_FISCALIZATION_ENABLE = "contract.fiscalization.enable";

    public static final String KEY_CONTRACT_FISCALIZATION_CUSTOMER_ADDRESS_ENABLE = "contract.fiscalization.customer.address.enable";

    public static final String KEY_CONTRACT_FISCALIZATION_CUSTOMER_ADDRESS_TITLE = "contract.fiscalization.customer.address.title";

    public static final String KEY_CONTRACT_FISCALIZATION_CUSTOMER_ADDRESS_REQUIRED = "contract.fiscalization.customer.address.required";
}
