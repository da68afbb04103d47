package com.brivatia.nohttp.constant;

/**
 * Queue priority of a request: CallServer starts waiting requests with a higher priority first.
 */
public enum Priority {
    LOWEST, LOW, DEFAULT, HIGH, HIGHEST
}
