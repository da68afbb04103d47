package com.brivatia.sunlogin.rpa.bean;

/**
 * One operation of an RPA run (an entry of RpaExecuteBean's operation list). Nothing reads its
 * contents yet; toString lets RpaExecuteBean.toString print the list.
 */
public class RpaOperationBean {

    @Override
    public String toString() {
        return "RpaOperationBean{}";
    }
}
