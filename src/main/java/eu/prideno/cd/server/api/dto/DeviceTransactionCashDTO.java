/*
 * Data holder for one cash entry tied to a transaction. It has the same fields as
 * DeviceServiceCashDTO, except that transactionCashId and transactionId replace the two service
 * identifiers. Each field has a getter and setter that pass the value through unchanged; no method
 * derives or checks anything.
 */
package eu.prideno.cd.server.api.dto;

public class DeviceTransactionCashDTO {
    /**
     * The fields are package-private; unset ints read 0 and unset Strings read null. A
     * reflection-based mapper such as Gson would use these field names rather than the accessor
     * names.
     */
    int transactionCashId;
    int transactionId;
    String name;
    int value;
    String currency;
    /**
     * The sum and count groups have the same five stages (before, change, added, given back,
     * after); no stage is computed from or checked against the others here.
     */
    int sumBefore;
    int sumChange;
    int sumAdded;
    int sumGivenBack;
    int sumAfter;
    int countBefore;
    int countChange;
    int countAdded;
    int countGivenBack;
    int countAfter;

    /**
     * Setters store any int as given, including zero or negative values. Accessors do not follow
     * field order; the transactionCashId pair comes near the end.
     */
    public int getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getSumBefore() {
        return sumBefore;
    }

    public void setSumBefore(int sumBefore) {
        this.sumBefore = sumBefore;
    }

    public int getSumChange() {
        return sumChange;
    }

    public void setSumChange(int sumChange) {
        this.sumChange = sumChange;
    }

    public int getSumAfter() {
        return sumAfter;
    }

    public void setSumAfter(int sumAfter) {
        this.sumAfter = sumAfter;
    }

    public int getCountBefore() {
        return countBefore;
    }

    public void setCountBefore(int countBefore) {
        this.countBefore = countBefore;
    }

    public int getCountChange() {
        return countChange;
    }

    public void setCountChange(int countChange) {
        this.countChange = countChange;
    }

    public int getCountAfter() {
        return countAfter;
    }

    public void setCountAfter(int countAfter) {
        this.countAfter = countAfter;
    }

    public int getTransactionCashId() {
        return transactionCashId;
    }

    public void setTransactionCashId(int transactionCashId) {
        this.transactionCashId = transactionCashId;
    }

    public int getSumAdded() {
        return sumAdded;
    }

    public void setSumAdded(int sumAdded) {
        this.sumAdded = sumAdded;
    }

    public int getSumGivenBack() {
        return sumGivenBack;
    }

    public void setSumGivenBack(int sumGivenBack) {
        this.sumGivenBack = sumGivenBack;
    }

    public int getCountAdded() {
        return countAdded;
    }

    public void setCountAdded(int countAdded) {
        this.countAdded = countAdded;
    }

    public int getCountGivenBack() {
        return countGivenBack;
    }

    public void setCountGivenBack(int countGivenBack) {
        this.countGivenBack = countGivenBack;
    }
}
