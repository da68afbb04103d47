package com.brivatia.sunlogin.interfaces;

/**
 * Click on the delete icon of a row in the login account list.
 */
public interface OnDeleteIconClickListener {
    /**
     * @param position adapter position of the row
     */
    void doDelete(int position);
}
