/*
 * Pairs a billing response code with a message; success means the code equals
 * BillingHelper.RESULT_OK, and every other code, a user cancel included, is a failure.
 */
package com.ralderel.cafedroid.billing;

/**<p>The response code of a billing call (0 is OK) with its message.</p>
 */
public class BillingResult {

	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == BillingHelper.RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String getMessage() {
		return message;
	}
}
