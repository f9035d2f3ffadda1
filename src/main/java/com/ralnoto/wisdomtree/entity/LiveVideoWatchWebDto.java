/*
 * Carries one user's watch record for a live or replay video: watch state, study and video time,
 * and the ids that link it to the course, recruit and task.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

public class LiveVideoWatchWebDto implements Serializable{

	private static final long serialVersionUID = 1L;
	public Long userId;
	public Integer watchState;//观看状态【1-尚未观看、2-观看中、3-观看结束】
	public String updateTime;
	public Integer videoId;
	public Integer recruitId;
	public Integer liveCourseId;
	public Integer studyTotalTime;
	public Integer sourceType;//1=直播，2=回放
	public String videoTime;
	public Integer isDelete;
	public Integer id;//主键id=首次上报结束的主键id,回放结束时调此接口带着此参数
	public Integer taskId;
	
	@Override
	public String toString() {
		// Prints only these four fields, for logging.
		return "LiveVideoWatchWebDto [liveCourseId=" + liveCourseId
				+ ", videoId=" + videoId + ", studyTotalTime=" + studyTotalTime
				+ ", videoTime=" + videoTime + "]";
	}
	
	
}
