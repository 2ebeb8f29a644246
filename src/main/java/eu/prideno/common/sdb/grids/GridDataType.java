/*
 * Kinds of grid column, mapped from recordset field types or from names, with getIndex turning a
 * cell string into a double sort key for the kinds isIndexable accepts.
 */
package eu.prideno.common.sdb.grids;

import eu.prideno.common.sdb.RecordsetFieldType;

import java.text.DateFormat;

public enum GridDataType { 
	
	Text,                
	Number,                 
	DateTime,                 
	ImageIndex,                   
	Checkbox,
	AutoLP,
	DivText,
	Money,
	Image; 
	
	/**
	 * Text, DateTime and DivText are sorted by collation keys instead of getIndex.
	 */
	public boolean isIndexable() { 
		
		return this != Text && this != DateTime && this != DivText;
	} 
	
	/**
	 * Unknown names, and a null name, fall back to Text.
	 */
	public static GridDataType getDataType(String dataTypeName) { 
		try { 
		return valueOf(dataTypeName); 
		} catch (Exception ex) {
		
		return Text;
		} 
	} 
	
	public static GridDataType getDataType(RecordsetFieldType recordsetFieldType) { 
		switch (recordsetFieldType) {                    
	                case DateTimeField: return DateTime;
	                // Floats map to Text, so they sort by collation rather than numerically.
	                case FloatField: return Text;                   
	                case GuidField: return Text;                    
	                case BinaryField: return Checkbox;
	                case IntegerField: return Number;                         
	                case LongField: return Number;                        
	                case MoneyField: return Money;
	                case RecordsetField: return Text;                         
	                case StringField: return Text;                        
	                case ChecksumField: return Text;                         
	                default: return Text;                      
		} 
	} 
	
	
	/**
	 * Each constant holds its own instance, used by getIndex for DateTime cells.
	 */
	DateFormat dateFormat = DateFormat.getDateTimeInstance(); 
	
	public boolean isDivText() { 
		return this == DivText; 
	} 
	
	public double getIndex(String value) { 
		
		switch (this) {  
			// 1 for "1" or "true", 0 for "0" or "false", ignoring case for the words, -1 for
			// anything else.
			case Checkbox: return (value.equals("1") || value.equalsIgnoreCase("true")) ? 1 : ((value.equals("0") || value.equalsIgnoreCase("false")) ? 0: -1);  
			case DateTime: try {     
				if (value != null && value.isEmpty()) { 
					return 0; 
				}    
				else { 
					// Empty text and unparseable dates both give 0; otherwise the parsed time in
					// milliseconds divided by 8.64E06.
					return dateFormat.parse(value).getTime() / 8.64E06; 
				}    
			} catch (Exception ex) { 
				return 0;  
			} 
			// A blank cell gives -1.0E-7, just below zero, so blanks sort before a zero value.
			case ImageIndex: return (value != null && !value.isEmpty() ? Double.valueOf(value) : -1.0E-7f );  
			case Number: 
			case AutoLP:
				{ 
					// Keeps only digits, so "1,234.5" gives 12345 and signs and separators are
					// lost.
					String nv = ""; 
					for (int i = 0; i < value.length(); i++)  
						if (Character.isDigit(value.charAt(i))) {
							nv += value.charAt(i);
						} 
						return (nv.isEmpty() ? -1.0E-7f : Double.valueOf(nv)); 
					}                  
			case Money: return (value != null && !value.isEmpty() ? Double.valueOf(value) : -1.0E-7f ); 
			default: return 0; 
		} 
	} 
}
