/*
 * Tells system rights from custom rights by a one-byte code, 0 or 1.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import java.util.stream.Stream;

public enum RightType
{
	SYSTEM((byte)0), CUSTOM((byte)1);

	private byte code = 0;

	RightType(byte code)
	{
		this.code = code;
	}

	public byte getCode()
	{
		return code;
	}

	/**
	 * Scans all constants. An unknown code such as 2 yields null.
	 */
	public static RightType getRightTypeByCode(byte code)
	{
		return Stream.of(RightType.values())
				.filter(a -> a.getCode() == code)
				.findFirst()
				.orElse(null);
	}
}
