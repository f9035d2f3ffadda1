/*
 * Binds forum topic rows: author avatar and name, school and class, a title that can carry share,
 * top and refined markers, body text, attached files, inline body pictures, and browse, reply and
 * praise counts. Row views are cached in a ForumHolder per recycled view. Title markers are HTML
 * img tags whose src is a drawable resource id, which MyImageGetter turns back into a scaled
 * drawable. The reply and praise areas carry their topic as a tag and route taps through onClick
 * to the NEWBBSListener. getView also writes back into each topic, filling in user and trimming
 * content.
 */
package com.ralnoto.wisdomtree.course.forum;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.note.activity.DTO;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.MyPictureView1;
import com.ralnoto.wisdomtree.widget.MyPictureView2;

import java.util.ArrayList;

public class ForumAdapter extends BaseAdapter implements View.OnClickListener{
	public interface NEWBBSListener {
		public void onBBSClick(NEWBBSTopic forum, int praiseOrreply, View v);
	}

	private ArrayList<NEWBBSTopic> list;
	private Context con;
	/**
	 * Pixel size of dimension px160, read once in the constructor and used as the width for both
	 * picture views in every row.
	 */
	private int dp80;
	private MyPictureView1.OnPictureListener opListener;

	public ForumAdapter(ArrayList<NEWBBSTopic> list, Context con,
                        MyPictureView1.OnPictureListener opListener) {
		this.list = list;
		this.con = con;
		this.opListener = opListener;
		dp80=this.con.getResources().getDimensionPixelSize(R.dimen.px160);
	}

	public void setData(ArrayList<NEWBBSTopic> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Last action type chosen in onClick: 1 for praise, 2 for reply. It is kept between taps, so a
	 * view with any other id sends the value left by the previous tap, or 0 before any tap.
	 */
	private int type;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NEWBBSTopic b = list.get(position);
		ForumHolder holder;
		if (convertView == null) {
			convertView = View.inflate(con, R.layout.forum_item, null);
			holder = new ForumHolder();
			holder.line = convertView.findViewById(R.id.line);
			holder.name_bbs = (TextView) convertView.findViewById(R.id.name_bbs);
			holder.time_bbs = (TextView) convertView.findViewById(R.id.time_bbs);
			holder.school_class_name_bbs = (TextView) convertView.findViewById(R.id.school_class_name_bbs);
			holder.isteacher = convertView.findViewById(R.id.isteacher);
			holder.title_bbs = (TextView) convertView.findViewById(R.id.title_bbs);
			holder.title_content=(TextView)convertView.findViewById(R.id.title_content);
			holder.bbs_datas = (LinearLayout) convertView.findViewById(R.id.bbs_datas);
			holder.pictureView=(MyPictureView2)convertView.findViewById(R.id.pictureView);
			holder.browse_count = (TextView) convertView.findViewById(R.id.browse_count);
			holder.reply_bbs = (LinearLayout) convertView.findViewById(R.id.reply_bbs);
			holder.reply_count = (TextView) convertView.findViewById(R.id.reply_count);
			holder.praise_bbs = (LinearLayout) convertView.findViewById(R.id.praise_bbs);
			holder.praise_icon = convertView.findViewById(R.id.praise_icon);
			holder.praise_countnum = (TextView) convertView.findViewById(R.id.praise_countnum);
			holder.frame_image_view = (ImageView) convertView.findViewById(R.id.frame_image_view);
			convertView.setTag(holder);
		} else {
			holder = (ForumHolder) convertView.getTag();
		}
		if (position == 0) {
			holder.line.setVisibility(View.VISIBLE);
		} else {
			holder.line.setVisibility(View.GONE);
		}
		// Falls back to userDtoApp when user is missing and stores it into the topic, so later
		// binds skip this step. One of the two must be non-null for the lines below.
		if (b.user == null) {
			b.user = b.userDtoApp;
		}
		if (b.user.headPicUrl != null) {
			if (b.user.headPicUrl.contains("http://") || b.user.headPicUrl.startsWith("https://")) {
				AbleApplication.iLoader.displayImage(b.user.headPicUrl,holder.frame_image_view);
			} else {
				AbleApplication.iLoader.displayImage(IP.BASE_IMG+b.user.headPicUrl,holder.frame_image_view);
			}
		} else {
			AbleApplication.iLoader.displayImage(null,holder.frame_image_view);
		}
		holder.praise_bbs.setTag(b);
		holder.praise_bbs.setOnClickListener(this);
		holder.reply_bbs.setTag(b);
		holder.reply_bbs.setOnClickListener(this);

		// The title is escaped before it goes into HTML, so characters such as < or & show
		// literally. String.valueOf turns a null title into the text null here.
		String htmlTitle = TextUtils.htmlEncode(String.valueOf(b.title));
		// Markers come in a fixed order: the share text, then the top image when isTop is nonzero,
		// then the refined image when isRefined is nonzero, then the title. For example, isTop 1,
		// isRefined 0 and isShare 1 give the share text, the img_2130837976 image and the title.
		// Only the case with all three flags zero shows the raw title without HTML.
		if (b.isTop == 0) {
			if (b.isRefined == 0) {
				if (b.isShare == 0) {
					holder.title_bbs.setText(b.title);
				} else {
					holder.title_bbs
							.setText(Html.fromHtml("[分享]&nbsp;&nbsp;" + htmlTitle,
									new MyImageGetter(), null));
				}
			} else {
				if (b.isShare == 0) {
					String text = "<img src='" + R.drawable.img_2130837969 + "'/>&nbsp;&nbsp;"+htmlTitle;
					holder.title_bbs.setText(Html.fromHtml(text,new MyImageGetter(), null));
				} else {
					String text = "[分享]&nbsp;&nbsp;<img src='" + R.drawable.img_2130837969 + "'/>&nbsp;&nbsp;" + htmlTitle;
					holder.title_bbs.setText(Html.fromHtml(text,new MyImageGetter(), null));
				}
			}
		} else {
			if (b.isRefined == 0) {
				if (b.isShare == 0) {
					String text = "<img src='" + R.drawable.img_2130837976 + "'/>&nbsp;&nbsp;" + htmlTitle;
					holder.title_bbs.setText(Html.fromHtml(text,new MyImageGetter(), null));
				} else {
					String text = "[分享]&nbsp;&nbsp;<img src='" + R.drawable.img_2130837976 + "'/>&nbsp;&nbsp;"+ htmlTitle;
					holder.title_bbs.setText(Html.fromHtml(text,new MyImageGetter(), null));
				}
			} else {
				if (b.isShare == 0) {
					String text = "<img src='" + R.drawable.img_2130837976 + "'/>&nbsp;&nbsp;<img src='" + R.drawable.img_2130837969 + "'/>&nbsp;&nbsp;" + htmlTitle;
					holder.title_bbs.setText(Html.fromHtml(text,new MyImageGetter(), null));
				} else {
					String text = "[分享]&nbsp;&nbsp;<img src='" + R.drawable.img_2130837976 + "'/>&nbsp;&nbsp;<img src='" + R.drawable.img_2130837969 + "'/>&nbsp;&nbsp;"+ htmlTitle;
					holder.title_bbs.setText(Html.fromHtml(text,new MyImageGetter(), null));
				}
			}
		}

		// Values 1 and 2 choose between the school and class line and the teacher badge; any other
		// value leaves both as the recycled row had them.
		if (b.isTeacher == 1) {
			holder.isteacher.setVisibility(View.GONE);
			holder.school_class_name_bbs.setVisibility(View.VISIBLE);
		} else if (b.isTeacher == 2) {
			holder.isteacher.setVisibility(View.VISIBLE);
			holder.school_class_name_bbs.setVisibility(View.GONE);
		}
		holder.name_bbs.setText(b.user.realName);
		holder.time_bbs.setText(b.createTime);
		// Shows school and class separated by a tab, or the class alone when there is no school
		// name; with neither, the line is hidden.
		if (b.stuSchoolName != null && !b.stuSchoolName.isEmpty()) {
			holder.school_class_name_bbs.setText(b.stuSchoolName+ "\t"+ b.stuClassName);
		} else {
			if (b.stuClassName != null && !b.stuClassName.isEmpty()) {
				holder.school_class_name_bbs.setText(b.stuClassName);
			} else {
				holder.school_class_name_bbs.setVisibility(View.GONE);
			}
		}
		holder.browse_count.setText(b.browseCount + "");
		holder.reply_count.setText(b.replayCount + "");
		// A praised topic shows the active icon and its count in color #df5d5d through an HTML
		// font tag.
		if (b.praiseState == 1) {
			holder.praise_icon
					.setBackgroundResource(R.drawable.icon_praise);
			Spanned text = Html.fromHtml("<font color=#df5d5d>"+ b.praiseCount + "</font>");
			holder.praise_countnum.setText(text);
		} else {
			holder.praise_icon.setBackgroundResource(R.drawable.icon_praise_default);
			holder.praise_countnum.setText(b.praiseCount+"");
		}
		// The attachment view is rebuilt on every bind: old children are removed and a fresh
		// MyPictureView1 is added, so a recycled row never keeps the previous topic's files.
		holder.bbs_datas.removeAllViews();
		MyPictureView1 mpv1=new MyPictureView1(con);
		holder.bbs_datas.addView(mpv1);
		mpv1.setOnPictureListener(opListener);
		mpv1.setHaveDel(false);
		mpv1.setIsDel(false);
		mpv1.setFlag(position);
		mpv1.setId(b.id + "");
		mpv1.setUserW(dp80);
		if(b.bbsDataApps!=null&&b.bbsDataApps.size()>0){
			holder.bbs_datas.setVisibility(View.VISIBLE);
			// Each DTO sets its name and index on the view before its picture is added. A DTO with
			// a null url still sets these but adds no picture, and relative urls get IP.BASE_IMG
			// in front, as the avatar does.
			for(int i=0;i<b.bbsDataApps.size();i++){
	    		DTO dto=b.bbsDataApps.get(i);
	    		mpv1.setName(dto.name,dto.suffix);
	    		mpv1.setFileIndex(i);
	    		if(dto.url!=null){
					if(dto.url.startsWith("http://")||dto.url.startsWith("https://")){
						mpv1.addNetPicture(dto.url);
					}else{
						mpv1.addNetPicture(IP.BASE_IMG+dto.url);
					}
				}
    		}
		}else{
			holder.bbs_datas.setVisibility(View.GONE);
		}
		if(b.content!=null){
			// The marker is removed from the stored content itself, so repeated binds find nothing
			// more to strip.
			b.content=b.content.replace("_ewebeditor_pa_src", "");
		}
		String paths[]=b.content==null?null:HtmlView.getImgSrcs(b.content);
		// The inline picture view is cleared and shown on every bind, then given any image sources
		// that HtmlView.getImgSrcs takes from the content.
		holder.pictureView.clearView();
		holder.pictureView.setVisibility(View.VISIBLE);
		holder.pictureView.setUserW(dp80);
		if(paths!=null&&paths.length>0){
			holder.pictureView.addNetPicture(paths);
		}
		if(b.content==null){
			holder.title_content.setVisibility(View.GONE);
		}else{
			holder.title_content.setVisibility(View.VISIBLE);
			holder.title_content.setText(Html.fromHtml(HtmlView.getTextFromHtml(b.content)));
		}
		return convertView;
	}

	private class ForumHolder {
		private View line;
		private TextView time_bbs;
		private TextView school_class_name_bbs;
		private View isteacher;
		private TextView title_bbs;
		private TextView title_content;
		private LinearLayout bbs_datas;
		private MyPictureView2 pictureView;
		private TextView browse_count;
		private LinearLayout reply_bbs;
		private TextView reply_count;
		private LinearLayout praise_bbs;
		private View praise_icon;
		private TextView praise_countnum;
		private TextView name_bbs;
		private ImageView frame_image_view;
	}

	private NEWBBSListener listener;

	public void setOnNEWBBSListener(NEWBBSListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			switch(v.getId()){
				case R.id.reply_bbs:
					type=2;
					break;
				case R.id.praise_bbs:
					type=1;
					break;
			}
			listener.onBBSClick((NEWBBSTopic)v.getTag(),type,v);
		}
	}

	private class MyImageGetter implements Html.ImageGetter {
		public Drawable getDrawable(String source) {
			Drawable drawable = con.getResources().getDrawable(
					Integer.parseInt(source));
			// Bounds are three quarters of the drawable's own size: a 40 by 40 pixel drawable is
			// drawn at 30 by 30.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 3 / 4,drawable.getIntrinsicHeight() * 3 / 4);
			return drawable;
		}
	}

}
