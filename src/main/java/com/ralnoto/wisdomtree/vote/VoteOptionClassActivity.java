/*
 * Lets the user tick classes of one recruit, passed in as the "RecInfo" extra, and returns their
 * ids to the caller. Row clicks toggle each class's isChecked flag and a running count. An added
 * header row acts as a select-all box, kept in step with the rows through setCB. The confirm
 * button joins the ticked class ids with commas and finishes with result code 2, carrying count,
 * classList, recruitId and recruitName.
 */
package com.ralnoto.wisdomtree.vote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;

public class VoteOptionClassActivity extends BaseActivity implements View.OnClickListener{
	
	private PageTop title;
	private MyListView option_class;
	
	
	private RecInfo ri;
	private ClassAdapter clAdapter;
	private ArrayList<RecInfo.RecClass> classes;
	
	private View header;
	private CheckBox cbAll;
	private TextView tv;

	/**
	 * Number of ticked classes. Only row clicks and the header change it, and a value of zero
	 * blocks the confirm button.
	 */
	private int count;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_option_class);
		ri = (RecInfo) getIntent().getSerializableExtra("RecInfo");
		init();
	}
	
	private void init(){
		classes = new ArrayList<RecInfo.RecClass>();
		// The fresh list is dropped at once: classes now refers to ri.classes itself, the same
		// list handed to the adapter on the next line.
		classes = ri.classes;
		clAdapter = new ClassAdapter(VoteOptionClassActivity.this, classes);
		title = (PageTop) findViewById(R.id.title);
		title.setText("选择班级");
		title.setRightBtn1(R.drawable.btn_sure, this);
		
		option_class = (MyListView) findViewById(R.id.option_class);
		option_class.setFootVisibility(View.GONE);
		option_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 1 are not class rows. A class row's entry is at position-2, so
				// position 2 maps to classes.get(0).
				if(position>1){
					CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
					if(cb.isChecked()){
						cb.setChecked(false);
						classes.get(position-2).isChecked = false;
						
						// Unticking any single class always clears the select-all box.
						setCB(false);
						
						count--;
					}else{
						cb.setChecked(true);
						classes.get(position-2).isChecked = true;
						
						setCB(true);
						
						count++;
					}
				}
			}
		});
		
		initHeaderView();

		option_class.addHeaderView(header);
		option_class.setAdapter(clAdapter);
	}
	
	private void initHeaderView(){
		header = View.inflate(VoteOptionClassActivity.this, R.layout.adapter_vote_class_list2, null);
		cbAll = (CheckBox) header.findViewById(R.id.cb);
		header.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cbAll.setChecked(!cbAll.isChecked());
				// Select-all sets count straight to the list size or to 0 rather than adjusting
				// it. Every flag follows the box, and notifyDataSetChanged redraws the rows.
				count = cbAll.isChecked()?classes.size():0;
				for(int i=0;i<classes.size();i++){
					classes.get(i).isChecked = cbAll.isChecked();
				}
				clAdapter.notifyDataSetChanged();
			}
		});
		tv = (TextView) header.findViewById(R.id.tv);
		tv.setTextColor(getResources().getColor(R.color.course_text));
		tv.setText("全部班级");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	/**
	 * Syncs the header box after one row changes. On true it ticks the header only when every
	 * class is now flagged: with three classes, ticking the last unticked one ticks the header,
	 * while ticking one of three returns early. On false it clears the header if it is set.
	 */
	public void setCB(boolean isChecked){
		if(isChecked){
			for(int i=0;i<classes.size();i++){
				if(!classes.get(i).isChecked){
					return;
				}
			}
			cbAll.setChecked(isChecked);
		} else {
			if(cbAll.isChecked()){
				cbAll.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightBtn1:
			StringBuffer sb = new StringBuffer();
			if(count==0){
				showToast("请先选择班级");
				break;
			}
			// Ticked ids are joined in list order with a comma only between entries. Ticking the
			// first and third of three classes gives their two ids separated by a single comma,
			// with no trailing comma.
			for(int i=0;i<classes.size();i++){
				if(classes.get(i).isChecked){
					if(sb.length()!=0){
						sb.append(",");
					}
					sb.append(classes.get(i).classId);
				}
			}
			String classList = sb.toString();
			
			Intent it = new Intent();
			it.putExtra("count", count);
			it.putExtra("classList", classList);
			it.putExtra("recruitId", ri.recruitId);
			it.putExtra("recruitName", ri.recruitName);
			setResult(2, it);
			finish();
			break;
		}
	}
}
