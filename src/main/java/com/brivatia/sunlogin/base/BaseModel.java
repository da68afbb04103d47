package com.brivatia.sunlogin.base;

/**
 * Marker for the model side of an MVP screen. Each screen's contract extends it with the data
 * calls its presenter makes (see MainUIContract.IMainUIModel).
 */
public interface BaseModel {
}
