/*
 * Empty interface; LedControl implements it next to HasMultiLedControl.
 */
package com.bravelio.android.convenience.controls;


public interface HasLedControl {

}
