package eu.prideno.sdk.common.cash;

/**
 * The coin containers (hoppers, tubes) as a change giver sees them. A driver calls refresh()
 * before the index getters, and not from the event thread.
 */
public interface CashContainerManagement {

    int getContainerCount();

    String getContainerName(int index);

    int getContainerCount(String name);

    void setContainerCount(String name, int value);

    void refresh();

    int getContainerCount(int index);

    int getContainerValue(int index);

    int getContainerPriority(int index);

    int getContainerHardwareIndex(int index);
}
