package eu.prideno.cd.server.api.dto;

/**
 * The daily snapshot of a cash container.
 */
public class DeviceCashSnapshotDTO {

    int cashSnapshotId;
    int count;
    String name;
    String date;
    int sum;
    int value;

    public void setCashSnapshotId(int cashSnapshotId) {
        this.cashSnapshotId = cashSnapshotId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
