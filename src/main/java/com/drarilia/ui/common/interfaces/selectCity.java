/*
 * One-method callback that passes a city name to whatever implements it.
 */
package com.drarilia.ui.common.interfaces;

public interface selectCity {
	public void addDone(String cityName);
}
