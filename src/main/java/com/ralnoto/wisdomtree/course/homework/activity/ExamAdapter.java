/*
 * Binds a list of Exam records to recycled list rows, choosing colors, labels, time text, a status
 * flag, a score and one action button from each record's type and state plus two list-wide
 * settings: whether the list shows unsubmitted work and the course state. getView reuses a row's
 * Holder and calls setStyle, which runs one setter per view. Each setter resets its view before
 * styling it, because a recycled row still holds the previous record's values. Clicks on the info
 * text and the action button come back to this adapter. It reads the view's content description
 * and tag to choose which OnButtonClickListener method to call.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.utils.DisplayUtil;

import java.util.ArrayList;

public class ExamAdapter extends BaseAdapter implements View.OnClickListener {

    private OnButtonClickListener listener;
    private ArrayList<Exam> examList;
    private ExamActivity examActivity;
    /**
     * True when this adapter lists unsubmitted work; almost every setter branches on it first.
     */
    private boolean isUnsubmited;
    /**
     * Course state; the value 3 switches unsubmitted homework rows to the dark color and the
     * "cannot submit" message.
     */
    private int courseState;

    public ExamAdapter(ExamActivity examActivity, ArrayList<Exam> examList, boolean isUnsubmited, OnButtonClickListener listener, int courseState) {
        this.examActivity = examActivity;
        this.examList = examList;
        this.isUnsubmited = isUnsubmited;
        this.listener = listener;
        this.courseState = courseState;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list rather than throwing.
        return examList == null ? 0 : examList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // The row is inflated once, and its child views are looked up once and cached in a
            // Holder stored as the view's tag.
            convertView = View.inflate(examActivity, R.layout.adapter_item_exam, null);
            holder.examPartOneView = convertView.findViewById(R.id.examPartOneView);
            holder.examType = (TextView) convertView.findViewById(R.id.examType);
            holder.time = (TextView) convertView.findViewById(R.id.examTime);//考试时间或者互评时间
            holder.examName = (TextView) convertView.findViewById(R.id.examName);
            holder.totalScore = (TextView) convertView.findViewById(R.id.totalScore);
            holder.flag = convertView.findViewById(R.id.flag);
            holder.info = (TextView) convertView.findViewById(R.id.info);
            holder.btn = (TextView) convertView.findViewById(R.id.btn);
            holder.rightArrow = convertView.findViewById(R.id.rightArrow);
            holder.scoreView = convertView.findViewById(R.id.scoreView);
            holder.scoreTv = (TextView) convertView.findViewById(R.id.scoreTv);
            holder.scoreFen = ((TextView) convertView.findViewById(R.id.scoreFen));
            convertView.setTag(holder);
        }
        // A recycled view already carries its Holder, so no child lookups are repeated here.
        holder = (Holder) convertView.getTag();

        Exam exam = examList.get(position);
        setStyle(exam, holder, position);
        return convertView;
    }

    public void setStyle(Exam exam, Holder holder, int position) {
        setPartOneBackGroundColor(exam, holder);
        setExamType(exam, holder);
        setTime(exam, holder);
        setName(exam, holder);
        setTotalScore(exam, holder);
        setStudentExamInfoState(exam, holder);
        setInfo(exam, holder);
        setButton(exam, holder, position);

        // setScore runs after setInfo and setButton, but it touches only the score views, so the
        // order among these setters does not matter.
        setScore(exam,holder);


        setRightArrow(exam, holder);
    }

    public void setPartOneBackGroundColor(Exam exam, Holder holder) {
        // mutate() gives this row its own drawable state, so setting the color does not change
        // other rows that share the same background resource.
        GradientDrawable drawable = (GradientDrawable) holder.examPartOneView.getBackground().mutate();
        // If the type is neither 1 nor 2, no color is set and the recycled row keeps its previous
        // color.
        if (isUnsubmited) {
            if (exam.examInfoDto.type == 1) {
                if (courseState == 3) {

                    drawable.setColor(getColor(R.color.exam_item_part_one_dark));
                } else {
                    drawable.setColor(getColor(R.color.green));
                }
            } else if (exam.examInfoDto.type == 2) {
                drawable.setColor(getColor(R.color.exam_item_part_one_blue));
            }
        } else if (exam.examInfoDto.type == 1) {
            drawable.setColor(getColor(R.color.green));
        } else if (exam.examInfoDto.type == 2) {
            drawable.setColor(getColor(R.color.exam_item_part_one_blue));
        }
        holder.examPartOneView.setBackgroundDrawable(drawable);
    }

    private void setExamType(Exam exam, Holder holder) {
        if (exam.examInfoDto.type == 1) {
            holder.examType.setText("作业");
        } else if (exam.examInfoDto.type == 2) {
            if (exam.studentExamInfoDto.parentId == null) {
                holder.examType.setText("考试");
            } else {
                holder.examType.setText("补考");
            }
        }
    }

    private void setTime(Exam exam, Holder holder) {
        // The view stays hidden until the whole try block succeeds, so if the text building
        // throws, the time area is left invisible and empty.
        holder.time.setVisibility(View.INVISIBLE);
        holder.time.setText("");
        try {
            if (isUnsubmited) {
                //作业:截止时间
                if (exam.examInfoDto.type == 1) {
                    if (isCorrectTime(exam.studentExamInfoDto.endDate)) {
                        // isCorrectTime ensures the string is longer than 16 characters, so
                        // substring(0, 16) cannot throw. For example, a value in the form
                        // "yyyy-MM-dd HH:mm:ss" is shown as "yyyy-MM-dd HH:mm".
                        holder.time.setText("截止时间" + exam.studentExamInfoDto.endDate.substring(0, 16));
                    }
                    //考试:开放时间
                } else if (exam.examInfoDto.type == 2) {
                    // Both times must pass the length check, otherwise no open-period text is
                    // shown.
                    if (isCorrectTime(exam.studentExamInfoDto.startTime) && isCorrectTime(exam.studentExamInfoDto.endDate)) {
                        holder.time.setText("开放时间" + exam.studentExamInfoDto.startTime.substring(0, 16) + "/" + exam.studentExamInfoDto.endDate.substring(0, 16));
                    }
                }
            } else {
                //作业:不显示时间
                if (exam.examInfoDto.type == 1) {
                    holder.time.setText("");
                    //考试:互评截止时间
                } else if (exam.examInfoDto.type == 2) {
                    if (exam.stuCorrectInfoDto == null) {
                        holder.time.setText("");
                    } else {
                        if (isCorrectTime(exam.stuCorrectInfoDto.endTime)) {
                            holder.time.setText("互评截止时间" + exam.stuCorrectInfoDto.endTime.substring(0, 16));
                        }
                    }
                }
            }
            holder.time.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setName(Exam exam, Holder holder) {
        if (!isUnsubmited) {
            // Submitted rows allow a narrower name (10 ems instead of 15), which leaves room for
            // the flag and score views that only these rows show.
            holder.examName.setMaxEms(10);
        } else {
            holder.examName.setMaxEms(15);
        }
        holder.examName.setText(exam.examInfoDto.name);
    }

    private void setStudentExamInfoState(Exam exam, Holder holder) {
        // The flag is hidden for unsubmitted rows. Submitted rows show it, but only states 3 and 4
        // set a new background; any other state keeps the recycled image.
        holder.flag.setVisibility(View.GONE);
        if (!isUnsubmited) {
            holder.flag.setVisibility(View.VISIBLE);
            if (exam.examInfoDto.type == 1) {
                if (exam.studentExamInfoDto.state == 3) {
                    holder.flag.setBackgroundResource(R.drawable.exam_state_3);
                } else if (exam.studentExamInfoDto.state == 4) {
                    holder.flag.setBackgroundResource(R.drawable.exam_hw_state_4);
                }
            } else if (exam.examInfoDto.type == 2) {
                if (exam.studentExamInfoDto.state == 3) {
                    holder.flag.setBackgroundResource(R.drawable.exam_state_3);
                } else if (exam.studentExamInfoDto.state == 4) {
                    holder.flag.setBackgroundResource(R.drawable.exam_ex_state_4);
                }
            }
        }
    }

    private void setInfo(Exam exam, Holder holder) {
        String info = "";
        // The click listener is cleared first, so a recycled row does not keep the detail click of
        // its previous record.
        holder.info.setOnClickListener(null);
        if (isUnsubmited) {
            if (exam.examInfoDto.type == 1) {
                info = "未完成！";
                // A course state of 3 takes priority over a returned homework (state 5), because
                // that check comes after it.
                if (courseState == 3) {
                    info = "课程已结束，不能提交咯！";
                } else if (exam.studentExamInfoDto.state == 5) {
                    info = "老师已将作业退回，请重新作答吧！";
                }
            } else if (exam.examInfoDto.type == 2) {
                if (exam.studentExamInfoDto.examType == 1) {
                    info += "考试形式:线上考试";
                } else if (exam.studentExamInfoDto.examType == 2) {
                    info += "考试形式:上机考试";
                }

                if (exam.studentExamInfoDto.state == 5) {
                    info += "\t\t考试被打回";
                }
            }
        } else {
            if (exam.studentExamInfoDto.state == 3) {
                info += "待批阅";
            } else if (exam.studentExamInfoDto.state == 4) {
                info += "已批阅";
                if (exam.examInfoDto.type == 1) {
                    if (exam.studentExamInfoDto.isCheckAnswer == 1) {
                        // The "details" part is HTML-colored text. The content description holds
                        // the explanation, which onClick later passes to onClickDetailsButton.
                        info += "\t\t不能申请重做…<font color=#00C896>详情</font>";
                        holder.info.setContentDescription("查看过答案不能申请重做！");
                        holder.info.setOnClickListener(this);
                    } else if (examActivity.getTransactionSetting().redoSetting == 1) {
                        info += "\t\t不能申请重做…<font color=#00C896>详情</font>";
                        holder.info.setContentDescription("自动拒绝重做申请！");
                        holder.info.setOnClickListener(this);
                    } else if (exam.transactionInfoDto != null) {
                        if (exam.transactionInfoDto.transactionType == 1) {
                            if (exam.transactionInfoDto.transactionResult == 1) {
                                info += "\t\t重做申请中…";
                            } else if (exam.transactionInfoDto.transactionResult == 3) {
                                info += "\t\t被拒…<font color=#00C896>详情</font>";
                                // The refusal reason becomes the details text, with a fixed
                                // message used when the reason is null or empty.
                                if (TextUtils.isEmpty(exam.transactionInfoDto.refuseReason)) {
                                    holder.info.setContentDescription("重做申请被拒");
                                } else {
                                    holder.info.setContentDescription(exam.transactionInfoDto.refuseReason);
                                }
                                holder.info.setOnClickListener(this);
                            }
                        }
                    }
                }
            }
        }
        // fromHtml is needed so the font tags in the details text show as color; plain strings
        // pass through unchanged.
        holder.info.setText(Html.fromHtml(info));
    }

    private void setButton(Exam exam, Holder holder, int position) {
        // The button is hidden and detached up front, and it is shown again only by setRedoButton
        // or setCorrectButton.
        holder.btn.setVisibility(View.INVISIBLE);
        holder.btn.setOnClickListener(null);
        if (exam.examInfoDto.type == 1) {
            // For homework, the redo check from the activity takes priority over the peer-review
            // button.
            if (examActivity.canRedoAdapter(exam)) {
                setRedoButton(exam, holder);
            } else if (exam.studentExamInfoDto.state == 3) {
                if (exam.stuCorrectInfoDto != null) {
                    setCorrectButton(exam, holder);
                }
            }

        } else if (exam.examInfoDto.type == 2) {
            if (exam.studentExamInfoDto.state == 3) {
                if (exam.stuCorrectInfoDto != null) {
                    setCorrectButton(exam, holder);
                }
            }
        }
    }

    private void setRedoButton(Exam exam, Holder holder) {
        // mutate() keeps this stroke color from leaking into other rows that share the button
        // background.
        GradientDrawable drawable = (GradientDrawable) holder.btn.getBackground().mutate();
        drawable.setStroke(DisplayUtil.dip2px(examActivity, 1.0F), getColor(R.color.green));
        holder.btn.setBackgroundDrawable(drawable);
        holder.btn.setTextColor(getColor(R.color.green));
        holder.btn.setText("申请重做");
        holder.btn.setContentDescription("申请重做");
        // The exam is stored as the tag so that onClick can return it to the listener.
        holder.btn.setTag(exam);
        holder.btn.setOnClickListener(this);
        holder.btn.setVisibility(View.VISIBLE);
    }

    private void setCorrectButton(Exam exam, Holder holder) {
        GradientDrawable drawable = (GradientDrawable) holder.btn.getBackground().mutate();
        drawable.setStroke(DisplayUtil.dip2px(examActivity, 1.0F), getColor(R.color.exam_reexam_btn));
        holder.btn.setBackgroundDrawable(drawable);
        holder.btn.setTextColor(getColor(R.color.exam_reexam_btn));
        // Shows how many peer reviews are done out of the total, for example "互评2/5" for 2 done of
        // 5.
        holder.btn.setText("互评" + exam.stuCorrectInfoDto.doCorrectCount + "/" + exam.stuCorrectInfoDto.toCorrectCountTotal);
        holder.btn.setContentDescription("互评任务");
        holder.btn.setTag(exam);
        holder.btn.setOnClickListener(this);
        holder.btn.setVisibility(View.VISIBLE);
    }

    private void setTotalScore(Exam exam, Holder holder) {
        holder.totalScore.setVisibility(View.INVISIBLE);
        // The total appears only in the submitted list, for pontType 2 with a non-null total, and
        // only when the record has no parentId.
        if (!isUnsubmited && exam.examInfoDto.pontType == 2 &&
                exam.examInfoDto.totalScore != null &&
                exam.studentExamInfoDto.parentId == null) {
            holder.totalScore.setVisibility(View.VISIBLE);
            holder.totalScore.setText("总分:" + exam.examInfoDto.totalScore);
        }
    }

    private void setScore(Exam exam, Holder holder) {
        // The score block appears only for state 4 records, whichever list the adapter shows.
        holder.scoreView.setVisibility(View.INVISIBLE);
        if(exam.studentExamInfoDto.state == 4) {
            holder.scoreView.setVisibility(View.VISIBLE);
            holder.scoreTv.setText("");
            holder.scoreFen.setVisibility(View.INVISIBLE);
            if(exam.studentExamInfoDto.score != null) {
                holder.scoreTv.setText(exam.studentExamInfoDto.score);
                //分
                if (exam.studentExamInfoDto.score.matches("[0-9,.]+")) {
                    holder.scoreFen.setVisibility(View.VISIBLE);
                } else {
                    holder.scoreFen.setVisibility(View.INVISIBLE);
                }
            }
            //颜色
            if(exam.examInfoDto.type == 1) {
                holder.scoreTv.setTextColor(getColor(R.color.green));
                holder.scoreFen.setTextColor(getColor(R.color.green));
            }else if(exam.examInfoDto.type == 2){
                holder.scoreTv.setTextColor(getColor(R.color.exam_item_part_one_blue));
                holder.scoreFen.setTextColor(getColor(R.color.exam_item_part_one_blue));
            }
        }
    }

    private void setRightArrow(Exam exam, Holder holder) {
        holder.rightArrow.setVisibility(View.VISIBLE);
        // The arrow is hidden for every submitted type 2 row, and for unsubmitted type 2 rows
        // whose start time has not come; all other rows show it.
        if ((isUnsubmited && exam.examInfoDto.type == 2 && !exam.studentExamInfoDto.isTimeToStartTime) ||
                (!isUnsubmited && exam.examInfoDto.type == 2)) {
            holder.rightArrow.setVisibility(View.INVISIBLE);

        }
    }

    private int getColor(int id) {
        return examActivity.getResources().getColor(id);
    }

    private boolean isCorrectTime(String timeString) {
        // A time string must be longer than 16 characters, which makes the substring(0, 16) calls
        // in setTime safe.
        return timeString != null && timeString.length() > 16;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The content description is both the accessibility label and the key that chooses the
            // action; a view without one ignores the click.
            CharSequence cs = v.getContentDescription();
            if (cs != null) {
                if (v.getId() == R.id.info) {
                    listener.onClickDetailsButton(cs.toString());
                } else if (v.getId() == R.id.btn) {
                    String des = cs.toString();
                    Exam exam = (Exam) v.getTag();
                    if (exam != null) {
                        // This label must match the text set in setRedoButton exactly, or redo
                        // clicks do nothing.
                        if ("申请重做".equals(des)) {
                            listener.onClickRedoButton(exam);
                        } else if ("申请补考".equals(des)) {
                            // make-up exam requests are not handled here
                        } else if ("互评任务".equals(des)) {
                            // Builds the peer-review notice from the review end time. If that time
                            // is null, the text begins with "null".
                            listener.onClickDetailsButton(exam.stuCorrectInfoDto.endTime + "前完成互评任务后才算成绩，快用电脑到智慧树网评阅其他同学的试卷吧！");
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the child views of one inflated row, so recycled rows skip repeated findViewById
     * calls.
     */
    private final class Holder {
        public View examPartOneView;
        public TextView examType;
        public TextView time;
        public TextView examName;
        public TextView totalScore;
        public View flag;
        public TextView info;
        public TextView btn;
        public View rightArrow;
        public View scoreView;
        public TextView scoreTv;
        public TextView scoreFen;
    }

    /**
     * Implemented by the host to handle redo requests and to show detail text built by this
     * adapter.
     */
    public interface OnButtonClickListener {
        public void onClickRedoButton(Exam exam);

        public void onClickDetailsButton(String result);
    }
}
