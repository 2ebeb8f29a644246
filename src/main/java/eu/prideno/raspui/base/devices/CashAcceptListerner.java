/*
 * Receives each stacked bill or coin with its device index, container name, value and currency.
 */
package eu.prideno.raspui.base.devices;

import eu.prideno.sdk.common.Currency;

public interface CashAcceptListerner {
    void billStacked(int index, String container, int value, Currency currency);
    void coinStacked(int index, String container, int value, Currency currency);
}
