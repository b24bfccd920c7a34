/*
 * Gson fills this from the orders reply: an error code and a list of orders, each with its id, two
 * texts and a timestamp.
 */
package com.jw2013.sharecat.http.response;

import java.util.List;

/**
 * The user's orders; a missing error code counts as success.
 */
public class OrdersListResponse {
    /**
     * Boxed, so an absent field reads null; unboxing it without a check would throw.
     */
    private Integer errorCode;
    private List<OrdersListDataResponse> orderQueryResponses;

    public Integer getErrorCode() {
        return errorCode;
    }

    public List<OrdersListDataResponse> getOrderQueryResponses() {
        return orderQueryResponses;
    }

    public static class OrdersListDataResponse {
        private String orderId;
        private String orderMessage;
        private String paymentStatusMessage;
        private long timestamp;

        public String getOrderId() {
            return orderId;
        }

        public String getOrderMessage() {
            return orderMessage;
        }

        public String getPaymentStatusMessage() {
            return paymentStatusMessage;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
