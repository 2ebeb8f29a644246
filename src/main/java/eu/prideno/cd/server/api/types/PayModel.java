package eu.prideno.cd.server.api.types;

/**
 * How a transaction was paid; the device stores the constant's name in Transaction.PayModel.
 */
public enum PayModel {
    Cash,
    Card
}
