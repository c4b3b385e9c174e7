package seltevo.billing.common;

/**
 * Константы, используемые ядром.
 */
public class KernelConst
{
	//Pattern mode для номера комментария договора
	public static final int DIRECTORY_CONTRACT_COMMENT_PATTERN_MODE = 17;
}
