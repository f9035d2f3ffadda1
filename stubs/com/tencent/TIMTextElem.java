// Stand-in for the Tencent IM SDK (TIM): an in-process IM with no server; sign-in and group membership are kept here, and a group message handed to deliver() reaches the message listeners.
package com.tencent;

public class TIMTextElem extends TIMElem {
    private String text = "";

    public TIMTextElem() {
        type = TIMElemType.Text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
