package com.android.zhumu;

//呼出状态监听（ZmMeetingServiceImpl 保留其引用）
public interface ZmDialOutStatusListener {
}
