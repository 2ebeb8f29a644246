/*
 * A named form with a display name and a map of parameters whose keys compare ignoring case, so
 * 'Amount' and 'amount' find the same entry.
 */
package eu.prideno.raspui.base.pays.data;

import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;

public class ProductForm {
    /**
     * Returns the field itself, so callers add parameters to the form through this map.
     */
    public Map<String, ProductParameter> getParameters() {
        return parameters;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }
    private final String 
            name,
            displayName;
    private final Map<String, ProductParameter> parameters = new LinkedTreeMap<String, ProductParameter>(String::compareToIgnoreCase);

    public ProductForm(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }
}
