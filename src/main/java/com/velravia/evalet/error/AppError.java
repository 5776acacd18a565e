/*
 * Defines a Volley error type that adds no state. Each constructor passes its arguments unchanged
 * to VolleyError, so the type only lets handlers tell this failure apart from others.
 */
package com.velravia.evalet.error;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class AppError extends VolleyError {
	private static final long serialVersionUID = -3789059957695092398L;

	public AppError() {
		super();
	}

	public AppError(NetworkResponse response) {
		super(response);
	}

	public AppError(String exceptionMessage) {
		super(exceptionMessage);
	}

	public AppError(Throwable reason) {
		super(reason);
	}

	public AppError(String exceptionMessage, Throwable reason) {
		super(exceptionMessage, reason);
	}

}
