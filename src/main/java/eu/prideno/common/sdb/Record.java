package eu.prideno.common.sdb;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.data.Money;

import java.util.Currency;

/**
 * One row of data with named fields. The typed getters parse the text value as Recordset does.
 */
public interface Record {
	int getFieldCount();
	String getFieldName(int index);
	int getFieldIndex(String fname);
	RecordsetFieldType getFieldType(int index);
	String getValue(int fieldIndex);
	String getValue(String fname);
	default boolean getBoolean(String fname) {
		String value = this.getValue(fname);
		return value!=null
				&& (value.equalsIgnoreCase("t")
						|| value.equals("1")
						|| value.equalsIgnoreCase("true")
						);
	}
	default int getInteger(String fname) {
		String value = this.getValue(fname);
		if(value==null) return 0;
		try{
			return Integer.parseInt(value);
		}catch(NumberFormatException nfe){
			return 0;
		}
	}
	default Money getMoney(String fname) {
		return toMoney(this.getValue(fname));
	}
	default Money getMoney(int field) {
		return toMoney(this.getValue(field));
	}
	default Currency getCurrency(String fname) {
		String value = this.getValue(fname);
		if(value==null || value.isEmpty()) return null;
		return Currency.getInstance(value);
	}
	default DateTime getDateTime(String fname) {
		String value = this.getValue(fname);
		if(value==null || value.isEmpty()) return null;
		try {
			return new DateTime(value);
		} catch (Exception e) {
			return null;
		}
	}
	default <E extends Enum<E>> E getEnum(Class<E> enumClass, String fname) {
		String value = this.getValue(fname);
		if(value==null || value.isEmpty()) return null;
		return Enum.valueOf(enumClass, value);
	}
	boolean exists();
	default boolean isNullOrEmpty(String fieldName) {
		String value = this.getValue(fieldName);
		return value==null || value.isEmpty();
	}
	default boolean isNullOrEmpty(int field) {
		String value = this.getValue(field);
		return value==null || value.isEmpty();
	}
	MappedRecord map();
	Recordset getRecordset();
	int getRowIndex();

	private static Money toMoney(String value) {
		if(value==null) return Money.ZERO;
		try{
			return new Money(value);
		}catch(NumberFormatException nfe){
			return Money.ZERO;
		}
	}
}
