/*
 * The two transaction actions: start one or cancel it.
 */
package eu.prideno.raspui.base.pays.data;

public enum TransactionAction {
    Start, Cancel
}
