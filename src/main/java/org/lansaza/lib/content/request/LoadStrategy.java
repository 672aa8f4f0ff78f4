package org.lansaza.lib.content.request;

/**
 * NEVER_QUEUE loads without queuing; ALWAYS_QUEUE also puts the request on the manager's queue
 * when loaded in bulk.
 */
public enum LoadStrategy {
    NEVER_QUEUE,
    ALWAYS_QUEUE;
}
