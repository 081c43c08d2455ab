package com.tallezo.mapleta.useradmin;

/**
 * Constants of the user administration.
 */
public class Constants {
	/**
	 * Keep this order: the ordinal is stored as the example's deleted value (0 active, 1 deleted),
	 * and ALL means no filter.
	 */
	public enum USER_SEARCH_DELETED_FILTER { ACTIVE, DELETED, ALL }
}
