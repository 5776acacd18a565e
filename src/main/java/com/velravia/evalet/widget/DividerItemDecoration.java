/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.velravia.evalet.widget;

public class DividerItemDecoration {
}
