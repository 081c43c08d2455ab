package com.tallezo.mapleta.dao.manager;

/**
 * Constants shared by the DAOs.
 */
public class DAOManagerConstants {

	/**
	 * How a searched value is matched: at the start, anywhere, or exactly.
	 */
	public enum QUERY_MODE { START, ANYWHERE, EXACT }
}
