package eu.prideno.cd.server.api.dto;

/**
 * The current content of a cash container.
 */
public class DeviceCashContainerDTO {

    int cashContainerId;
    int capacity;
    int count;
    String name;
    int sum;
    int value;
    String webComponentIndex;
    String webComponentClass;

    public void setCashContainerId(int cashContainerId) {
        this.cashContainerId = cashContainerId;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setWebComponentIndex(String webComponentIndex) {
        this.webComponentIndex = webComponentIndex;
    }

    public void setWebComponentClass(String webComponentClass) {
        this.webComponentClass = webComponentClass;
    }
}
