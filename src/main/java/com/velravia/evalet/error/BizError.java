/*
 * Declares another VolleyError subtype with no fields of its own. Every constructor forwards
 * straight to the matching VolleyError constructor, so catch or instanceof checks can single it
 * out.
 */
package com.velravia.evalet.error;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class BizError extends VolleyError {
	private static final long serialVersionUID = 6907717170986257039L;

	public BizError() {
		super();
	}

	public BizError(NetworkResponse response) {
		super(response);
	}

	public BizError(String exceptionMessage) {
		super(exceptionMessage);
	}

	public BizError(Throwable reason) {
		super(reason);
	}

	public BizError(String exceptionMessage, Throwable reason) {
		super(exceptionMessage, reason);
	}

}
