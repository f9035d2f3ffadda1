/*
 * Receives a message's arg1, its obj as text, and its what.
 */
package com.ralnoto.wisdomtree.liveChannels.base;

public interface OnResponse {
    void success(int arg, String response, int id);
}
