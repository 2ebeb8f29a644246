/*
 * Describes one product form parameter read from the attributes of an XML element. It holds the
 * label, default value, validation pattern, flags and type, plus a current value that callers can
 * change.
 */
package eu.prideno.raspui.base.pays.data;

import org.w3c.dom.Element;

public class ProductParameter{

    String 
            name, 
            aggregator, 
            label,
            defaultValue, 
            value,
            regExp;
    boolean 
            mendatory, 
            readOnly,
            visible;
    ProductParameterType
            type;

    /**
     * Element.getAttribute returns an empty string for an absent attribute. By default the
     * parameter is therefore optional, editable, visible and of type Text. Only 'false' hides it,
     * and only 'M', in any case, makes it required.
     */
    public ProductParameter(Element element){
        this.name = element.getAttribute("name");
        this.aggregator = element.getAttribute("aggregator");
        this.mendatory = "M".equalsIgnoreCase(element.getAttribute("required"));
        this.label = element.getAttribute("label");
        this.defaultValue = element.getAttribute("value");
        this.regExp = element.getAttribute("regExp");
        this.value = defaultValue;
        this.readOnly = "true".equalsIgnoreCase(element.getAttribute("readOnly"));
        this.visible = !"false".equalsIgnoreCase(element.getAttribute("visible"));

        String tStr = element.getAttribute("type");
        // The match is case-sensitive: 'M' gives Money, 'I' gives Iban, and anything else,
        // lowercase included, gives Text.
        switch(tStr){
            case "M":
                type = ProductParameterType.Money;
                break;
            case "I":
                type = ProductParameterType.Iban;
                break;
            default:
                type = ProductParameterType.Text;
        }
    }
    
    public String getName() {
        return name;
    }

    public String getAggregator() {
        return aggregator;
    }

    public boolean isMendatory() {
        return mendatory;
    }

    public String getLabel() {
        return label;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getValue() {
        return value;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getRegExp() {
        return regExp;
    }

    public ProductParameterType getType() {
        return type;
    }
    
    public void setValue(String value) {
        this.value = value;
    }
}
