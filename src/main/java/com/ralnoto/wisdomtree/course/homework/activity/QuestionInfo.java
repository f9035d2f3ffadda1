package com.ralnoto.wisdomtree.course.homework.activity;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Defined TODO<题型实体类>
 */

public class QuestionInfo implements Serializable {

    /**
     * A fixed id keeps serialized copies readable after changes that Java serialization treats as
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public String qscore;//分值

    public String realAnswer;//正确答案

    /**
     * A double, while qscore is kept as a String.
     */
    public double acquire;//获得分数

    public String analysis;//题目解析

    public String firstid;//题型ID

    public String firsttype;//题型编号

    public String firstname;//题目名称

    public String userAnswer;//学生答案

    public String inputtype;//输入方式

    public String userAnswer_;

    public int userDateSize;//点选题上传数据大小

    public ArrayList<Option> optionList;//选项集合

    public ArrayList<Child> childList;//小题型集合

    public String listent;//听力题的录音地址  (文件路径url/文件名称name )换成录音题也适用。这样就拼接成了音频的下载地址

    public String dataId;//大题型的dataid

    public String questionTypeName;//大题型题型名称

    public String remark;//难度

    public String comments;//评语

    public ArrayList<FileData> dataList;//例如配图什么的大题型题型用到了

    public ArrayList<FileData> firstFileList;//大题型文件

    public String imgUrl, imgName, imgSuffix, imgNameSuffix;//需要小题型配图  拍照用

    public boolean isChange = false;//点快速保存后才变true

    /**
     * Child, ThirdChild, Option and FileData are inner, not static, classes. Each instance holds
     * its enclosing QuestionInfo, so serializing one also serializes that QuestionInfo, and
     * creating one needs an existing QuestionInfo.
     */
    public class Child implements Serializable {

        private static final long serialVersionUID = 1L;

        public String name;//小题型名称

        public String realAnswer;//小题型答案

        public String jihua;//计划听力答案

        public String shiji;//实际听力答案

        public String userAnswer;//小题型学生答案

        public String userAnswer_;//小题型学生答案

        public int userDateSize;//点选题上传数据大小

        public String sectype;//小题型类型编号

        public String secid;//小题型id

        public String qTypeName;//小题型类型编号名称

        public ArrayList<Option> optionList;//选项

        public ArrayList<FileData> dataList;//例如配图什么的小题型题型用到了

        public ArrayList<FileData> secFileList;//小题型文件

        public String dataId;

        public String imgUrl, imgName, imgSuffix, imgNameSuffix;//需要小题型配图时需要图片显示 拍照用

        public String analysis;//题目解析

        public String remark;//小题 难度

        public String inputtype;//输入方式

        public boolean isChange = false;//点快速保存后才变true

        /**
         * Entries below this Child, in the shape of ThirdChild.
         */
        public ArrayList<ThirdChild> thirdchild;//四层结构
    }

    /**
     * @Defined TODO<第三层结构>
     */

    public class ThirdChild implements Serializable {

        private static final long serialVersionUID = 1L;

        public String name;//如第一小题名称

        public String realAnswer;//如第一小题答案

        public String jihua;//计划

        public String shiji;//实际

        public String thirdid;//第三层唯一id，便于存储本地文件索引数据

        public String userAnswer;//小题型学生答案

        public String userAnswer_;//小题型学生答案

        public int userDateSize;//点选题上传数据大小

        public String qTypeName;//如第一小题

        public ArrayList<FileData> dataList;//例如配图什么的小题型题型用到了

        public String dataId;

        public String imgUrl, imgName, imgSuffix, imgNameSuffix;//需要小题型配图时需要图片显示

        public String analysis;//题目解析

        public String remark;//小题 难度

        public boolean isChange = false;//点快速保存后才变true
    }

    public class Option implements Serializable {

        private static final long serialVersionUID = 1L;

        public String content;//选项内容

        public String sort;//选项类型

        public String optionid;//选项id
    }

    /**
     * Used by dataList, firstFileList and secFileList. position and interfaceDataId stay 0 until
     * set.
     */
    public class FileData implements Serializable {

        private static final long serialVersionUID = 1L;

        public String url, name, suffix;

        public transient Bitmap bitmap;

        public String id;

        public int position;

        public int interfaceDataId;//HomeworkData返回的Id

        public boolean isLocalImg = false;//是否是本地图片
    }
}
