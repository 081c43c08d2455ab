package com.tallezo.mapleta.pm.dto.base;

import java.io.Serializable;

/**
 * Parent of the DTOs. A DTO made by setObjectId is a stub holding only its key; getObject loads the
 * full object for it.
 */
@SuppressWarnings("serial")
public abstract class BaseDTO implements Serializable {

	private boolean stub;

	/**
	 * Sets the key and marks this object as a stub not loaded yet.
	 */
	public void setObjectId(long id) {
		setObjectKey(id);
		stub = true;
	}

	/**
	 * Sets the key of a stub.
	 */
	protected void setObjectKey(long id) {
		throw new UnsupportedOperationException(getClass().getName());
	}

	/**
	 * Loads the full object of this stub's key, or null.
	 */
	protected BaseDTO loadObject() throws Exception {
		return null;
	}

	/**
	 * The full object for a stub, else o itself.
	 */
	public static BaseDTO getObject(BaseDTO o) {
		if (o == null || !o.stub) {
			return o;
		}
		try {
			BaseDTO full = o.loadObject();
			if (full != null) {
				return full;
			}
		} catch (Exception e) {
			// the stub stays in use
		}
		return o;
	}
}
