/*
 * Abstract base that implements BGWebLimitHandler without adding members.
 */
package ru.seltevo.bgbilling.kernel.admin.web.server.bean;

import ru.seltevo.bgbilling.kernel.admin.web.common.bean.BGWebLimitHandler;

public abstract class BGWebLimitBaseHandler implements BGWebLimitHandler
{
}
