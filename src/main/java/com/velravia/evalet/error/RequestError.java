/*
 * Extends VolleyError with an integer error code carried alongside the usual response, message or
 * cause. Constructors that take a code store it after calling super, and the setter can change it
 * later.
 */
package com.velravia.evalet.error;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class RequestError extends VolleyError {
	private static final long serialVersionUID = 4570433294459987117L;
	private int errorCode;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * The no-argument and response-only constructors leave errorCode at its default of 0.
	 */
	public RequestError() {
		super();
	}

	public RequestError(NetworkResponse response) {
		super(response);
	}

	public RequestError(NetworkResponse response, int errorCode) {
		super(response);
		this.errorCode = errorCode;
	}

	public RequestError(String exceptionMessage, int errorCode) {
		super(exceptionMessage);
		this.errorCode = errorCode;
	}

	public RequestError(Throwable reason, int errorCode) {
		super(reason);
		this.errorCode = errorCode;
	}

	public RequestError(String exceptionMessage, Throwable reason, int errorCode) {
		super(exceptionMessage, reason);
		this.errorCode = errorCode;
	}

}
