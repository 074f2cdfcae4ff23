package hk.com.cyrolia.funtownsdk;

import java.util.Arrays;

/**
 * A reported purchase, kept in preferences until the server has answered it. Two records are
 * equal when all their fields are, so one read afresh from preferences can be removed.
 */
class PaymentRecord {

	String orderID;
	String payload;
	String signature;
	String sku;
	String cyroliaID;
	String inGameID;
	String gameServer;

	PaymentRecord(String orderID, String payload, String signature, String sku, String cyroliaID, String inGameID, String gameServer) {
		this.orderID = orderID;
		this.payload = payload;
		this.signature = signature;
		this.sku = sku;
		this.cyroliaID = cyroliaID;
		this.inGameID = inGameID;
		this.gameServer = gameServer;
	}

	private Object[] fields() {
		return new Object[] { orderID, payload, signature, sku, cyroliaID, inGameID, gameServer };
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof PaymentRecord && Arrays.equals(fields(), ((PaymentRecord) other).fields());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(fields());
	}
}
