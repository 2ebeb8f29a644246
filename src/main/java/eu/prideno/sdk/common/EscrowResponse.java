package eu.prideno.sdk.common;

/**
 * Handed out by a driver holding a bill in escrow; the receiver decides to stack it.
 */
public interface EscrowResponse {

    void escrowStack();
}
