package ru.seltevo.bgbilling.kernel.contract.label.common.bean;

import java.util.stream.Stream;

public enum ContractLabelType
{
	/**
	 * Тип для директорий в перечне меток.
	 */
	GROUP,

	/**
	 * Тип для контрактов в перечне меток.
	 */
	GROUP_ITEM,

	/**
	 * Тип для меток.
	 */
	LABEL,

	/**
	 * Тип для контрактов привязанных к меткам.
	 */
	LABEL_ITEM
	;

	/**
	 * Looks the constant up by ordinal, so reordering the constants changes which number maps to
	 * which type; an unknown index gives null.
	 */
	public static ContractLabelType getType(int index)
	{
		return Stream.of(values()).filter(st -> st.ordinal() == index).findFirst().orElse(null);
	}

}
