package com.drarilia.widget.wheel;

/**
 * Адаптер управляет элементами колесо.
 */
public interface WheelAdapter {
	/**
	 * Возвращает количество элементов
	 * 
	 * @return  количество элементов
	 */
	public int getItemsCount();

	/**
	 * Возвращает предмет.
	 * 
	 * @param index
	 *            предмет index
	 * @return предмет значение, или нуль, если индекс превышает диапазон
	 */
	public String getItem(int index);

	/**
	 * Возвращает максимальную длину
	 * 
	 * @return  максимальное значение элемента
	 */
	public int getMaximumLength();

}
