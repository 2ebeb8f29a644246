package eu.prideno.sdk.common;

/**
 * Kind of device. The status name is the middle part of the state class "dev.<name>.<ident>".
 */
public enum HardwareType {
    BillAcceptor("bill"),
    ChangeGiver("change"),
    GPIO("gpio");

    private final String deviceStatusName;

    HardwareType(String deviceStatusName) {
        this.deviceStatusName = deviceStatusName;
    }

    public String getDeviceStatusName() {
        return deviceStatusName;
    }
}
