/*
 * Holds one grid column's field name, title, width, data type and drawing style, along with sort
 * and visibility flags. Columns start hidden, and the show methods make them visible while setting
 * title, type and size in one call; getDrawWidth reports zero for a hidden column.
 */
package eu.prideno.common.sdb.grids;

import java.awt.Color;
import java.awt.Rectangle;

public class ColumnInfo { 
	
	private String title = ""; 
	private String fieldName = ""; 
	
	private float width = 100; 
	private boolean autoSize = false; 
	private GridDataType dataType = GridDataType.Text; 
	private int index = -1; 
	private int dsIndex = -1; 
	/**
	 * When set, sorting keys this column's text by its characters rather than by its data type.
	 */
	private boolean textFrontIndexSort = false; 
	
	private Color color = null; 
	private Color textColor = null; 
	private boolean bold = false; 
	
	private boolean visible = false;
	
	/**
	 * The title starts equal to the field name; style fields keep their defaults and the column
	 * stays hidden.
	 */
	public ColumnInfo(int index, int dsIndex, String fieldName, float width, GridDataType dataType) { 
		this.index = index; 
		this.dsIndex = dsIndex;
		this.fieldName = fieldName; 
		this.title = fieldName; 
		this.width = width; 
		this.dataType = dataType;
	} 
	
	public ColumnInfo() {     	  
	} 
	
      
	
	public GridDataType getDataType() { 
		return dataType; 
	} 
	
	public void setDataType(GridDataType dataType) { 
		this.dataType = dataType; 
	} 
	
	public String getTitle() {
		return title; 
	} 
	
	public void setTitle(String title) {
		this.title = title; 
	} 
	
	public float getWidth() {
		return width; 
	} 
	
	public void setWidth(float width) {
		this.width = width; 
	}
	
	public void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize; 
	} 
	
	public boolean isAutoSize() { 
		return autoSize; 
	}

	/**
	 * Width set by drawing code; reported only while the column is visible.
	 */
	private int drawWidth; 
	
	public void setDrawWidth(int drawWidth) { 
		this.drawWidth = drawWidth; 
	} 
	
	public boolean isTextFrontIndexSort() { 
		return textFrontIndexSort; 
	} 
	
	public void setTextFrontIndexSort(boolean textFrontIndexSort) { 
		this.textFrontIndexSort = textFrontIndexSort; 
	}
	
	public int getIndex() { 
		return index; 
	}
	
	public int getDsIndex() {
		return dsIndex;
	} 
	
	public void setIndex(int index) { 
		this.index = index; 
	}
	
	public int getDrawWidth() { 
		return visible ? drawWidth : 0;    
	}
	
	public boolean isBold() { 
		return bold; 
	} 
	
	public void setBold(boolean bold) { 
		this.bold = bold; 
	} 
	
	public Color getColor() { 
		return color; 
	} 
	
	public void setColor(Color color) { 
		this.color = color; 
	} 
	
	Rectangle drawRect = new Rectangle();
	
	boolean elipsisVisible = false;
	  
	public boolean isVisible() {
		return visible; 
	} 
	public void setVisible(boolean visible) { 
		this.visible = visible; 
	}
	
	/**
	 * Resets width to 100 with auto-size on, keeping title, type and style.
	 */
	public ColumnInfo show() { 
		this.width = 100; 
		this.autoSize = true; 
		this.visible = true;
		return this;
	} 
	
	public ColumnInfo show(String title, GridDataType dataType, boolean bold, Color color, Color textColor, int width, boolean autosize) { 
		this.title = title; 
		this.dataType = dataType; 
		this.bold = bold; 
		this.color = color; 
		this.textColor = textColor; 
		this.width = width; 
		this.autoSize = autosize; 
		this.visible = true; 
		return this; 
	} 
	
	/**
	 * Like the fuller show, but resets bold and both colors to their defaults.
	 */
	public ColumnInfo show(String title, GridDataType dataType, int width, boolean autosize) {     	  
	  this.title = title; 
	  this.dataType = dataType; 
	  this.bold = false; 
	  this.textColor = null; 
	  this.color = null;     
	  this.width = width; 
	  this.autoSize = autosize; 
	  this.visible = true; 
	  return this;
	} 
	/**
	 * Set only by the constructor; data sources look columns up by it, ignoring case.
	 */
	public String getFieldName() { 
		return fieldName; 
	}      
}
