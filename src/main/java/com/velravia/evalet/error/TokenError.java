/*
 * A VolleyError subtype with no extra state, built only through pass-through constructors.
 * CanceledOrderFragment's handler tests for it with instanceof to show the logged-out panel.
 */
package com.velravia.evalet.error;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class TokenError extends VolleyError {
	private static final long serialVersionUID = -6924876183620149081L;

	public TokenError() {
		super();
	}

	public TokenError(NetworkResponse response) {
		super(response);
	}

	public TokenError(String exceptionMessage) {
		super(exceptionMessage);
	}

	public TokenError(String exceptionMessage, Throwable reason) {
		super(exceptionMessage, reason);
	}

	public TokenError(Throwable reason) {
		super(reason);
	}

}
