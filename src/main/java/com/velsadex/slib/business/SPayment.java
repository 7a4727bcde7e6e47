package com.velsadex.slib.business;

/**
 * A completed payment as the billing SDK reports it.
 */
public class SPayment {
    public int itemId;
    /**
     * Which billing service took the payment.
     */
    public String paymentType;
    /**
     * The billing service's order number.
     */
    public String paymentNo;
    public String note;
    /**
     * Epoch seconds.
     */
    public int paymentTime;

    public SPayment() {}
}
