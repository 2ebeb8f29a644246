/*
 * Holds one product transaction: its id, operation, name, amount, custom fields and a set of named
 * forms that carry parameters. Forms and their parameters are keyed without regard to case.
 * getParameter searches across all forms, and getClientData uses it to build client details from
 * fixed parameter names.
 */
package eu.prideno.raspui.base.pays.data;

import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;

public class ProductData{
    private final String transactionId;
    private int amt;
    private boolean forceAskAmt = false;
    /**
     * Keys compare ignoring case, so 'Main' and 'main' name the same form; the map iterates in
     * insertion order.
     */
    private final Map<String, ProductForm> forms = new LinkedTreeMap<String, ProductForm>(String::compareToIgnoreCase);
    private String operationId;
    private String transactionName;    
    private String
            customNrb,
            customData,
            customTitle;

    public String getCustomNrb() {
        return customNrb;
    }

    public void setCustomNrb(String customNrb) {
        this.customNrb = customNrb;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getCustomTitle() {
        return customTitle;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }
    
    public String getOperation() {
        return operationId;
    }

    public void setOperation(String operation) {
        this.operationId = operation;
    }

    public boolean isForceAskAmt() {
        return forceAskAmt;
    }

    public void setForceAskAmt(boolean forceAskAmt) {
        this.forceAskAmt = forceAskAmt;
    }

    public String getTransactionName() {
        return transactionName;
    }

    public void setTransactionName(String transactionName) {
        this.transactionName = transactionName;
    }

    public int getAmt() {
        return amt;
    }

    public void setAmt(int amt) {
        this.amt = amt;
    }

    public Map<String, ProductForm> getProductForms() {
        return forms;
    }

    public ProductForm getProductForm(String formName) {
        return forms.get(formName);
    }

    public String getTransactionId() {
        return transactionId;
    }

    public ProductData(String transactionId) {
        this.transactionId = transactionId;
    }

    public ProductData(String transactionId, String operationId, String transactionName) {
        this.transactionId = transactionId;
        this.operationId = operationId;
        this.transactionName = transactionName;
    }

    /**
     * A form added under a name already present, ignoring case, replaces the earlier one in the
     * map.
     */
    public ProductForm addForm(String name, String displayName) {
        ProductForm form = new ProductForm(name, displayName);
        forms.put(name, form);
        return form;
    }

    /**
     * Returns the value from the first form, in iteration order, that holds the name, or null if
     * no form does. A parameter that is found but has a null value also yields null.
     */
    public String getParameter(String name){
        for (ProductForm form : forms.values())
        {
            if (form.getParameters().containsKey(name))
                return form.getParameters().get(name).value;
        }
        return null;
    }
    
    /**
     * Each missing parameter leaves its field null. The first name comes from 'clientFirstName',
     * else 'clientName'. The id comes from 'docNo' and the document from the transaction name.
     */
    public ClientDataDTO getClientData(){
        ClientDataDTO ret = new ClientDataDTO();
        
        ret.setBuildingNo(getParameter("clientBuildingNo"));
        ret.setCity(getParameter("clientCity"));
        ret.setDocument(getTransactionName());
        String name = getParameter("clientFirstName");
        if (name == null) {
            name = getParameter("clientName");
        }
        ret.setFirstName(name);
        ret.setFlatNo(getParameter("clientFlatNo"));
        ret.setId(getParameter("docNo")); 
        ret.setLastName(getParameter("clientLastName"));
        ret.setPostalCode(getParameter("clientPostalCode"));
        ret.setStreet(getParameter("clientStreet"));
        
        return ret;
    }
}
