/*
 * Kind of a product parameter, chosen from its XML type attribute.
 */
package eu.prideno.raspui.base.pays.data;

public enum ProductParameterType {
    Text, Iban, Money;
}
