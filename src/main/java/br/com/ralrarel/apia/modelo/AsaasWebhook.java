/*
 * Holds a webhook payload as bound by Jackson: an event name, a nested PaymentInfo object and
 * several optional top-level fields.
 */
package br.com.ralrarel.apia.modelo;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AsaasWebhook {
	 /**
	  * Bound through setEvent, since it carries no annotation.
	  */
	 private String event;
	    /**
	     * The JSON key payment fills this field, and getPayment and setPayment use the same name,
	     * so reading and writing agree.
	     */
	    @JsonProperty("payment")
	    private PaymentInfo paymentInfo;
	    @JsonProperty("paymentLink")
	    private String paymentLink;
	    @JsonProperty("originalValue")
	    private Double originalValue;
	    @JsonProperty("interestValue")
	    private Double interestValue;
	    @JsonProperty("pixTransaction")
	    private Object pixTransaction;
	    @JsonProperty("paymentDate")
	    private String paymentDate;
	    @JsonProperty("installmentNumber")
	    private Integer installmentNumber;
	    @JsonProperty("nossoNumero")
	    private String nossoNumero;
	    @JsonProperty("bankSlipUrl")
	    private String bankSlipUrl;

	    public String getEvent() {
	        return event;
	    }

	    public void setEvent(String event) {
	        this.event = event;
	    }

	    public PaymentInfo getPayment() {
	        return paymentInfo;
	    }

	    public void setPayment(PaymentInfo paymentInfo) {
	        this.paymentInfo = paymentInfo;
	    }

	    /**
	     * The nested payment object; its dates stay as the raw strings sent rather than parsed
	     * values.
	     */
	    public static class PaymentInfo {
	        private String id;
	        private String customer;
	        @JsonProperty("dueDate")
	        private String dueDate;
	        @JsonProperty("netValue")
	        private double netValue;
	        /**
	         * Unannotated fields like this one bind through their setters by matching name.
	         */
	        private String externalReference;
	        @JsonProperty("transactionReceiptUrl")
	        private String transactionReceiptUrl;
	        private String status;

	        public String getId() {
	            return id;
	        }

	        public void setId(String id) {
	            this.id = id;
	        }

	        public String getCustomer() {
	            return customer;
	        }

	        public void setCustomer(String customer) {
	            this.customer = customer;
	        }

	        public String getDueDate() {
	            return dueDate;
	        }

	        public void setDueDate(String dueDate) {
	            this.dueDate = dueDate;
	        }

	        public double getNetValue() {
	            return netValue;
	        }

	        public void setNetValue(double netValue) {
	            this.netValue = netValue;
	        }

	        public String getExternalReference() {
	            return externalReference;
	        }

	        public void setExternalReference(String externalReference) {
	            this.externalReference = externalReference;
	        }

	        public String getTransactionReceiptUrl() {
	            return transactionReceiptUrl;
	        }

	        public void setTransactionReceiptUrl(String transactionReceiptUrl) {
	            this.transactionReceiptUrl = transactionReceiptUrl;
	        }

	        public String getStatus() {
	            return status;
	        }

	        public void setStatus(String status) {
	            this.status = status;
	        }
	    }
}
