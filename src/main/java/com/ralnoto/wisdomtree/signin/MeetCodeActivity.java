/*
 * Collects a four-digit sign-in code typed into four one-character boxes. When the code matches
 * the one carried by the meeting in the intent, it sends a sign-in request. A text watcher on each
 * box keeps num1 to num4 in step with the boxes and calls checkFocus to trim the box and move
 * focus on. Key listeners on boxes 2 to 4 call checkDel, so a delete on an empty box steps back.
 * onClick checks the joined digits on the device before makeCodeSign sends anything, and
 * handleMessage turns the reply into an activity result.
 */
package com.ralnoto.wisdomtree.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

public class MeetCodeActivity extends BaseActivity implements View.OnClickListener {
    private PageTop       title;
    private EditText      code1, code2, code3, code4;
    /**
     * Current text of each box, written by that box's text watcher; onClick joins them in box
     * order to form the entered code.
     */
    private String        num1 = "", num2 = "", num3 = "", num4 = "";
    // Text of a box just before its last change, used to tell whether a delete key emptied it
    private String        num2_ = "", num3_ = "", num4_ = "";
    private Button        meetBtn;
    private TextView      infoText;
    private MeetSignActivity.Meet meet;
    /**
     * Same endpoint the map sign-in screen posts to, so both screens produce the same kind of
     * reply.
     */
    private final String  signUrl = IP.ONLINE + "/onlineSchool/userSignApp/saveOrUpdateSign";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_meet_code);
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus returns to the first box each time the screen comes to the foreground.
        code1.requestFocus();
        StatService.onResume(this);
    }

    private void init() {
        // The caller must supply a "meet" extra, because onClick, makeCodeSign and handleMessage
        // all read its fields.
        meet = (MeetSignActivity.Meet) getIntent().getSerializableExtra("meet");
        title = (PageTop) findViewById(R.id.title);
        title.setText("\u7b7e\u5230\u7801\u7b7e\u5230");
        code1 = (EditText) findViewById(R.id.code1);
        code2 = (EditText) findViewById(R.id.code2);
        code3 = (EditText) findViewById(R.id.code3);
        code4 = (EditText) findViewById(R.id.code4);
        infoText = (TextView) findViewById(R.id.infoText);
        meetBtn = (Button) findViewById(R.id.meetBtn);
        meetBtn.setOnClickListener(this);
        // Box 1 has no before-text record or delete listener because there is no earlier box to
        // step back to.
        code1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                num1 = s.toString();
                if (num1.length() > 0) {
                    checkFocus(1);
                }
                // Any edit hides the mismatch message that onClick shows for a wrong code.
                infoText.setVisibility(View.INVISIBLE);
            }
        });
        code2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the text before the edit so checkDel can tell a delete that just emptied
                // this box from a delete on a box that was already empty.
                num2_ = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                num2 = s.toString();
                if (num2.length() > 0) {
                    checkFocus(2);
                }

                infoText.setVisibility(View.INVISIBLE);
            }
        });
        // Returning false leaves the key to the EditText's own handling; the step-back check runs
        // only on key release.
        code2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                    checkDel(2);
                }

                return false;
            }
        });
        code3.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                num3_ = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                num3 = s.toString();
                if (num3.length() > 0) {
                    checkFocus(3);
                }
                infoText.setVisibility(View.INVISIBLE);
            }
        });
        code3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                    checkDel(3);
                }
                return false;
            }
        });
        code4.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                num4_ = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                num4 = s.toString();
                if (num4.length() > 0) {
                    checkFocus(4);
                }
                infoText.setVisibility(View.INVISIBLE);
            }
        });
        code4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                    checkDel(4);
                }

                return false;
            }
        });
    }

    // Keeps one digit per box and moves focus to the first empty box, otherwise to the next one
    private void checkFocus(int type) {
        if (type == 1 && num1.length() > 1) {
            // setText fires this box's watcher again, which re-enters checkFocus with the
            // one-character text. For example, typing 7 after an existing 5 gives "57", the box is
            // reset to "5" and the new digit is dropped.
            code1.setText(num1.substring(0, 1));
            code1.setSelection(1);
        } else if (type == 2 && num2.length() > 1) {
            code2.setText(num2.substring(0, 1));
            code2.setSelection(1);
        } else if (type == 3 && num3.length() > 1) {
            code3.setText(num3.substring(0, 1));
            code3.setSelection(1);
        } else if (type == 4 && num4.length() > 1) {
            code4.setText(num4.substring(0, 1));
            code4.setSelection(1);
        }

        // Focus goes to the lowest-numbered empty box other than the one just edited. For example,
        // after typing in box 3 while box 1 is empty, box 1 gets focus. Only when every other box
        // is filled does focus move to the next box, and after box 4 it stays where it is.
        if (type != 1 && num1.length() == 0) {
            code1.requestFocus();
        } else if (type != 2 && num2.length() == 0) {
            code2.requestFocus();
        } else if (type != 3 && num3.length() == 0) {
            code3.requestFocus();
        } else if (type != 4 && num4.length() == 0) {
            code4.requestFocus();
        } else if (type == 1) {
            code2.requestFocus();
            code2.setSelection(code2.length());
        } else if (type == 2) {
            code3.requestFocus();
            code3.setSelection(code3.length());
        } else if (type == 3) {
            code4.requestFocus();
            code4.setSelection(code4.length());
        }
    }

    // Delete on an already empty box moves focus back to the previous box
    private void checkDel(int type) {
        if (type == 4) {
            // The delete that empties a box only clears the record, so focus stays. A second
            // delete changes no text and leaves the record empty, so focus moves back. For
            // example, box 4 holds "5": the first delete sets num4_ to "5" and empties the box,
            // then the record is cleared; the next delete moves focus to box 3.
            if (num4_.length() > 0) {
                num4_ = "";
            } else if (num4_.length() == 0 && num4.length() == 0) {
                code3.requestFocus();
                code3.setSelection(code3.length());
            }
        } else if (type == 3) {
            if (num3_.length() > 0) {
                num3_ = "";
            } else if (num3_.length() == 0 && num3.length() == 0) {
                code2.requestFocus();
                code2.setSelection(code2.length());
            }
        } else if (type == 2) {
            if (num2_.length() > 0) {
                num2_ = "";
            } else if (num2_.length() == 0 && num2.length() == 0) {
                code1.requestFocus();
                code1.setSelection(code1.length());
            }
        }
    }

    /**
     * Builds the request from the stored user account, the device IMEI and the meeting's ids. It
     * runs the request on the thread pool, and the reply comes back to handleMessage through
     * handler.
     */
    private void makeCodeSign() {
        pd.show();
        // Cleared first so no keys from an earlier request stay in the map.
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("userName", AbleApplication.config.getUser("account"));
        hashMap.put("realName", AbleApplication.config.getUser("realName"));
        hashMap.put("courseId", meet.courseId);
        hashMap.put("courseName", meet.courseName);
        hashMap.put("machineCode", AbleApplication.IMEI);
        hashMap.put("recruitId", meet.recruitId);
        hashMap.put("taskId", meet.taskId);
        hashMap.put("classId", meet.classId);
        hashMap.put("signId", meet.attId);
        hashMap.put("signType", meet.signType);
        ThreadPoolUtils.execute(handler, signUrl, hashMap, 1, 1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // what 1 is the sign-in reply. Its rt value goes back to the caller as attId, together
        // with the meeting's task id.
        if (msg.what == 1) {
            // Resetting arg1 stops the branch below, which opens SignFailedActivity, from also
            // running for this reply.
            msg.arg1 = -1;
            pd.dismiss();
            SignResponse sr = gson.fromJson(msg.obj.toString(), new TypeToken<SignResponse>() {
            }.getType());
            showToast("\u7b7e\u5230\u6210\u529f");
            Intent it = new Intent();
            it.putExtra("attId", sr.rt);
            it.putExtra("taskId", meet.taskId);
            setResult(Activity.RESULT_OK, it);
            finish();
        }

        // A message with arg1 set to 1 opens SignFailedActivity and ends this screen with
        // RESULT_FIRST_USER. That result lets the caller tell it apart from both success and
        // cancel.
        if (msg.arg1 == 1) {
            Intent it = new Intent(MeetCodeActivity.this, SignFailedActivity.class);
            startActivity(it);
            setResult(Activity.RESULT_FIRST_USER);
            finish();
        }

        return super.handleMessage(msg);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.meetBtn) {
            // All four boxes must be non-empty. A code that doesn't match meet.signCode never
            // reaches the server and only shows infoText.
            if (!TextUtils.isEmpty(num1) && !TextUtils.isEmpty(num2) && !TextUtils.isEmpty(num3) && !TextUtils.isEmpty(num4)) {
                if (!TextUtils.isEmpty(meet.signCode) && meet.signCode.equals((num1 + num2 + num3 + num4))) {
                    makeCodeSign();
                } else {
                    infoText.setVisibility(View.VISIBLE);
                }
            } else {
                cancelToast(-1);
                showToast("\u8bf7\u5c06\u9a8c\u8bc1\u7801\u4fe1\u606f\u8f93\u5165\u5b8c\u6574");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports RESULT_CANCELED before finishing, so the caller sees a cancel rather than
        // no result.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Shape that Gson fills from the sign-in reply; only rt is read.
     */
    public class SignResponse {
        public String rt;
    }

}
