/*
 * Callback contract with one no-argument toggle hook for implementers.
 */
package com.selvivex.taepaper.reader;

 public interface ToggleListener {
  public void toggle();
}
