package com.calbelia.ma.mamms;

import com.google.android.mms.MmsException;

/**
 * Thrown when a header holds an invalid value.
 */
public class InvalidHeaderValueException extends MmsException {
	/**
	 * Fixed serial version keeps serialized instances readable across changes to this class.
	 */
	private static final long serialVersionUID = -2053384496042052262L;

	public InvalidHeaderValueException() {
        super();
    }

    public InvalidHeaderValueException(String description) {
        super(description);
    }
}
