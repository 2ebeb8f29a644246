/*
 * Lists the aggregation kinds, each with a Money and an int starting value. RecordsetAggregation
 * calls getInitial, then updateValue for each cell, then finalize.
 */
package eu.prideno.common.sdb;

import eu.prideno.common.data.Money;

public enum RecordsetAggregationType {
	Minimum(new Money(Integer.MAX_VALUE),Integer.MAX_VALUE),
	Maximum(new Money(Integer.MIN_VALUE),Integer.MIN_VALUE),
	Sum(Money.ZERO,0),
	Average(Money.ZERO,0)
	;
	
	private final Money initialMoney;
	private final Integer initialInt;
	RecordsetAggregationType(Money initialMoney, Integer initialInt){ 
		this.initialMoney = initialMoney;
		this.initialInt = initialInt;
	}
	/**
	 * Returns the Money starting value only when the argument is a Money; any other argument gives
	 * null.
	 */
	public <T>T getInitial(T t) {
		if(t instanceof Money)
			return (T)initialMoney;
		return null;
	}
	@SuppressWarnings("unchecked")
	public <T> T updateValue(T a, T b) {
		// Only Sum with an Aggregable first argument combines values. Sum on anything else falls
		// into default and throws, as do all other kinds.
		switch(this) {
		case Sum:
			if(a instanceof Aggregable)
				return (T)((Aggregable)a).add(b);
		default:
			throw new UnsupportedOperationException("Aggregation not supported");
		}
	}
	public <T>T finalize(T value){
		switch(this) {
		default:
			return value;
		}
	}
}
