// Stand-in for the Tencent IM SDK (TIM): an in-process IM with no server; sign-in and group membership are kept here, and a group message handed to deliver() reaches the message listeners.
package com.tencent;

public enum TIMElemType {
    Invalid, Text, Image, Sound, Custom, File, GroupTips, Face, Location, GroupSystem, SNSTips, ProfileTips, Video
}
