/*
 * The four kinds of transaction: payment, product, voucher and online payment.
 */
package eu.prideno.raspui.base.pays.data;

public enum TransactionType {
    Payment, Product, Voucher, OnLinePayment
}
