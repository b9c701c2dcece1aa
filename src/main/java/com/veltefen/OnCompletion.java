/*
 * Defines a single-method listener, so an anonymous class can implement it.
 */
package com.veltefen;

/**
* Callback that receives result data as a string array when an operation completes.
*/
public interface OnCompletion {
public void onCompletion(String [] data);
}
