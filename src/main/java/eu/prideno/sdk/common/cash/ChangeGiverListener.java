package eu.prideno.sdk.common.cash;

import eu.prideno.sdk.common.Currency;

/**
 * Events of a change giver. A payout by number completes with the container and count set; a
 * payout by amount completes with the value set and no container.
 */
public interface ChangeGiverListener {

    void itemAdded(int index, int value, Currency currency, boolean recyclable, String targetHopperName);

    void itemRetreived(int index, int value, int count, Currency currency, String sourceHopperName);

    void itemRejected(int index);

    void disengagedByError(int index, String message);

    void payoutComplete(int index, String container, int count, int countRemaining, int value, int valueRemaining);
}
