/*
 * Stand-in for the in-app billing service of the host, which no registry serves. ShopActivity asks
 * it to buy a ticket pack. It answers unpaid. Only code among the tests may make it answer paid, by
 * setting the answer field; nothing in the app or the stand-ins sets it.
 */
package com.ixbevia.flower.billing;

public final class Billing {

	/**
	 * A paid purchase as the store reports it: order id, purchase token, the purchase data as JSON
	 * and its signature.
	 */
	public static final class Purchase {
		public final String orderId;
		public final String purchaseToken;
		public final String originalJson;
		public final String signature;

		public Purchase(String orderId, String purchaseToken, String originalJson, String signature) {
			this.orderId = orderId;
			this.purchaseToken = purchaseToken;
			this.originalJson = originalJson;
			this.signature = signature;
		}
	}

	/**
	 * Answers one purchase request for a product id: the Purchase when it was paid, null when not.
	 */
	public interface Answer {
		Purchase buy(String sku);
	}

	/** Never paid. */
	public static final Answer UNPAID = new Answer() {
		@Override
		public Purchase buy(String sku) {
			return null;
		}
	};

	/** What buy answers with. It stays UNPAID unless a test sets it. */
	public static Answer answer = UNPAID;

	private Billing() {
	}

	/**
	 * Buys the product with this id. Returns null when it was not paid for.
	 */
	public static Purchase buy(String sku) {
		Answer current = answer;
		return current == null ? null : current.buy(sku);
	}
}
