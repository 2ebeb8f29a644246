package eu.prideno.cd.server.api.dto;

import eu.prideno.common.data.DateTime;

/**
 * A change of an operator, sent by the device or by the server.
 */
public class DeviceOperatorChangeDTO {

    int operatorChangeId;
    int operatorId;
    String name;
    String displayName;
    String secret;
    String role;
    DateTime created;
    DateTime deleted;
    /**
     * Set by the server; the all-zero GUID marks the operator as deleted.
     */
    String pendingChange;

    public void setOperatorChangeId(int operatorChangeId) {
        this.operatorChangeId = operatorChangeId;
    }

    public int getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(int operatorId) {
        this.operatorId = operatorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setCreated(DateTime created) {
        this.created = created;
    }

    public void setDeleted(DateTime deleted) {
        this.deleted = deleted;
    }

    public String getPendingChange() {
        return pendingChange;
    }
}
