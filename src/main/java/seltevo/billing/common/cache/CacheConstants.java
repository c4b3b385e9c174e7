/*
 * Names the request parameter and XML element shared by both cache sides.
 */
package seltevo.billing.common.cache;

public class CacheConstants {
	public static final String REQUEST_PARAM = "cache_directory";


}
