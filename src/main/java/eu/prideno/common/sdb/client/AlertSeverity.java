package eu.prideno.common.sdb.client;

/**
 * Ordered from least to most severe, so ordinal comparison follows severity.
 */
public enum AlertSeverity {
    
    /**
     * Generic information.
     */
    Info,
    
    /**
     * Warning appeared, but can be resolved without operator.
     */
    Warning,
    
    /**
     * Operator is advised to react.
     */
    Error,
    
    /**
     * Summary error. Needs almost immediate attention.
     */
    Fault,
    
    /**
     * Immediate reaction is necessary, failure around the corner.
     */
    Critical
}
