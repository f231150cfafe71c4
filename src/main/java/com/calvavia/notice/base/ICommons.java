/*
 * Declares a single stop hook, stops(), for implementing classes.
 */
package com.calvavia.notice.base;

public interface ICommons {
	public void stops();
}
