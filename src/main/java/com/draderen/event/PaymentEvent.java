/*
 * Immutable payment outcome: a result code plus order id, product id and game extra data, passed
 * through unchanged. Here FAILED is 3, not 2 as in AdditionalEvent, and SERVER_ERROR adds 4.
 */
package com.draderen.event;

public final class PaymentEvent implements Event {
	
	public static final int SUCCESS = 0;
	
	public static final int USER_CANCEL = 1;
	
	public static final int USER_TOKEN_UNAVAILABLE = 2;
	
	public static final int FAILED = 3;

	public static final int SERVER_ERROR = 4;
	
	/**
	 * result and OrderId are transient, so serialization that honours that modifier leaves them
	 * out while ProductId and GameExtra are kept.
	 */
	private transient int result;

	private transient String OrderId;

	private String ProductId ;
	
	private String GameExtra ;
	
	public PaymentEvent(int result, String orderId,String productId,String gameExtra){
		this.result = result;
		this.OrderId = orderId;
		this.ProductId = productId ;
		this.GameExtra = gameExtra;
	}
	
	public int getResult(){
		return result;
	}
	
	public String getProductId() {
		return ProductId;
	}
	
	public String getOrderId() {
		return OrderId;
	}

	public String getGameExtr(){
		return GameExtra ;
	}
}
