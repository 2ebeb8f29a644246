/*
 * Ways a transaction can end: normally, or for one of four other reasons.
 */
package eu.prideno.raspui.base.pays.data;

public enum TransactionClose {
    Normal, Cancelled, Timeout, Interrupted, Rejected
}
