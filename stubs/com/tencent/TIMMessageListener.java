// Stand-in for the Tencent IM SDK (TIM): an in-process IM with no server; sign-in and group membership are kept here, and a group message handed to deliver() reaches the message listeners.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    /** True when the listener consumed the messages and later listeners are not told. */
    boolean onNewMessages(List<TIMMessage> msgs);
}
