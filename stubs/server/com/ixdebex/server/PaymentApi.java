// Part of the replacement API server: a stand-in for the billing service behind UpdatePaymentRequest.
package com.ixdebex.server;

public class PaymentApi {
    /**
     * The billing service can't be had: its stand-in answers unpaid ("0") for every PIN. Only test
     * code may set this, to make it answer paid ("1"); nothing in the app or the server sets it.
     */
    public static volatile boolean paidForTests;

    PaymentApi(ApiServer server) {
        // POST api/VendingController/UpdatePaymentRequest?tokenPin=&userId=
        server.route("api/VendingController/UpdatePaymentRequest", r -> paidForTests ? "1" : "0");
    }
}
