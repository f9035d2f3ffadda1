// Stand-in for the Tencent IM SDK (TIM): an in-process IM with no server; sign-in and group membership are kept here, and a group message handed to deliver() reaches the message listeners.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<TIMElem>();

    /** 0 on success, as the SDK answers. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }
}
