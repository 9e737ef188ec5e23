package com.drarilia.widget.wheel;

/**
 * Прослушиватель прокрутки
 */
public interface OnWheelScrollListener {
    /**
     * Вызывается, когда прокрутка колеса начинается
     * 
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Вызывается, когда прокрутка колеса заканчивается
     * 
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
