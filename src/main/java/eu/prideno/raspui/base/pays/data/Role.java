/*
 * User roles and the access checks derived from them.
 */
package eu.prideno.raspui.base.pays.data;

public enum Role {
    Public,
    Cashier,
    Supervisor,
    Manager,
    Admin,
    Www,
    Convoy;
    
    /**
     * Each check below admits fewer roles: cashier access includes supervisory, supervisory
     * includes managerial, and managerial includes administrative.
     */
    public boolean hasSupervisoryAccess()
    {
        return
                this == Role.Supervisor
                || this == Role.Manager
                || this == Role.Admin;
    }
    
    public boolean hasManagerialAccess()
    {
        return
                this == Role.Manager
                || this == Role.Admin;
    }
    
    public boolean hasAdministrativeAccess()
    {
        return
                this == Role.Admin;
    }
    
    public boolean hasCashierAccess()
    {
        return
                this == Role.Cashier
                || this == Role.Supervisor
                || this == Role.Manager
                || this == Role.Admin;
    }

    /**
     * Convoy can log in without cashier access, while Public and Www cannot log in.
     */
    public boolean canLogIn()
    {
        return
                this == Role.Cashier
                || this == Role.Supervisor
                || this == Role.Manager
                || this == Role.Admin
                || this == Role.Convoy;
    }
}
