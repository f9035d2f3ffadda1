/*
 * Binds each VoteDetailActivity.AnswerInfo to a row showing user name, chosen option, and class
 * name. It reads the same list object the activity fills, so a notifyDataSetChanged call after the
 * activity clears and adds rows shows the new data. An empty answer shows 未投票 in red. Otherwise
 * spaces are stripped and the ASCII characters are converted to their full-width forms.
 */
package com.ralnoto.wisdomtree.vote;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

import java.util.ArrayList;

public class VoteDetailAdapter extends BaseAdapter {
    private Context ctx;
    private LayoutInflater inflater;
    private ArrayList<VoteDetailActivity.AnswerInfo> ansInfo;

    public VoteDetailAdapter(Context ctx,
            ArrayList<VoteDetailActivity.AnswerInfo> ansInfo) {
        this.ctx = ctx;
        inflater = LayoutInflater.from(ctx);
        // Stores a reference to the activity's list rather than a copy, so the adapter sees every
        // change the activity makes to it.
        this.ansInfo = ansInfo;
    }

    @Override
    public int getCount() {
        return ansInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return ansInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final VoteDetailActivity.AnswerInfo info = ansInfo.get(position);
        if (convertView == null) {
            // convertView is reused when supplied. All three texts are set on every call, so a
            // recycled row never shows stale data.
            convertView = inflater.inflate(R.layout.adapter_vote_detail2, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.name);
        tv.setText(info.userName);
        tv = (TextView) convertView.findViewById(R.id.option);
        if (TextUtils.isEmpty(info.answer)) {
            tv.setText("未投票");
            tv.setTextColor(ctx.getResources().getColor(R.color.red));
        } else {
            // 半角转全角
            String ans = info.answer;
            // Spaces are removed before conversion, so "A B C" becomes "ABC" and then "ＡＢＣ".
            ans = ToSBC(ans.replace(" ", ""));

            tv.setText(ans);
            tv.setTextColor(ctx.getResources().getColor(R.color.text_color3));
        }
        tv = (TextView) convertView.findViewById(R.id.class_name);
        tv.setText(info.className);

        return convertView;
    }

    // 半角转全角
    public String ToSBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // A half-width space becomes U+3000, the ideographic space.
            if (c[i] == 32) //半角空格
            {
                c[i] = (char) 12288;
                continue;
            }

            // Printable ASCII characters 33 to 126 are shifted by 65248 into the full-width block;
            // for example, 'A' (65) becomes 65313 'Ａ'. All other characters are left unchanged.
            if (c[i] > 32 && c[i] < 127)    //其他符号都转换为全角
                c[i] = (char) (c[i] + 65248);
        }
        return new String(c);
    }
}
