package com.drarilia.widget.wheel;

/**
 * Слушатель изменений в состоянии колеса
 */
public interface OnWheelChangedListener {
    /**
     * Выполняется, когда текущая позиция объекта изменяется
     * 
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
