package br.com.ralrarel.apia.modelo;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AsaasWebhook {
	 private String event;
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

	    public static class PaymentInfo {
	        private String id;
	        private String customer;
	        @JsonProperty("dueDate")
	        private String customDueDate;
	        @JsonProperty("netValue")
	        private double customNetValue;
	        private String externalReference;
	        @JsonProperty("transactionReceiptUrl")
	        private String customTransactionReceiptUrl;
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

	        public String getCustomDueDate() {
	            return customDueDate;
	        }

	        public void setCustomDueDate(String customDueDate) {
	            this.customDueDate = customDueDate;
	        }

	        public double getCustomNetValue() {
	            return customNetValue;
	        }

	        public void setCustomNetValue(double customNetValue) {
	            this.customNetValue = customNetValue;
	        }

	        public String getExternalReference() {
	            return externalReference;
	        }

	        public void setExternalReference(String externalReference) {
	            this.externalReference = externalReference;
	        }

	        public String getCustomTransactionReceiptUrl() {
	            return customTransactionReceiptUrl;
	        }

	        public void setCustomTransactionReceiptUrl(String customTransactionReceiptUrl) {
	            this.customTransactionReceiptUrl = customTransactionReceiptUrl;
	        }

	        public String getStatus() {
	            return status;
	        }

	        public void setStatus(String status) {
	            this.status = status;
	        }
	    }
}
