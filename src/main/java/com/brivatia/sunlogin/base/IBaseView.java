package com.brivatia.sunlogin.base;

/**
 * Marker for the view side of an MVP screen. Each screen's contract extends it with the calls its
 * presenter makes (see MainUIContract.IMainUIView, LoginUIContract.ILoginUIView).
 */
public interface IBaseView {
}
