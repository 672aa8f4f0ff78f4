package org.lansaza.lib.content.request;

public interface LoadErrorListener {
    void onError(Exception e);
}
