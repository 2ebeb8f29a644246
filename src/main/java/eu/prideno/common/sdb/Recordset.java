package eu.prideno.common.sdb;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.data.Money;

import java.util.Currency;
import java.util.Iterator;
import java.util.Map;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Collector;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Provides a tabular logical recordset.
 *
 */
public abstract class Recordset implements Record,RecordReader {

	/**
	 * Returns the rawData, stored in the recordset.
	 * @return String data.
	 */
	public abstract String[][] getData();
	@Deprecated
	public abstract RecordsetField[] getFields();
	/**
	 * Returns a field map.
	 * @return Map from each field name to its field information.
	 */
	public abstract Map<String,RecordsetField> getFieldMap();
	/**
	 * Returns field information per given index.
	 * @param index Zero-base index of the field.
	 * @return a RecordsetField object.
	 */
	public abstract RecordsetField getField(int index);
	/**
	 * Returns string content of the current record for the given field index
	 * @param fieldIndex : zero-based index
	 */
	public abstract String getValue(int fieldIndex);
	/**
	 * Returns string content for the given field index
	 * @param fieldIndex : zero-base index,
	 * @param rowIndex : zero-based index,
	 * @return string
	 */
	public abstract String getValue(int fieldIndex, int rowIndex);
	/**
	 * Returns record count.
	 * @return pozitive number of records
	 */
	public abstract int getRowCount();
	public abstract int getRowIndex();
	public abstract void setRowIndex(int pointerIndex);
	public abstract boolean isEmpty();
	@Override public abstract int getFieldCount();
	/**
	 * Gets an iterator instance for this instance.
	 * @return Iterator.
	 */
	public Iterator<Record> iterate() {
		// The cursor starts at -1 and moves only in hasNext, so each next() must follow exactly
		// one hasNext() call; calling next() twice returns the same row.
		return new Iterator<Record>() {
			int iteratedIndex=-1;
			@Override
			public boolean hasNext() {
				// hasNext advances the index as a side effect, so calling it twice in a row skips
				// a record.
				return ++iteratedIndex < getRowCount();
			}

			@Override
			public Record next() {				
				// The record is a pointer to this recordset at the row index, not a copy of the
				// row's values.
				return new RecordPointer(Recordset.this, iteratedIndex);
			}
		};
	}
	/**
	 * Gets a stream interface for the recordset.
	 * @return Stream interface.
	 */
	public Stream<Record> stream() {
		// The row count is read once, when the stream is built, as the size estimate.
		return StreamSupport.stream(Spliterators.spliterator(this.iterate(), this.getRowCount(), Spliterator.IMMUTABLE | Spliterator.NONNULL),false);
	}
	/**
	 * Collects result recordset from a data stream.
	 * @return a Collector object.
	 */
	public static Collector<Record,?,DynamicRecordset> collect(){
		// Marked CONCURRENT, yet the supplier, accumulator and combiner all work on
		// DynamicRecordset; partial results are merged by wrapping both in a new recordset.
		return Collector.<Record,DynamicRecordset>of(
				()->new DynamicRecordset()
				, (dr,record)->dr.addRow(record)
				, (a,b)->new DynamicRecordset(new Recordset[] {a,b})
				, Collector.Characteristics.CONCURRENT, Collector.Characteristics.IDENTITY_FINISH);
	}
	public abstract String getMeta();
	@Override
	public int getFieldIndex(String fname) {
		// A field map, when present, is used as the only lookup, and its key match decides case
		// sensitivity; the case-insensitive scan runs only without a map.
		Map<String, RecordsetField> fieldMap = this.getFieldMap();
		
		if(fieldMap!=null) {
			RecordsetField field = fieldMap.get(fname);
			if(field==null) return -1;
			return field.index;
		}
		
		if(fname==null) return -1;
		for(int i=0;i<this.getFieldCount();i++)
			if(fname.equalsIgnoreCase(this.getFieldName(i)))
				return i;
		return -1;
	}
	@Override
	public String getFieldName(int index) {
		return getField(index).getName();
	}
	@Override
	public RecordsetFieldType getFieldType(int index) {
		return this.getField(index).getFieldType();
	}
	//-------------------------------------------------------------------------	
	//GETTERS & SETTERS
	//-------------------------------------------------------------------------

	//performs error checking if getting field
	public String getValue(String fname) {
		if(fname==null) return null;
		// Reading at or past the last row throws instead of returning null.
		if(getRowIndex()>=this.getRowCount())
			throw new DataError("End of file read");
		int fieldIndex = getFieldIndex(fname); 
		if(fieldIndex>=0)
			return getValue(fieldIndex,getRowIndex());
		else
			throw new DataError("Field not found: "+fname);
	}
	@Override
	public boolean getBoolean(String fname) {
		String value = this.getValue(fname);
		// Only "t", "true" (either case) and "1" count as true; null, empty and anything else give
		// false.
		return value!=null 
				&& (value.equalsIgnoreCase("t")
						|| value.equals("1")
						|| value.equalsIgnoreCase("true")
						);
	}

	/**
	 * Quick way to map a record to recordset field.
	 * @param  <E> Enum class.
	 * @param enumClass : Enum class target.
	 * @param fname: field name.
	 * @return Enum value from the given enum class;
	 */
	@Override
	public <E extends Enum<E>> E getEnum(Class<E> enumClass, String fname){
		String value = this.getValue(fname);
		if(value==null || value.isEmpty()) return null;
		// Enum.valueOf matches the constant name exactly and throws on an unknown value.
		return Enum.valueOf(enumClass, value);
	}
	@Override
	public int getInteger(String fname){
		String value = this.getValue(fname);
		// Null or unparsable text gives 0, so 0 cannot be told apart from a bad value.
		if(value==null) return 0;
		try{
			return Integer.parseInt(value);
		}catch(NumberFormatException nfe){
			return 0;
		}
	}
	@Override
	public Money getMoney(String fname) {
		String value = this.getValue(fname);
		// Null or text that Money rejects with NumberFormatException gives Money.ZERO.
		if(value==null) return Money.ZERO;
		try{
			return new Money(value);
		}catch(NumberFormatException nfe){
			return Money.ZERO;
		}
	}
	@Override
	public Money getMoney(int field) {
		String value = this.getValue(field);
		if(value==null) return Money.ZERO;
		try{
			return new Money(value);
		}catch(NumberFormatException nfe){
			return Money.ZERO;
		}
	}
	@Override
	public Currency getCurrency(String fname) {
		String value = this.getValue(fname);
		if(value==null || value.isEmpty()) return null;
		// Currency.getInstance expects an ISO 4217 code and throws on an unknown one.
		return Currency.getInstance(value);
	}
	@Override
	public DateTime getDateTime(String fname) {
		String value = this.getValue(fname);
		if(value==null) return null;
		if(!value.isEmpty())
			try {
				return new DateTime(value);
			} catch (Exception e) {
				return null;
			}
		else return null;
	}
	//RECORSET NAVIGATION METHODS
	public boolean eof() {return getRowIndex()>=this.getRowCount();}
	/**
	 * Is an alias for !Eof()
	 * @return !Recordset.eof()
	 */
	@Override
	public boolean exists(){return !eof();}
	/**
	 * Separate cursor for read(); only first() resets it, so moving with next() or setRowIndex
	 * does not affect the next read().
	 */
	int readIndex = -1;
	public void first(){ readIndex=-1; this.setRowIndex(0);}
	public void last(){this.setRowIndex(this.getRowCount()-1);}
	public void next(){this.setRowIndex(this.getRowIndex()+1);}
	/**
	 * Moves to the next row and tells whether that row exists.
	 * @return true unless recordset.eof().
	 */
	public boolean read() {
		// The first call moves to row 0, so read() suits a while loop with no first() before it.
		this.setRowIndex(++readIndex);
		return !eof();
	}
	public void prior(){this.setRowIndex(this.getRowIndex()-1);}
	public boolean locate(String fldName, String value) {
		return locate(this.getFieldIndex(fldName),value);
	}
	public boolean locate(int colIndex, String value) {
		// On a match the cursor is left on the matching row; the old position is put back only
		// when nothing matches. The read() cursor is not touched.
		int savedRowIndex = getRowIndex();
		setRowIndex(0);
		while(!eof()) {
			// A null cell never matches; the search value may be null and then never matches.
			if(value!=null && value.equals(this.getValue(colIndex))) return true;
			this.next();	
		}
		this.setRowIndex(savedRowIndex);
		return false;
	}	
	public boolean locateIgnoreCase(String fldName, String value) {
		return locateIgnoreCase(this.getFieldIndex(fldName),value);
	}
	public boolean locateIgnoreCase(int colIndex, String value) {
		int savedRowIndex = getRowIndex();
		setRowIndex(0);
		while(!eof()) {
			if(value!=null && value.equalsIgnoreCase(this.getValue(colIndex))) return true;
			this.next();	
		}
		this.setRowIndex(savedRowIndex);
		return false;
	}
	String[] getFieldData(int fieldIndex) {
		String[] data = new String[this.getRowCount()];
		for(int i=0;i<this.getRowCount();i++)
			data[i] = this.getValue(fieldIndex,i);
		return data;
	}
	/**
	 * Returns a nullable value
	 */
	public String getValueNullable(String fname) {
		String v = getValue(fname);
		// A null cell, an empty one and a null fname all give null.
		if(v==null || v.length()==0) return null;
		return v;
	}
	/**
	 * RecordMapping
	 */
	public MappedRecord map() {
		return new MappedRecord(this);
	}
	public Recordset reverse() {
		return new ReversedRecordset(this);
	}
	/**
	 * Tells if a given field is null or empty
	 * @param fieldName
	 */
	@Override
	public boolean isNullOrEmpty(String fieldName) {
		String value = this.getValue(fieldName);
		return value==null || value.isEmpty();
	}
	/**
	 * Tells if a given field is null or empty
	 * @param field
	 */
	@Override
	public boolean isNullOrEmpty(int field) {
		String value = this.getValue(field);
		return value==null || value.isEmpty();
	}
	private static class DataError extends RuntimeException{		
		public DataError(String t) {
			super(t);
		}
	}
	
}
