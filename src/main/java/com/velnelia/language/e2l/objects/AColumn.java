/*
 * Pairs a column name and DataType with a value, and moves that value between Android database
 * cursors and ContentValues.
 */
package com.velnelia.language.e2l.objects;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnelia.helper.IntegerHelper;
import com.velnelia.helper.StringHelper;
import com.velnelia.helper.constants.DataType;

import java.sql.SQLException;

public class AColumn {
	
	public String name;
	public DataType type;
	public Object value;
	
	public AColumn(String newName, DataType newType, Object newValue) {
		super();
		this.name = newName;
		this.type = newType;
		this.value = newValue;
	}

	/**
	 * Looks the column up by name, so a cursor without it makes getColumnIndexOrThrow throw
	 * IllegalArgumentException. INT columns come back as a boxed Integer, all other types as
	 * String.
	 */
	public Object getValueFromCursor(Cursor c) throws SQLException {
		Object objValue = null;

		switch (this.type) {
		case INT:
			objValue = c.getInt(c.getColumnIndexOrThrow(this.name));
			break;
		case STRING:
			objValue = c.getString(c.getColumnIndexOrThrow(this.name));
			break;
		case TEXT:
			objValue = c.getString(c.getColumnIndexOrThrow(this.name));
			break;
		default:
			objValue = c.getString(c.getColumnIndexOrThrow(this.name));
			break;
		}
		
		return objValue;
	}

	/**
	 * Adds this column to the given values and returns the same object, so calls can be chained
	 * over getColumns. The value goes through IntegerHelper for INT and through StringHelper
	 * otherwise.
	 */
	public ContentValues putContentValue(ContentValues values) {

		switch (this.type) {
		case INT:
			values.put(this.name, IntegerHelper.getInteger(this.value));
			break;
		case STRING:
			values.put(this.name, StringHelper.getString(this.value));
			break;
		case TEXT:
			values.put(this.name, StringHelper.getString(this.value));
			break;
		default:
			values.put(this.name, StringHelper.getString(this.value));
			break;
		}

		return values;
	}
	
}
