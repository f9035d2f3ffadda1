/*
 * Wraps an input row from simple_input_component: an EditText plus a send button whose tap passes
 * the current text to a CallBack. The two XML constructors also read a hint and a button label
 * from the SimpleInput styleable; the one-argument constructor skips that. Every constructor casts
 * the context to Activity, which clear() needs for the input method service and the focused
 * window. Only bindAction installs the button's click listener; setCallBack only swaps the
 * receiver.
 */
package com.ralnoto.wisdomtree.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ralnoto.wisdomtree.R;

public class SimpleInput extends RelativeLayout {


    public interface CallBack{
        void call(String content);
    }

    CallBack callBack;

    private LayoutInflater inflater = null;
    EditText content = null;
    Button send;

    /**
     * Held as an Activity so clear() can ask it for the current focus. A context that is not an
     * Activity makes the constructor throw ClassCastException.
     */
    Activity context;

    public SimpleInput(Context context) {
        super(context);
        initView(context);
    }
    public SimpleInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SimpleInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Empties the field, then hides the soft keyboard using the window token of the view that
     * currently has focus. Some view in the Activity must hold focus when this is called.
     */
    public void clear() {
        content.setText("");
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(context.getCurrentFocus()
                        .getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = (Activity) context;
        inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.simple_input_component, this, true);
        content = (EditText) v.findViewById(R.id.text_content);
        send = (Button) v.findViewById(R.id.button_commit);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleInput);
        // index 1: button text, index 0: hint
        String text = typedArray.getString(1);
        // A missing or empty label leaves the button text defined in the layout.
        if (text!=null&&!"".equals(text)) {
            send.setText(typedArray.getString(1));
        }
        content.setHint(typedArray.getString(0));
        // Recycling hands the TypedArray back to the system, so it must not be read after this
        // line.
        typedArray.recycle();
    }

    private void initView(Context context) {
        this.context = (Activity) context;
        inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.simple_input_component, this, true);
        content = (EditText) v.findViewById(R.id.text_content);
        send = (Button) v.findViewById(R.id.button_commit);
    }


    public void bindAction(CallBack call){
        callBack = call;
        // The listener reads callBack at tap time, so a later setCallBack changes the receiver
        // without rebinding.
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack!=null){
                    // Passes the full text, which may be empty; the field is not cleared here.
                    callBack.call(content.getText().toString());
                }
            }
        });
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
