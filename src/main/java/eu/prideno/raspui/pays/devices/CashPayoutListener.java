package eu.prideno.raspui.pays.devices;

import eu.prideno.sdk.common.Currency;
import eu.prideno.sdk.common.cash.DispenseCount;

import java.util.Map;

/**
 * Callbacks for cash payout progress and completion, reported per device id and per note or coin
 * denomination.
 */
public interface CashPayoutListener {

    public void payoutComplete(int requested, int remaining);

    public void billDispensed(int deviceId, String container, int denomination, Currency payoutCurrency);

    public void coinDispensed(int deviceId, String container, int denomination, int count, Currency payoutCurrency);

    /**
     * Overload that reports completion as a map of dispense counts instead of the requested and
     * remaining amounts.
     */
    public void payoutComplete(Map<String, DispenseCount> payoutValue);


}
