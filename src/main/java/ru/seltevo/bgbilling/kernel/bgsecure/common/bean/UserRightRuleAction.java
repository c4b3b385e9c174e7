/*
 * Holds a single mask string that Jackson reads and writes under the name mask, inside a root
 * named action when root wrapping is enabled.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("action")
public class UserRightRuleAction
{
	@JsonProperty("mask")
	private String mask = null;

	public String getMask()
	{
		return mask;
	}

	public void setMask(String mask)
	{
		this.mask = mask;
	}
}
