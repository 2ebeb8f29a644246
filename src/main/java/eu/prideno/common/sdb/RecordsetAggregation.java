/*
 * Totals one money column of a recordset into a financial string. It rewinds the cursor and walks
 * every row, skipping null or empty cells. The remaining cells go through the aggregation type's
 * initial, update and finalize steps.
 */
package eu.prideno.common.sdb;

import eu.prideno.common.data.Money;

public class RecordsetAggregation {
	public static String get(RecordsetAggregationType rat, Recordset rs, int fieldIndex) {
		RecordsetFieldType fieldType  = rs.getFieldType(fieldIndex);
		int count=0;
		// This resets the shared cursor to row 0, and the loop leaves it at eof, so a caller's
		// position is lost.
		rs.first();
		switch(fieldType) {
		case MoneyField:
				Money value = rat.getInitial(Money.ZERO); 
				while(!rs.eof()) {
					String fv = rs.getValue(fieldIndex);
					if(fv==null||fv.isEmpty()) {
						rs.next();
						continue;
					}
					value = rat.updateValue(value,rs.getMoney(fieldIndex));
					count++;
					rs.next();
				}				
				return rat.finalize(value).toFinancialString();
		default:
			throw new UnsupportedOperationException("Field type "+fieldType.toString()+" is not supporteed for aggregation");
		}
	}
}
