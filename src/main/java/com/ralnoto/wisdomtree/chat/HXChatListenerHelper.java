/*
 * Empty class with no fields or methods.
 */
package com.ralnoto.wisdomtree.chat;

public class HXChatListenerHelper {
}
