/*
 * Stand-in for the outside helper library com.velnelia.helper, which can't be had here:
 * the column types that AColumn reads and writes. Each name is also the SQL type that DBHelper writes.
 */
package com.velnelia.helper.constants;

public enum DataType {
    INT, STRING, TEXT
}
