/*
 * Outcomes of starting a transaction, each with a numeric code.
 */
package eu.prideno.raspui.base.pays.data;

public enum TransactionStartResult {
    Invalid(0),
    Locked(1),
    Failure(2),
    Service(3),
    Busy(4),
    Success(5),
    Cancelled(6),
    Timeout(7),
    Error(8);

    /**
     * The codes match declaration order, from 0 for Invalid up to 8 for Error.
     */
    int
        resultCode;

    public int getResultCode(){
        return resultCode;
    }
    
    TransactionStartResult(int resultCode){
        this.resultCode = resultCode;
    }
}
