package seltevo.billing.server.script.global.bean;

import ru.seltevo.bgbilling.kernel.script.common.bean.Script;

/**
 * Глобальный пользовательский сценарий.
 */
public class GlobalScript extends Script {
}
