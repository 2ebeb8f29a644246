/*
 * Keeps a grid's rows in memory as vectors of string cells and serves them through GridDataSource,
 * with column settings held in columnInfos. Sorting reorders dataRows in place: createKeys builds
 * one key per stored row, quicksort swaps rows and keys together, and the keys are dropped
 * afterwards. Filtering never moves rows; it fills filterIndex with the storage positions of
 * matching rows, and getRowCount, getData and getSummary read through it while filtered is
 * nonzero. Because of this, sort reruns the last filter once rows have moved. Column summaries are
 * cached until a filter or a change notification clears them, and notifications are held while
 * locked and sent by unlock.
 */
package eu.prideno.common.sdb.grids;

import eu.prideno.common.data.MoneyContainer;
import eu.prideno.common.sdb.Recordset;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class BufferedDataSource implements GridDataSource { 
	
	/**
	 * Receivers of dataChanged and modelChanged calls, notified in the order they were added.
	 */
	Vector<DataClient> dataClients = new Vector<DataClient>();
	public Vector<ColumnInfo> columnInfos = new Vector<ColumnInfo>(); 
	/**
	 * Its order is the current sort order, and filterIndex refers into it by position.
	 */
	Vector<DataRow> dataRows = new Vector<DataRow>();
	
	
	public BufferedDataSource() { 		
	}
	
	/**
	 * Recordset data is indexed by field first, so data[j][i] is field j of row i. Each field
	 * becomes a Text column of width 100, and the current row starts at the first row when there
	 * is one.
	 */
	public BufferedDataSource(Recordset recordset) { 
	  String[][] data = recordset.getData();
	  for (int i=0; i < recordset.getFieldCount(); ++i)  
		  addColumn(i, i, recordset.getFieldName(i), 100, GridDataType.Text); 
	  for (int i=0; i < recordset.getRowCount(); ++i) { 
		  DataRow row = new DataRow();
		  for (int j=0; j < recordset.getFieldCount(); ++j) 
			  row.columns.add(data[j][i]); 
		  dataRows.add(row); 
	  } 
	  meta = recordset.getMeta(); 
	  if (dataRows.size() > 0) {
		  rowIndex = 0; 
	  }
	} 
	
	private String meta = ""; 
	
	/**
	 * -1 means no column has been sorted yet, so the first sort call always builds keys.
	 */
	private int sortColumnIndex = -1;	
	private int sortMultiplier = 1;
	private GridDataSource.SortOrder sortOrder = GridDataSource.SortOrder.Ascending; 
	private Collator collator = Collator.getInstance(); 
	/**
	 * keys and iKeys run parallel to dataRows and exist only during a sort; numeric tells which
	 * one is in use.
	 */
	private Vector<CollationKey> keys; 
	private double[] iKeys; 
	private boolean numeric; 
	
	/**
	 * With useIndex the matching sort keys are swapped too, so each key stays beside its row while
	 * quicksort runs; invert passes false because no keys exist then.
	 */
	private void exchangeRecord(int indexA, int indexB, boolean useIndex) { 
		if (dataRows.size() < 2) { 
			return;
		}
		DataRow rowA, rowB;  
		rowA = dataRows.get(indexA);      
		rowB = dataRows.get(indexB);
		dataRows.set(indexB, rowA);     
		dataRows.set(indexA, rowB);
		if (useIndex) { 
			if (numeric) {
				double temp = iKeys[indexA]; 
				iKeys[indexA] = iKeys[indexB];
				iKeys[indexB] = temp; 
			} else { 
				CollationKey keyA, keyB; 
				keyA = keys.get(indexA); 
				keyB = keys.get(indexB);
				keys.set(indexA, keyB);
				keys.set(indexB, keyA);
			}
		}
	}             
	/**
	 * Returns -1 when the row should come before the pivot; numeric keys are compared after
	 * applying sortMultiplier, so descending order puts larger values first.
	 */
	private int compareRows(int index, Double pivotD, CollationKey pivotCK) { 
		if (numeric) {
			// Example, descending: values 3 and 5 become -3 and -5, and -5 < -3 puts the row with
			// 5 first.
			double value = iKeys[index] * sortMultiplier;
			if (value == pivotD) {
				return 0;
			} else if (value < pivotD) {
				return -1; 
			} else { 
				return 1; 
			}
		} else { 
			return keys.get(index).compareTo(pivotCK) * sortMultiplier; 
		}
	}
	/**
	 * Partitions low..high inclusive around the middle row. The pivot key is copied before the
	 * loop, so swaps that move the pivot row leave it unchanged; the two sides left at j and i are
	 * then sorted recursively.
	 */
	private void quicksort(int low, int high) { 
		int i = low, j = high;
		int pivotidx = low + (high - low) / 2; 
		Double pivotD = null; 
		CollationKey pivotCK = null; 
		if (numeric) { 
			pivotD = iKeys[pivotidx] * sortMultiplier;       
		} else { 
			pivotCK = keys.get(pivotidx); 
		}
		
		//Divide into two lists
		while (i <= j) { 
		//Skip elements on the left that already precede the pivot
		while (compareRows(i, pivotD, pivotCK) < 0) {  
			i++;
		}
		
		//Skip elements on the right that already follow the pivot
		while (compareRows(j, pivotD, pivotCK) > 0) { 
			j--;
		}
		//Exchange the pair found on the wrong sides of the pivot
		if (i <= j) { 
			exchangeRecord(i, j, true);
			i++;
			j--;         
		}       
	}         
	
	//Recursion
	if (low < j) {
		quicksort(low, j); 
	}
	
	if (i < high) { 
		quicksort(i, high); 
	}
	} 
	
	/**
	 * Reads the string as base-256 digits, last character least significant, each digit being
	 * Character.getNumericValue masked to 0..255, so a result of -1 counts as 255. Example: "12"
	 * gives 2 + 1*256 = 258.
	 */
	private double indexFText(String data) { 
		double x = 0;
		double multiplier = 1; 
		for (int i = data.length()-1; i >= 0; --i) {
			x += multiplier * (Character.getNumericValue(data.charAt(i)) & 0xFF);   
			multiplier *= 256; 
		}
		return x;
	}
	
	/**
	 * Keys cover every stored row, not only visible ones. Money columns take the first branch and
	 * use indexFText rather than getIndex; other indexable types use getIndex; the rest get
	 * collation keys, with DivText cells zero-padded by getOrgData.
	 */
	private void createKeys() {
		ColumnInfo cInfo = getColumnInfo(sortColumnIndex); 
		if (cInfo.isTextFrontIndexSort() || cInfo.getDataType() == GridDataType.Money) {
			numeric = true; 
			iKeys = new double[getOrgRowCount()];
			for (int i = 0; i < getOrgRowCount(); i++) { 
				iKeys[i] = indexFText(dataRows.get(i).columns.get(sortColumnIndex));
			} 
		} else if (cInfo.getDataType().isIndexable()) {
			numeric = true; 
			iKeys = new double[getOrgRowCount()];
			GridDataType gdt = cInfo.getDataType(); 
			for (int i = 0; i < getOrgRowCount(); i++) { 
				iKeys[i] = gdt.getIndex(dataRows.get(i).columns.get(sortColumnIndex));
			} 
		} else { 
			numeric = false; 
			keys = new Vector<CollationKey>();
			keys.setSize(getOrgRowCount());
			for (int i = 0; i < getOrgRowCount(); i++) {
			keys.set(i, collator.getCollationKey(getOrgData(sortColumnIndex, i, cInfo.getDataType().isDivText())));
			}
		} 
	} 
	private void disposeKeys() { 
		if (keys != null) {
			keys.clear();
		}
		keys = null; 
		iKeys = null; 
	} 
	/**
	 * Swaps mirrored positions; the middle row of an odd count stays put.
	 */
	private void invert() { 
		for (int i = 0; i < getOrgRowCount() / 2; ++i) {
		exchangeRecord(i, getOrgRowCount() - i - 1, false);
		} 
	} 
	@Override 
	public void sort(int columnIndex, GridDataSource.SortOrder order) { 
		try { 
		// Same column as last time: the rows are still in that column's order, so a change of
		// direction only reverses them and no keys are built.
		if (sortColumnIndex == columnIndex) { 
		if (sortOrder != order) { 
			invert(); 
		}          
		} else {
		sortColumnIndex = columnIndex; 
		sortMultiplier = (order == GridDataSource.SortOrder.Ascending)? 1: -1; 
		// Uses the visible count, so a filter matching nothing skips sorting; otherwise all stored
		// rows are sorted.
		if (getRowCount() > 0) {
		createKeys();
		quicksort(0, getOrgRowCount()-1);
		}
		}  
		sortOrder = order;
		} finally { 
		// Keys are released even if sorting throws.
		disposeKeys(); 
		}
		// Filter positions point at old row positions, so the last filter is rerun: 1 for
		// per-column terms, 2 for single text.
		switch (filtered) {  
			case 1: filter(filterRegex); break;
			case 2: filter(filterText); break; 
		} 
	}

	/**
	 * A case-insensitive substring test, not a regular expression match.
	 */
	private boolean containsIgnoreCase(String value, String part) { 
		part = part.toLowerCase();
		return value.toLowerCase().contains(part); 
	} 
	/**
	 * Last single-text filter, kept so sort can reapply it.
	 */
	private String filterText = "";
	@Override 
	public void filter(String regex) { 
		// The argument is plain text matched by containsIgnoreCase. A row passes when any column
		// other than AutoLP contains it; null or empty text removes filtering.
		filterText = regex; 
		if (regex != null && !regex.isEmpty() ) { 
			int rc = dataRows.size();
			int cc = columnInfos.size(); 
			// An existing array is reused; a new one is sized to the stored row count.
			if (filterIndex == null) { 
				filterIndex = new int[rc];
			} 
			int fi = 0;
			
			for (int i = 0; i < rc; i++) { 
				DataRow dr = dataRows.get(i);
				for (int j = 0; j < cc; j++) {
					if (columnInfos.get(j).getDataType() != GridDataType.AutoLP && containsIgnoreCase(dr.getColumn(j),regex)) { 
						filterIndex[fi++] = i;
						break;
					}
				}
			}
			filteredCount = fi; 
			filtered = 2; 
		} else { 
			filtered = 0; 
			filterIndex = null; 
			filteredCount = 0; 
		} 
		// Summaries depend on which rows are visible, so they are recomputed on the next request.
		summaryValues.clear();
	} 
	
	@Override
	public void filter(String[] regex) { 
		// One term per column in column order; a row is kept only when every non-empty term is
		// found in its column, so all-empty terms keep every row.
		this.filterRegex = regex; 
		int rc = dataRows.size(); 
		if (filterIndex == null) { 
			filterIndex = new int[rc];
		} 
		int fi = 0;
		int cc = regex.length; 
		for (int i = 0; i < rc; i++) { 
			DataRow dr = dataRows.get(i);
			boolean ok = true; 
			for (int j = 0; j < cc; j++) { 
				if (!regex[j].isEmpty() && !containsIgnoreCase(dr.getColumn(j),regex[j])) { 
					ok = false; 
					break; 
				}
			} 
			if (ok) { 
			filterIndex[fi++] = i; 
			}
		} 
		filteredCount = fi; 
		filtered = 1;
		summaryValues.clear();
	} 
	
	/**
	 * Storage positions of visible rows; only the first filteredCount entries count.
	 */
	private int[] filterIndex = null; 
	private int filteredCount = 0; 
	/**
	 * 0 unfiltered, 1 per-column filter, 2 single-text filter.
	 */
	private int filtered = 0; 
	private String[] filterRegex; 
	@Override 
	public boolean isEmpty() {        
		return getRowCount() == 0; 
	} 
	
	/**
	 * Current row read by getValue; -1 until set or until a non-empty recordset is loaded.
	 */
	private int rowIndex= -1; 
	@Override 
	public void setRowIndex(int index) { 
		rowIndex = index; 
	} 
	
	@Override 
	public String getMeta() { 
		return meta; 
	}
	
	/**
	 * Cached summary text per column index; null means not yet computed.
	 */
	ArrayList<String> summaryValues = new ArrayList<String>(); 
	
	@Override 
	public String getSummary(int columnIndex) { 
		
		while (summaryValues.size() <= columnIndex) { 
			summaryValues.add(null); 
		} 
		if (summaryValues.get(columnIndex) == null) {
			
			double x = 0;
		boolean allOk = true; 
		boolean someOk = false; 
		// Walks visible rows, mapping through filterIndex while filtered.
		for (int y = 0; y < getRowCount(); ++y) { 
		String d; 
		if (filtered > 0) { 
		d= dataRows.get(filterIndex[y]).columns.get(columnIndex);
		} else { 
		d = dataRows.get(y).columns.get(columnIndex);
		} 
		if (!d.isEmpty()) { 
		try { 
		// Spaces are removed and commas become dots, so "1 234,5" adds 1234.5; cells that don't
		// parse are skipped.
		x += Double.parseDouble(d.replace(" ","").replace(",", ".")); 
		someOk = true; 
		} catch (Exception ex) { 
		allOk = false; 
		} 
		} 
		
		} 
		// Rounds to two decimals: 3.14159 gives 314.159, rounds to 314, then 3.14.
		x = Math.round(x * 100) / 100.0; 
		// Empty text when no cell parsed, otherwise the money display format with commas turned
		// into dots.
		summaryValues.set(columnIndex, someOk ?  MoneyContainer.getDisplayFormat().format(x).replace(",", ".") : ""); 
		} 
		return summaryValues.get(columnIndex);
	}
	
	class DataRow { 
		Vector<String> columns = new Vector<String>();
		
		public String getColumn(int index) { 
			return columns.get(index); 
		} 
		
		public DataRow() { 
		} 
		
		public DataRow(String[] values) { 
			if (values != null) { 
			columns.addAll(Arrays.asList(values));
			}
		} 
	}
	@Override 
	public int getRowCount() { 
		if (filtered > 0) { 
			return filteredCount; 
		} else { 
		return dataRows.size(); 
		}
	}     
	
	private int getOrgRowCount() { 
		return dataRows.size(); 
	}        
	
	@Override 
	public String getData(int columnIndex, int rowIndex) {
		
		// rowIndex is a visible position, mapped through filterIndex while filtered; an empty
		// source returns "" for any indexes.
		if (dataRows.isEmpty()) { 
			return ""; 
		}
		
		if (filtered > 0) { 
			return dataRows.get(filterIndex[rowIndex]).getColumn(columnIndex);
		} else { 
			return dataRows.get(rowIndex).getColumn(columnIndex); 
		}
	} 
	
	/**
	 * Reads by storage position, ignoring filters. With divText each slash-separated part is
	 * left-padded with zeros to 16 characters, so "3/12" becomes
	 * "0000000000000003/0000000000000012" and parts compare by numeric length.
	 */
	public String getOrgData(int columnIndex, int rowIndex, boolean divText) { 
		String s = dataRows.get(rowIndex).getColumn(columnIndex); 
		if (divText) { 
			String[] ss = s.split("/"); 
			String s0 = "000000000000000000000000000000000000"; 
			s = "";
			for (int i=0; i < ss.length; ++i) { 
			s += s0.substring(0,16 - ss[i].length()) + ss[i]; 
			if (i != ss.length - 1) { 
				s += "/"; 
			} 
		} 
	} 
	return s; 
	}     
	
	@Override 
	public int getColumnCount() { 
		return columnInfos.size(); 
	} 
	
	@Override 
	public ColumnInfo getColumnInfo(int index) { 
		return columnInfos.get(index); 
	}     
	
	@Override 
	public ColumnInfo getColumnInfo(String columnName) { 
		// Field names match ignoring case; the first match wins, and null is returned when none
		// does.
		for (int i=0; i < columnInfos.size(); ++i)  
			if (columnInfos.get(i).getFieldName().equalsIgnoreCase(columnName))
				return columnInfos.get(i); 
		return null; 
	} 
	
	@Override 
	public void addClient(DataClient dataClient) {
		dataClients.add(dataClient); 
	}     
	
	private boolean dataChanged = false; 
	private boolean modelChanged = false;
	private boolean locked = false;         

	/**
	 * While locked only the flag is set; cached summaries are dropped either way.
	 */
	public void notifyDataChange() { 
		if (locked) 
				dataChanged = true;
		else {
			for (int i = 0; i < dataClients.size(); ++i) {
				dataClients.get(i).dataChanged();
			}
		}
		summaryValues.clear();
	} 
	
	
	public void notifyModelChange() { 
	if (locked) 
		modelChanged = true; 
	else {
		for (int i=0; i < dataClients.size(); ++i) {
			dataClients.get(i).modelChanged();
		}
	} 
	summaryValues.clear();
	} 
	
	/**
	 * Earlier pending flags are cleared; notifications are only recorded until unlock.
	 */
	public void lock() { 
		dataChanged = false; 
		modelChanged = false;
		locked = true;
	}
	
	/**
	 * Sends each held notification at most once, data change before model change.
	 */
	public void unlock() { 
		locked = false; 
		if (dataChanged) 
			notifyDataChange();
		if (modelChanged)
			notifyModelChange(); 
	}     
	
	public ColumnInfo addColumn() { 
		ColumnInfo ci = new ColumnInfo(); 
		columnInfos.add(ci); 
		notifyModelChange(); 
		return ci; 
	}     
	
	public ColumnInfo addColumn(int index, int dsIndex, String title, int width, GridDataType dtype) { 
		ColumnInfo ci = new ColumnInfo(index, dsIndex, title, width, dtype); 
		columnInfos.add(ci); 
		notifyModelChange(); 
		return ci; 
	}     
	
	/**
	 * Positions are storage positions; out-of-range rows or columns are ignored, and a short row
	 * is extended with null cells.
	 */
	public void setData(int columnIndex, int rowIndex, String data) { 
		if (columnIndex < getColumnCount() && rowIndex < getOrgRowCount()) { 
			DataRow dataRow = dataRows.get(rowIndex); 
			if (dataRow.columns.size() <= columnIndex) {                         
				dataRow.columns.setSize(columnIndex + 1); 
			}                          
			dataRow.columns.set(columnIndex, data); 
		} 
	}
	
	/**
	 * The row is resized to the column count, dropping extra cells, then filled from data, which
	 * needs at least that many entries.
	 */
	public void setRow(int rowIndex, int identity, String[] data) { 
		if (rowIndex < getOrgRowCount()) { 
			DataRow dataRow = dataRows.get(rowIndex);
			dataRow.columns.setSize(getColumnCount());
			for(int i = 0; i < getColumnCount(); i++){
				dataRow.columns.set(i, data[i]);
			}
		} 
	}     
	
	@Override 
	public String getValue(int columnIndex) {
	// The bound is checked against all stored rows, while getData then treats rowIndex as a
	// visible position.
	if (rowIndex >= 0 && rowIndex < dataRows.size()) {
	return getData(columnIndex, rowIndex);
	} else 
	return null; 
	}     
	
	public int getFieldIndex(String fname) { 
		for (int i = 0; i < columnInfos.size(); ++i) 
			if (columnInfos.get(i).getFieldName().equalsIgnoreCase(fname)) 
				return i; 
		return -1;
	}  
	
	@Override 
	public String getValue(String fname) { 
		// Reads the first column whose field name matches ignoring case, at the current row; null
		// when none matches.
		for(int i=0; i < columnInfos.size(); ++i) 
			if (columnInfos.get(i).getFieldName().equalsIgnoreCase(fname)) 
				return getData(i, rowIndex);
			return null;
	}
}
