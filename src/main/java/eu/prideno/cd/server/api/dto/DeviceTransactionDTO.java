/*
 * Data holder for one device transaction: an id, integer cash and card fields, a product menu
 * number, type and close strings, created and terminated times, a PayModel, three String data
 * fields, and billing fields. All nineteen fields have a getter and setter that store or return
 * the value unchanged, so nothing is derived, defaulted or validated here.
 */
package eu.prideno.cd.server.api.dto;

import eu.prideno.cd.server.api.types.PayModel;
import eu.prideno.common.data.DateTime;

public class DeviceTransactionDTO {

    /**
     * The fields are package-private. Ints start at 0 and object fields at null until set, so an
     * unset created, terminated or billingCreated reads as null.
     */
    int transactionId;
    int cashIn;
    int cashOut;
    int cashRequested;
    int cashReported;
    int cardIn;
    int productMenu;
    String transactionType;
    /**
     * DateTime and PayModel values are kept by reference; each setter stores the object it is
     * given without copying it.
     */
    DateTime created;
    DateTime terminated;
    PayModel payModel;
    /**
     * clientData, productData and terminalData are plain Strings, and nothing here parses or
     * checks what they contain.
     */
    String clientData;
    String productData;
    String terminalData;
    String close;
    /**
     * The billing fields are independent: setting one of billingStatus, billingId, billingHash or
     * billingCreated leaves the others unchanged.
     */
    String billingStatus;
    String billingId;
    String billingHash;
    DateTime billingCreated;

    /**
     * Accessors do not follow field order, so the payModel pair comes first and productMenu comes
     * last.
     */
    public PayModel getPayModel() {
        return payModel;
    }

    public void setPayModel(PayModel payModel) {
        this.payModel = payModel;
    }

    public int getCashRequested() {
        return cashRequested;
    }

    public void setCashRequested(int cashRequested) {
        this.cashRequested = cashRequested;
    }

    public String getClientData() {
        return clientData;
    }

    public void setClientData(String clientData) {
        this.clientData = clientData;
    }

    public String getProductData() {
        return productData;
    }

    public void setProductData(String productData) {
        this.productData = productData;
    }

    public String getTerminalData() {
        return terminalData;
    }

    public void setTerminalData(String terminalData) {
        this.terminalData = terminalData;
    }

    public int getCashReported() {
        return cashReported;
    }

    public void setCashReported(int cashReported) {
        this.cashReported = cashReported;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public DateTime getTerminated() {
        return terminated;
    }

    public void setTerminated(DateTime terminated) {
        this.terminated = terminated;
    }

    public int getTransactionId() {
        return transactionId;
    }

    /**
     * The parameter is named deviceTransactionId but is stored in transactionId, which is what
     * getTransactionId returns.
     */
    public void setTransactionId(int deviceTransactionId) {
        this.transactionId = deviceTransactionId;
    }

    public int getCashIn() {
        return cashIn;
    }

    public void setCashIn(int cashIn) {
        this.cashIn = cashIn;
    }

    public int getCashOut() {
        return cashOut;
    }

    public void setCashOut(int cashOut) {
        this.cashOut = cashOut;
    }

    public DateTime getCreated() {
        return created;
    }

    public void setCreated(DateTime created) {
        this.created = created;
    }

    public int getCardIn() {
        return cardIn;
    }

    public void setCardIn(int cardIn) {
        this.cardIn = cardIn;
    }

    public String getClose() {
        return close;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public String getBillingStatus() {
        return billingStatus;
    }

    public void setBillingStatus(String billingStatus) {
        this.billingStatus = billingStatus;
    }

    public String getBillingId() {
        return billingId;
    }

    public void setBillingId(String billingId) {
        this.billingId = billingId;
    }

    public String getBillingHash() {
        return billingHash;
    }

    public void setBillingHash(String billingHash) {
        this.billingHash = billingHash;
    }

    public DateTime getBillingCreated() {
        return billingCreated;
    }

    public void setBillingCreated(DateTime billingCreated) {
        this.billingCreated = billingCreated;
    }

    public int getProductMenu() {
        return productMenu;
    }

    public void setProductMenu(int productMenu) {
        this.productMenu = productMenu;
    }
}
