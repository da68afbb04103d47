package com.brivatia.sunlogin.bean;

import com.brivatia.sunlogin.util.HandleWebChromeClient;

/**
 * WebChromeClient for pages that need no events back: it logs progress and shows the page's
 * alerts in a ConfirmDialog (both from HandleWebChromeClient), and since it has no Handler, titles
 * and file-chooser requests are dropped.
 */
public class HandleWebChrome extends HandleWebChromeClient {

    public HandleWebChrome() {
        super();
    }
}
