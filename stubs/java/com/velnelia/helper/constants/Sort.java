/*
 * Stand-in for the outside helper library com.velnelia.helper, which can't be had here: sort orders.
 */
package com.velnelia.helper.constants;

public enum Sort {
    ASC, DESC
}
