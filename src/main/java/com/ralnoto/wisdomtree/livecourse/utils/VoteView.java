/*
 * Builds the requests for the vote and survey features of a live course and hands each to
 * ThreadPoolUtils.execute with the handler and a code that tells the replies apart. Every request
 * clears and refills the one shared hashMap. Most requests come in two forms: one where the caller
 * supplies the code, and a shorter one that fills in the matching M_ constant, often by delegating
 * to the first form. Some requests pass the code to execute twice and others once, and each
 * request keeps the same split in both of its forms.
 */
package com.ralnoto.wisdomtree.livecourse.utils;

import android.content.Context;
import android.os.Handler;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.LiveInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.vote.AnswerLetter;
import com.ralnoto.wisdomtree.vote.VoteMess;
import com.ralnoto.wisdomtree.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class VoteView {
	private final String urlAnswer=IP.ONLINE+"/onlineSchool/app/findAnswerInfo";
	private String urlVote=IP.ONLINE+"/onlineSchool/app/findTaskVoteForApp";
	private String urlIds=IP.ONLINE+"/onlineSchool/app/findSurveyProblem";
	private String urlProblem=IP.ONLINE+"/onlineSchool/app/findOptionInfo";
	private String urlSave=IP.ONLINE+"/onlineSchool/app/saveSurveyAnswer";
	private String urlCreate=IP.ONLINE+"/onlineSchool/app/createLiveVote";
	private String urlClose=IP.ONLINE+"/onlineSchool/app/closeLiveVote";
	// Reply codes of the forms without a code, which the older player LiveSystemVideoPlayerActivity
	// (a LiveInfo) calls; its handler reads them under these numbers.
	public static final int M_CLOSE = 1;
	public static final int M_VOTELIST = 4;
	public static final int M_IDS = 5;
	public static final int M_PROBLEM = 6;
	public static final int M_PROBLEM_INFO = 7;
	public static final int M_SAVE = 8;
	public static final int M_PROBLEM_CHOOSE = 9;
	public static final int M_CREATE = 10;
	public static final int M_IDS_CHOOSE = 11;
	public static final int M_PROBLEM_LOCAL = 16;
	public HashMap<String,String> hashMap;
	public MyProgressDialog pd;
	public Handler handler;
	public VoteView(Context context, Handler h, HashMap<String,String> hashMap, MyProgressDialog pd) {
		this.handler = h;
		this.hashMap = hashMap;
		this.pd = pd;
	}
	
	/**
	 * Same request as getVoteList(LiveInfo), but taking a LiveReplayInfo; both read only liveId
	 * and send it as liveCourseId.
	 */
	public void getVoteList(LiveReplayInfo liveinfo, int m_VOTELIST){
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("liveCourseId", String.valueOf(liveinfo.liveId));
		ThreadPoolUtils.execute(handler, urlVote, hashMap, m_VOTELIST,m_VOTELIST);
	}
	/**
	 * Sends userType "1" here and in getProblemLocal, but "2" in getProblemChoose. All three post
	 * to urlProblem, so only the code tells their replies apart: getProblem(id) uses 6 and
	 * getProblemChoose(i, ids) uses 9.
	 */
	public void getProblem(String id,int m_PROBLEM){
		hashMap.clear();
		hashMap.put("surveyProblemDto.id", id);
		hashMap.put("userType", "1");
		hashMap.put("userId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, urlProblem, hashMap, m_PROBLEM, m_PROBLEM);
	}
	
	/**
	 * Sends the id at index i, so i must lie within ids; otherwise an
	 * ArrayIndexOutOfBoundsException is thrown before any request starts.
	 */
	public void getProblemLocal(int i, String[] ids, int m_PROBLEM_LOCAL) {
		hashMap.clear();
		hashMap.put("surveyProblemDto.id", ids[i]);
		hashMap.put("userType", "1");
		hashMap.put("userId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, urlProblem, hashMap, m_PROBLEM_LOCAL, m_PROBLEM_LOCAL);
		
	}
	public void getIDs(String voteId,LiveReplayInfo liveinfo, int m_IDS){
		hashMap.clear();
		hashMap.put("surveyId", voteId);
		hashMap.put("recruitId", liveinfo.recruitId);
		ThreadPoolUtils.execute(handler, urlIds, hashMap, m_IDS);
	}
	/**
	 * Queries urlAnswer about the problem at ids[index] together with the course's recruitId;
	 * index must lie within ids.
	 */
	public void getProblemInfo(int index,LiveReplayInfo liveinfo, String[] ids,
			int m_PROBLEM_INFO){
		hashMap.clear();
		hashMap.put("probleId", ids[index]);//问题ID
		hashMap.put("recruitId", liveinfo.recruitId);
		ThreadPoolUtils.execute(handler, urlAnswer, hashMap, m_PROBLEM_INFO);
	}

	/**
	 * jsonPath is sent unchanged as a single parameter, together with the user and the
	 * teachSurveyid read from vm_stu.
	 */
	public void saveVote(String jsonPath,VoteMess vm_stu,int m_SAVE) {
		hashMap.clear();
		hashMap.put("surveyAnswerDto.userId", AbleApplication.userId);
		hashMap.put("surveyAnswerDto.teachSurveyId", vm_stu.teachSurveyid);
		hashMap.put("jsonPath", jsonPath);
		ThreadPoolUtils.execute(handler, urlSave, hashMap, m_SAVE);
	}

	public void getProblemChoose(int i, String[] ids_stu, int m_PROBLEM){
		hashMap.clear();
		hashMap.put("surveyProblemDto.id", ids_stu[i]);
		hashMap.put("userType", "2");
		hashMap.put("userId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, urlProblem, hashMap, m_PROBLEM, m_PROBLEM);
	}

	/**
	 * Unlike getIDs, both surveyId and recruitId come from vm_stu rather than from a course
	 * object.
	 */
	public void getIDsChoose(VoteMess vm_stu,int m_IDS) {
		hashMap.clear();
		hashMap.put("surveyId", vm_stu.teachSurveyid);
		hashMap.put("recruitId", vm_stu.recruitId);
		ThreadPoolUtils.execute(handler, urlIds, hashMap, m_IDS);
		
	}
	public void getVoteList(LiveInfo liveinfo){
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("liveCourseId", String.valueOf(liveinfo.liveId));
		ThreadPoolUtils.execute(handler, urlVote, hashMap, M_VOTELIST, M_VOTELIST);
	}
	/**
	 * Posts to urlIds with M_IDS (5) and passes the code only once.
	 */
	public void getIDs(String voteId, LiveInfo liveinfo){
		hashMap.clear();
		hashMap.put("surveyId", voteId);
		hashMap.put("recruitId", liveinfo.recruitId);
		ThreadPoolUtils.execute(handler, urlIds, hashMap, M_IDS);
	}
	public void getProblem(String id){
		getProblem(id, M_PROBLEM);
	}
	public void getProblemInfo(int index, LiveInfo liveinfo, String[] ids){
		hashMap.clear();
		hashMap.put("probleId", ids[index]);//问题ID
		hashMap.put("recruitId", liveinfo.recruitId);
		ThreadPoolUtils.execute(handler, urlAnswer, hashMap, M_PROBLEM_INFO);
	}
	public void saveVote(String jsonPath, VoteMess vm_stu){
		saveVote(jsonPath, vm_stu, M_SAVE);
	}
	/**
	 * Delegates with M_PROBLEM_CHOOSE (9) rather than M_PROBLEM, so its replies stay separate from
	 * those of getProblem.
	 */
	public void getProblemChoose(int i, String[] ids_stu){
		getProblemChoose(i, ids_stu, M_PROBLEM_CHOOSE);
	}
	public void getIDsChoose(VoteMess vm_stu){
		getIDsChoose(vm_stu, M_IDS_CHOOSE);
	}
	public void getProblemLocal(int i, String[] ids){
		getProblemLocal(i, ids, M_PROBLEM_LOCAL);
	}
	/**
	 * 主讲人创建投票：jsonPath 为投票的题数、选项数、题型等
	 */
	public void creatVote(int numberProblem, int voteOption, int problemType, String jsonPath){
		// The three counts are sent as decimal strings, so numberProblem 3 becomes "3"; no liveId
		// or course id is included.
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("numberProblem", String.valueOf(numberProblem));
		hashMap.put("voteOption", String.valueOf(voteOption));
		hashMap.put("problemType", String.valueOf(problemType));
		hashMap.put("jsonPath", jsonPath);
		ThreadPoolUtils.execute(handler, urlCreate, hashMap, M_CREATE);
	}
	/**
	 * 主讲人关闭投票，之后刷新投票列表
	 */
	public void closeVote(String teachSurveyId){
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("teachSurveyId", teachSurveyId);
		ThreadPoolUtils.execute(handler, urlClose, hashMap, M_CLOSE);
	}
	/**
	 * Non-static inner classes: creating one needs an existing VoteView instance, as in
	 * voteView.new Problem().
	 */
	public class Problem{
		public String problemIds;//问题ID
		public String num;
	}
	//问题
	public class OptionInfo{
		public String problemTitle;//问题标题
		public String problemType;//问题类型    0 选择  1 填涂  2 问答
		public ArrayList<Option> optionInfo;//选项信息
		public AnswerLetter answers;//答案
		public String voteNum;
		public String checkWhether;
		/**
		 * Starts as an empty string rather than null.
		 */
		public String done="";
	}
	//选项
	public class Option{
		public String optionId;//选项ID
		public String content;//选项内容
		public String optionsOrder;
	}
}
