/*
 * Mutable record of one purchase: a SKU, three integer amounts, and the transaction id, token,
 * JSON and signature strings, each set through its own setter. Equality depends on transactionId
 * alone. Two items with the same id but a different SKU or different amounts compare equal, and
 * two items whose ids are both null also compare equal.
 */
package com.Renvano.SimulationApp.Items;

public class PurchaseItem {
	String mSku = "";
	int chargeAmount;
	int ticketPurchase;
	int compoPurchase;
	String transactionId;
	String purchaseToken;
	String purchaseJSON;
	String signature;
	
	public String getmSku() {
		return mSku;
	}
	public void setmSku(String mSku) {
		this.mSku = mSku;
	}
	public int getChargeAmount() {
		return chargeAmount;
	}
	public void setChargeAmount(int chargeAmount) {
		this.chargeAmount = chargeAmount;
	}
	public int getTicketPurchase() {
		return ticketPurchase;
	}
	public void setTicketPurchase(int ticketPurchase) {
		this.ticketPurchase = ticketPurchase;
	}
	public int getCompoPurchase() {
		return compoPurchase;
	}
	public void setCompoPurchase(int compoPurchase) {
		this.compoPurchase = compoPurchase;
	}
	public String getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	public String getPurchaseToken() {
		return purchaseToken;
	}
	public void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}
	public String getPurchaseJSON() {
		return purchaseJSON;
	}
	public void setPurchaseJSON(String purchaseJSON) {
		this.purchaseJSON = purchaseJSON;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	
	/**
	 * When the argument is not a PurchaseItem, this falls back to Object identity, which is false
	 * for null and for any other type.
	 */
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o instanceof PurchaseItem) {
			PurchaseItem comp = (PurchaseItem) o;
			ret = this.transactionId == null ? comp.transactionId == null : this.transactionId.equals(comp.transactionId);
		} else {
			ret = super.equals(o);
		}
		
		return ret;
	}
	
	
}
