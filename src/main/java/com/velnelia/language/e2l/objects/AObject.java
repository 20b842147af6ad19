/*
 * Base for table-mapped records: subclasses give their table name, all columns, and key columns as
 * AColumn lists.
 */
package com.velnelia.language.e2l.objects;

import android.provider.BaseColumns;

import java.util.ArrayList;

public abstract class AObject implements BaseColumns {
	
	public Integer _id;
	
	abstract public String getTableName();
	abstract public ArrayList<AColumn> getColumns();
	abstract public ArrayList<AColumn> getIdColumns();

}
