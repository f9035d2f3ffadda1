/*
 * Lets the user edit a note's tags in one of two modes chosen by the "type" extra: 3 edits
 * chapter-lesson tags picked from a chapter list and a lesson list, and any other value edits
 * free-text custom tags. Each tag is shown as a view in tagLayout. Every add or remove updates
 * both the in-memory tag list and comma-separated strings of ids to add and delete. The confirm
 * button returns those strings plus the final tag list as a RESULT_OK result and closes the
 * screen. Chapter fields are created only when type is 3 and custom fields only otherwise, so each
 * handler assumes its own mode.
 */
package com.ralnoto.wisdomtree.course.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirResult;
import com.ralnoto.wisdomtree.course.note.adapter.NoteDetailTagChapterAdapter;
import com.ralnoto.wisdomtree.course.note.adapter.NoteDetailTagLessonAdapter;
import com.ralnoto.wisdomtree.entity.NoteInfo;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.ralnoto.wisdomtree.widget.TagItemView;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;

public class NoteDetailEditTagActivity extends BaseActivity implements View.OnClickListener,
        TagItemView.TagItemListener, NoteDetailTagChapterAdapter.ChapterItemListener,
        NoteDetailTagLessonAdapter.LessonItemListener {

    private PageTop title;
    private LinearLayout tagLayout, chapterLayout, customLayout;
    private EditText editTag;
    private Button addTag;
    private ListView chapterList, lessonList;
    private TagItemView tagItem;
    /**
     * 3 selects chapter-lesson mode; any other value, including the default 0 when the extra is
     * missing, selects custom mode.
     */
    private int type;
    private ArrayList<NoteInfo.ChapterTag> chapterTags;
    private ArrayList<NoteInfo.CustomTag> customTags;
    /**
     * Parallel to customTags: view i shows customTags[i], and each view's index is kept equal to
     * its position so itemClick removes the matching entry.
     */
    private ArrayList<TagItemView> coustomViews;
    /**
     * Comma-separated server ids of removed tags, one list per mode.
     */
    private StringBuilder delChapterIds, delCoustomIds;
    /**
     * addChapterIds holds "chapterId-lessonId" pairs not present when the screen opened;
     * addCoustoms holds the comma-joined names of new custom tags that have no server id.
     */
    private StringBuilder addChapterIds, addCoustoms;
    private NoteDetailTagChapterAdapter chapterAdapter;
    private NoteDetailTagLessonAdapter lessonAdapter;
    private ArrayList<CourseDirResult.ChapterInfo> cwas;
    private ArrayList<CourseDirResult.LessonInfo> llas;
    private LinearLayout.LayoutParams tagParam;
    /**
     * Chapter whose lessons are currently listed; it starts empty and is set from the first
     * existing tag or else from the first chapter.
     */
    private String chapterId = "";
    private String chapterNum;
    /**
     * Lessons already tagged in the current chapter, each written as "-" plus its id, e.g.
     * "-12-15"; the lesson adapter receives this string to mark current selections.
     */
    private String lessonIds = "";
    /**
     * Chapter-lesson pairs the note had on arrival, used to tell real additions and deletions
     * apart from undoing an edit made on this screen.
     */
    private ArrayList<String> chapterIds;
    /**
     * Tags with a server id removed during this visit; re-adding the same lesson takes the id back
     * and withdraws it from delChapterIds.
     */
    private ArrayList<NoteInfo.ChapterTag> delChapterTags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置contentView
        setContentView(R.layout.course_note_details_edit_tag);
        init();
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

    private void init() {
        // Shared layout for every tag view: wrap content with a 10-pixel right margin.
        tagParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tagParam.setMargins(0, 0, 10, 0);

        title = (PageTop) findViewById(R.id.title);
        tagLayout = (LinearLayout) findViewById(R.id.tagLayout);
        editTag = (EditText) findViewById(R.id.editTag);

        addTag = (Button) findViewById(R.id.addTag);

        chapterLayout = (LinearLayout) findViewById(R.id.chapterLayout);
        customLayout = (LinearLayout) findViewById(R.id.customLayout);
        chapterList = (ListView) findViewById(R.id.chapterList);
        lessonList = (ListView) findViewById(R.id.lessonList);

        title.setRightBtn1(R.drawable.btn_sure, this);

        Intent in = getIntent();
        type = in.getIntExtra("type", 0);
        if (type == 3) {
            delChapterIds = new StringBuilder();
            addChapterIds = new StringBuilder();
            chapterTags = new ArrayList<>();
            llas = new ArrayList<>();
            // The caller must pass chapterInfos, chapterTags and chapterIds; the loops below
            // dereference them without checks.
            cwas = (ArrayList<CourseDirResult.ChapterInfo>) in.getSerializableExtra("chapterInfos");
            chapterTags = (ArrayList<NoteInfo.ChapterTag>) in.getSerializableExtra("chapterTags");
            chapterIds = in.getStringArrayListExtra("chapterIds");
            title.setText("章节标签");
            chapterLayout.setVisibility(View.VISIBLE);
            // 已有标签
            for (int i = 0; i < chapterTags.size(); i++) {
                // For each existing tag, finds its chapter by id and then its lesson; the label is
                // the chapter's txtNum, "-", and the lesson's txtNum. A tag whose chapter or
                // lesson is not in the catalog gets no view. Only lessons of the first tag's
                // chapter go into lessonIds and chapterNum, because that chapter is the one
                // opened.
                NoteInfo.ChapterTag ct = chapterTags.get(i);
                if (TextUtils.isEmpty(chapterId)) {
                    chapterId = ct.chapterId;
                }
                String tagName = "";
                for (CourseDirResult.ChapterInfo cwa : cwas) {
                    if (ct.chapterId.equals(cwa.chapterId + "")) {
                        tagName = cwa.txtNum;
                        for (CourseDirResult.LessonInfo lla : cwa.lessonListApps) {
                            if (ct.lessonId.equals(lla.lessonId + "")) {
                                tagName += "-" + lla.txtNum;
                                if (chapterId.equals(ct.chapterId)) {
                                    chapterNum = cwa.txtNum;
                                    lessonIds += "-" + lla.lessonId;
                                }
                                tagItem = new TagItemView(this, tagName, true, 0);
                                // The view tag "chapterId-lessonId" is how lessonClick finds this
                                // view to remove it.
                                tagItem.setTag(ct.chapterId + "-" + ct.lessonId);
                                tagLayout.addView(tagItem, tagParam);
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            // Opens the first tag's chapter; with no tags it opens the first chapter, which needs
            // cwas to be non-empty. If the first tag's chapter is not in cwas, llas stays the
            // empty list.
            if (chapterId.length() != 0) {
                for (int i = 0; i < cwas.size(); i++) {
                    CourseDirResult.ChapterInfo cwa = cwas.get(i);
                    if (chapterId.equals(cwa.chapterId + "")) {
                        llas = cwa.lessonListApps;
                        break;
                    }
                }
            } else {
                CourseDirResult.ChapterInfo cwa = cwas.get(0);
                chapterNum = cwa.txtNum;
                llas = cwa.lessonListApps;
                chapterId = cwa.chapterId + "";
            }
            // The chapter adapter gets the current chapter id and the lesson adapter gets the
            // dash-prefixed lessonIds; both report clicks back to chapterClick and lessonClick.
            chapterAdapter = new NoteDetailTagChapterAdapter(this, chapterId, cwas);
            chapterAdapter.setListener(this);
            lessonAdapter = new NoteDetailTagLessonAdapter(this, lessonIds, llas);
            lessonAdapter.setListener(this);
            chapterList.setAdapter(chapterAdapter);
            lessonList.setAdapter(lessonAdapter);
        } else {
            delCoustomIds = new StringBuilder();
            addCoustoms = new StringBuilder();
            coustomViews = new ArrayList<>();
            customTags = (ArrayList<NoteInfo.CustomTag>) getIntent().getSerializableExtra("customs");
            title.setText("自定义标签");
            customLayout.setVisibility(View.VISIBLE);
            addTag.setOnClickListener(this);
            // Each existing custom tag gets a view whose index is its list position.
            for (int i = 0; i < customTags.size(); i++) {
                tagItem = new TagItemView(this, customTags.get(i).name, false, 0);
                tagItem.setIndex(i);
                tagItem.setTagItemListener(this);
                coustomViews.add(tagItem);
                tagLayout.addView(tagItem, tagParam);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent data;
        switch (v.getId()) {
            // type decides which pair of strings is returned; each is an empty string when nothing
            // changed, and the full current tag list is sent too.
            case R.id.rightBtn1:
                data = new Intent();
                if (type == 3) {
                    data.putExtra("delChapterIds", delChapterIds.toString());
                    data.putExtra("addChapterIds", addChapterIds.toString());
                    data.putExtra("chapterTags", chapterTags);
                } else {
                    data.putExtra("delCoustomIds", delCoustomIds.toString());
                    data.putExtra("addCoustoms", addCoustoms.toString());
                    data.putExtra("customs", customTags);
                }
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.addTag:
                String content = editTag.getText().toString();
                // Input made only of spaces counts as empty; the field is cleared in either case.
                if (TextUtils.isEmpty(content.replaceAll(" ", ""))) {
                    showToast("标签内容不能为空");
                } else {
                    tagItem = new TagItemView(this, content, false, 0);
                    // The index is taken before the tag is appended, so it equals the new tag's
                    // list position; e.g. with 3 tags the new view gets index 3.
                    tagItem.setIndex(customTags.size());
                    tagItem.setTagItemListener(this);
                    coustomViews.add(tagItem);
                    tagLayout.addView(tagItem, tagParam);

                    // A new tag has no id, which is how itemClick knows it is only a pending add.
                    NoteInfo.CustomTag ct = new NoteInfo().new CustomTag();
                    ct.name = content;
                    customTags.add(ct);
                    if (addCoustoms.length() != 0) {
                        addCoustoms.append(",");
                    }
                    addCoustoms.append(content);
                }
                editTag.setText("");
                break;
        }
    }

    @Override
    public void itemClick(int index) {
        tagLayout.removeView(coustomViews.get(index));
        coustomViews.remove(index);
        // Only tags that already have a server id are recorded for deletion. Others are dropped
        // from the list and from the pending adds.
        if (!TextUtils.isEmpty(customTags.get(index).id)) {
            if (delCoustomIds.length() != 0) {
                delCoustomIds.append(",");
            }
            delCoustomIds.append(customTags.get(index).id);
        }
        NoteInfo.CustomTag removed = customTags.remove(index);
        // An id-less tag was only a pending add, so addCoustoms is rebuilt from the remaining
        // id-less tags; this drops one name even when two new tags share it.
        if (TextUtils.isEmpty(removed.id)) {
            addCoustoms.setLength(0);
            for (NoteInfo.CustomTag tag : customTags) {
                if (TextUtils.isEmpty(tag.id)) {
                    if (addCoustoms.length() != 0) {
                        addCoustoms.append(",");
                    }
                    addCoustoms.append(tag.name);
                }
            }
        }
        // Views after the removed one shift down by one, so their indices are renumbered; e.g.
        // removing index 1 of 4 turns the old indices 2 and 3 into 1 and 2.
        for (int i = index; i < coustomViews.size(); i++) {
            coustomViews.get(i).setIndex(i);
        }

    }

    /**
     * Makes cwa the current chapter. Unless isFirst is true, it rebuilds lessonIds from
     * chapterTags (tags (5,12) and (5,15) give "-12-15" for chapter 5) and hands the chapter's
     * lessons to the lesson adapter.
     */
    @Override
    public void chapterClick(CourseDirResult.ChapterInfo cwa, String content, boolean isFirst) {
        chapterId = cwa.chapterId + "";
        chapterNum = cwa.txtNum;
        if (!isFirst) {
            lessonIds = "";
            for (int i = 0; i < chapterTags.size(); i++) {
                if (chapterId.equals(chapterTags.get(i).chapterId)) {
                    lessonIds += "-" + chapterTags.get(i).lessonId;
                }
            }
            llas = cwa.lessonListApps;
            lessonAdapter.update(llas, lessonIds);
        }
    }

    @Override
    public void lessonClick(CourseDirResult.LessonInfo lla, boolean isAdd) {
        String id = chapterId + "-" + lla.lessonId;
        if (!isAdd) {
            // Removing first cancels any pending add. The server id is queued for deletion only
            // when the tag has one, was in the original chapterIds and is not already queued, and
            // the tag is kept in delChapterTags so a re-add can restore it.
            removeEntry(addChapterIds, id);
            for (int i = 0; i < chapterTags.size(); i++) {
                if (chapterId.equals(chapterTags.get(i).chapterId) && (lla.lessonId + "").equals(chapterTags.get(i).lessonId)) {
                    if (!TextUtils.isEmpty(chapterTags.get(i).id) && chapterIds.contains(id) && !hasEntry(delChapterIds, chapterTags.get(i).id + "")) {
                        if (delChapterIds.length() != 0) {
                            delChapterIds.append(",");
                        }
                        delChapterIds.append(chapterTags.get(i).id);
                        delChapterTags.add(chapterTags.get(i));
                    }
                    chapterTags.remove(i);
                    break;
                }
            }
            // Finds the view by its "chapterId-lessonId" tag rather than by index.
            for (int i = 0; i < tagLayout.getChildCount(); i++) {
                String tag = tagLayout.getChildAt(i).getTag().toString();
                if (tag.equals(chapterId + "-" + lla.lessonId)) {
                    tagLayout.removeViewAt(i);
                    break;
                }
            }
        } else {
            // A pair the note already had on arrival is not put into addChapterIds, so removing
            // and re-adding it yields no net change.
            if (!chapterIds.contains(id) && !hasEntry(addChapterIds, id)) {
                if (addChapterIds.length() != 0) {
                    addChapterIds.append(",");
                }
                addChapterIds.append(id);
            }
            NoteInfo.ChapterTag ct = new NoteInfo().new ChapterTag();
            ct.chapterId = chapterId;
            ct.lessonId = lla.lessonId + "";
            // The label uses chapterNum, the txtNum of the current chapter set in init or
            // chapterClick.
            ct.number = chapterNum + "-" + lla.txtNum;
            // Reusing the old id and taking it out of delChapterIds turns a remove-then-add of the
            // same lesson into no change.
            for (int i = 0; i < delChapterTags.size(); i++) {
                NoteInfo.ChapterTag old = delChapterTags.get(i);
                if (chapterId.equals(old.chapterId) && ct.lessonId.equals(old.lessonId)) {
                    ct.id = old.id;
                    removeEntry(delChapterIds, old.id + "");
                    delChapterTags.remove(i);
                    break;
                }
            }
            // Keeps chapterTags sorted by chapterId and then lessonId, both parsed as integers,
            // and inserts the view at the same index; this relies on tagLayout children matching
            // chapterTags one-to-one. The first loop places ct among tags of its own chapter:
            // before the first one with a larger lessonId, or at the end if the list's last tag is
            // in this chapter. E.g. [(1,2),(1,5),(3,1)] plus (1,4) gives
            // [(1,2),(1,4),(1,5),(3,1)].
            if (chapterTags.size() != 0) {
                boolean add = false;
                int cid0 = Integer.parseInt(chapterId);
                int lid0 = Integer.parseInt(ct.lessonId);
                for (int i = 0; i < chapterTags.size(); i++) {
                    if (cid0 == Integer.parseInt(chapterTags.get(i).chapterId)) {
                        tagItem = new TagItemView(this, ct.number, true, 0);
                        tagItem.setTag(ct.chapterId + "-" + ct.lessonId);
                        if (lid0 < Integer.parseInt(chapterTags.get(i).lessonId)) {
                            add = true;
                            chapterTags.add(i, ct);
                            tagLayout.addView(tagItem, i, tagParam);
                            break;
                        }
                        if (!add && i == (chapterTags.size() - 1)) {
                            add = true;
                            chapterTags.add(ct);
                            tagLayout.addView(tagItem, tagParam);
                            break;
                        }
                    }
                }
                // If the first loop did not place ct, it goes before the first tag with a larger
                // chapterId, otherwise at the end; adding (2,1) or (1,9) to [(1,2),(1,5),(3,1)]
                // puts either one just before (3,1).
                for (int i = 0; !add && i < chapterTags.size(); i++) {
                    tagItem = new TagItemView(this, ct.number, true, 0);
                    tagItem.setTag(ct.chapterId + "-" + ct.lessonId);
                    if (cid0 < Integer.parseInt(chapterTags.get(i).chapterId)) {
                        add = true;
                        chapterTags.add(i, ct);
                        tagLayout.addView(tagItem, i, tagParam);
                    }
                    if (!add && i == (chapterTags.size() - 1)) {
                        add = true;
                        chapterTags.add(ct);
                        tagLayout.addView(tagItem, tagParam);
                    }
                }
            } else {
                // With no tags yet, ct simply becomes the first.
                tagItem = new TagItemView(this, ct.number, true, 0);
                tagItem.setTag(ct.chapterId + "-" + ct.lessonId);
                chapterTags.add(ct);
                tagLayout.addView(tagItem, tagParam);
            }
        }
    }

    /**
     * Splits the comma list and looks for an exact match; an empty list splits into one empty
     * string, so only an empty entry would match.
     */
    private static boolean hasEntry(StringBuilder list, String entry) {
        for (String s : list.toString().split(",")) {
            if (s.equals(entry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the list without every segment equal to entry and without empty segments, then
     * writes it back into the same builder so callers keep their reference.
     */
    private static void removeEntry(StringBuilder list, String entry) {
        StringBuilder rest = new StringBuilder();
        for (String s : list.toString().split(",")) {
            if (s.length() != 0 && !s.equals(entry)) {
                if (rest.length() != 0) {
                    rest.append(",");
                }
                rest.append(s);
            }
        }
        list.setLength(0);
        list.append(rest);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
