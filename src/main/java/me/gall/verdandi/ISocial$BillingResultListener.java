/*
 * Callbacks for a purchase started through ISocial.buyItem: product result, success and failure.
 */
package me.gall.verdandi;

public interface ISocial$BillingResultListener {

	void onBillingResult(String prodId);

	void onSuccess();

	void onFailure();
	
}
