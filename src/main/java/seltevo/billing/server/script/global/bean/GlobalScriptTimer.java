/*
 * Deprecated subclass that adds nothing to the kernel GlobalScriptTimer.
 */
package seltevo.billing.server.script.global.bean;

@Deprecated
public class GlobalScriptTimer extends ru.seltevo.bgbilling.kernel.script.server.task.GlobalScriptTimer {

}
