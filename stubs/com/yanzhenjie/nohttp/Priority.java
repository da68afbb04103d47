// Stand-in for the NoHttp library (com.yanzhenjie.nohttp, not served): queue priority of a request.
package com.yanzhenjie.nohttp;

public enum Priority {
    LOWEST, LOW, DEFAULT, HIGH, HIGHEST
}
