package com.drarilia.widget.wheel;

/**
 * Прослушивание щелчков по колесу
 */
public interface OnWheelClickedListener {
    /**
     * Выполняется, когда пользователь кликает по элементу
     * 
     * @param wheel the wheel
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
