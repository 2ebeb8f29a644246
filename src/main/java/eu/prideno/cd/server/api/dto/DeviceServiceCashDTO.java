/*
 * Data holder for one cash entry tied to a service: two identifiers, a name, a value and currency,
 * and two parallel groups of five counters. Every field has a getter and setter that store and
 * return it unchanged, with no validation or derived values.
 */
package eu.prideno.cd.server.api.dto;

public class DeviceServiceCashDTO {

    /**
     * The fields are package-private; unset ints read 0 and unset Strings read null. A
     * reflection-based mapper such as Gson would use these field names, not the accessor names.
     */
    int serviceCashId;
    int serviceId;
    String name;
    int value;
    String currency;
    /**
     * The sum group and the count group use the same five stages: before, change, added, given
     * back and after. Nothing here computes one stage from another, so sumAfter is never checked
     * against sumBefore and sumChange.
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
     * Setters overwrite without range checks, so zero or negative values are stored as given. The
     * accessors do not follow field order; the serviceCashId pair comes near the end.
     */
    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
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

    public int getServiceCashId() {
        return serviceCashId;
    }

    public void setServiceCashId(int serviceCashId) {
        this.serviceCashId = serviceCashId;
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
