/*
 * Binds history rows to the adapter_affair layout, hiding its agree and refuse buttons and showing
 * type, date, names, status and optional text. The status text and color come from applyResult,
 * with the pending state further split by tranType. Button clicks are forwarded to a registered
 * listener as the row position and agree or refuse.
 */
package com.ralnoto.wisdomtree.teacher;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

import java.util.ArrayList;

public class AffairHistoryAdapter extends BaseAdapter implements
		View.OnClickListener{
	private LayoutInflater inflater;
	private ArrayList<AffairActivity.CourseTran> courseTranList;
	private OnRefuseOrAgreeClickListener listener;
	
	public AffairHistoryAdapter(ArrayList<AffairActivity.CourseTran> courseTranList,Context ctx) {
		this.courseTranList = courseTranList;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return courseTranList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		AffairActivity.CourseTran ct = courseTranList.get(position);
		View agree = null,refuse = null;
		
		// Only a newly inflated row gets the click listeners; a recycled row keeps the ones set
		// when it was inflated.
		if(v==null){
			v = inflater.inflate(R.layout.adapter_affair, null);
			agree = v.findViewById(R.id.agree);
			refuse = v.findViewById(R.id.refuse);
			
			agree.setOnClickListener(this);
			refuse.setOnClickListener(this);
		}
		
		// On a recycled row the buttons were not looked up above, so they are found here.
		refuse = refuse==null?v.findViewById(R.id.refuse):refuse;
		refuse.setVisibility(View.GONE);
		refuse.setTag(position);
		// The content description marks the button: "-1" means refuse, and onClick treats any
		// other value as agree.
		refuse.setContentDescription("-1");
		
		agree = agree==null?v.findViewById(R.id.agree):agree;
		agree.setVisibility(View.GONE);
		// Tags are rewritten on every bind so a recycled row reports its current position.
		agree.setTag(position);
		agree.setContentDescription("0");
		
		TextView tv1 = (TextView)v.findViewById(R.id.tv1);
		tv1.setText(ct.tranTypeStr);
		
		TextView tv2 = (TextView)v.findViewById(R.id.tv2);
		// Without an apply date, or with the literal text "null", the first ten characters of
		// createTime are shown, so createTime must have at least ten characters.
		tv2.setText((TextUtils.isEmpty(ct.applyDate)||"null".equals(ct.applyDate))?
				ct.createTime.subSequence(0, 10):ct.applyDate);
		
		TextView tv3 = (TextView)v.findViewById(R.id.tv3);
		tv3.setText(Html.fromHtml("<font color=#262626>"+ct.realName+"</font>"+"\t"+ct.name));
		
		TextView state = (TextView)v.findViewById(R.id.state);
		// applyResult "1" and "3" show accepted states in course_text color, "2" and "4" show
		// refusals in red, "5" shows a pending state, and any other value hides the status.
		if("1".equals(ct.applyResult)){
			state.setText("老师已同意");
			state.setTextColor(parent.getResources().
					getColor(R.color.course_text));
			state.setVisibility(View.VISIBLE);
		}else if("2".equals(ct.applyResult)){
			state.setText("老师已拒绝");
			state.setTextColor(parent.getResources().
					getColor(R.color.red));
			state.setVisibility(View.VISIBLE);
		}else if("3".equals(ct.applyResult)){
			
			state.setText("机构已同意");
			state.setTextColor(parent.getResources().
					getColor(R.color.course_text));
			state.setVisibility(View.VISIBLE);
		}else if("4".equals(ct.applyResult)){
			state.setText("机构已拒绝");
			state.setTextColor(parent.getResources().
					getColor(R.color.red));
			state.setVisibility(View.VISIBLE);
		}else if("5".equals(ct.applyResult)){
			// For a pending tranType other than 7 or 4 the text is cleared.
			if(ct.tranType==7){
				state.setText("等待机构审核");
			}else if(ct.tranType==4){
				state.setText("等待老师审核");
			}else{
				state.setText("");
			}
			state.setTextColor(parent.getResources().
					getColor(R.color.text_color6));
			state.setVisibility(View.VISIBLE);
		}else{
			state.setVisibility(View.GONE);
		}
		
		TextView tv4 = (TextView)v.findViewById(R.id.tv4);
		tv4.setText(ct.rname);
		
		TextView tv5 = (TextView)v.findViewById(R.id.tv5);
		// Empty or null tranInfo hides the line, so a recycled row does not keep the old text
		// visible.
		if(TextUtils.isEmpty(ct.tranInfo)){
			tv5.setVisibility(View.GONE);
		}else{
			tv5.setVisibility(View.VISIBLE);
			tv5.setText(ct.tranInfo);
		}
		
		TextView tv6 = (TextView)v.findViewById(R.id.tv6);
		if(TextUtils.isEmpty(ct.description)){
			tv6.setVisibility(View.GONE);
		}else{
			tv6.setVisibility(View.VISIBLE);
			tv6.setText(ct.description);
		}
		
		return v;
	}

	public interface  OnRefuseOrAgreeClickListener{
		void onClick(int position,boolean isAgree);
	}

	public void setOnRefuseOrAgreeClickListener(OnRefuseOrAgreeClickListener listener) {
		this.listener = listener;
	}
	@Override
	public void onClick(View v) {
		if(listener!=null){
			// getView stored an Integer position in the tag of both buttons, so this cast holds
			// for either.
			int position = (Integer)v.getTag();
			String flag = v.getContentDescription().toString();
			if("-1".equals(flag)){
				listener.onClick(position, false);
			}else{
				listener.onClick(position, true);
			}
		}
	}
}
