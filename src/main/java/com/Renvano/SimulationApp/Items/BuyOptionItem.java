/*
 * Public-field holder that is filled by one constructor call. The constructor takes chargeAmount
 * before ticketPurchase, which is not the order the fields are declared in.
 */
package com.Renvano.SimulationApp.Items;

public class BuyOptionItem {
	public String ticketSku;
	public int ticketPurchase;
	public int compoPurchase;
	public int chargeAmount;
	/**
	 * Stays -1 unless a caller assigns it after construction, because the constructor never sets
	 * it.
	 */
	public int mTypeBeginner = -1;

	public BuyOptionItem (String ticketSku, int chargeAmount, int ticketPurchase, int compoPurchase) {
		this.ticketSku = ticketSku;
		this.chargeAmount = chargeAmount;
		this.ticketPurchase = ticketPurchase;
		this.compoPurchase = compoPurchase;
	}
}
