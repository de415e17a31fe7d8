/*
 * Checked exception that carries the BillingResult of a failed billing operation. Every
 * constructor leads to the two-argument one, which takes the exception message from the result.
 */
package com.ralderel.cafedroid.billing;

/**<p>Exceptions thrown by the {@link BillingClient}, it carries the 
 * {@link BillingResult} of the failed operation.</p>
 */
@SuppressWarnings("serial")
public class BillingException extends Exception {

	public BillingException(BillingResult result) {
		this(result, null);
	}
	
	public BillingException(int response, String result) {
		this(new BillingResult(response, result));
	}
	
	public BillingException(BillingResult result, Exception cause) {
		super(result.getMessage(), cause);
		this.result = result;
	}
	
	public BillingException(int response, String result, Exception cause) {
		this(new BillingResult(response, result), cause);
	}
	
	BillingResult result;

}
