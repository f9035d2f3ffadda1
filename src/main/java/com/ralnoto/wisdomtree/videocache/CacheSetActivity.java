/*
 * Lets the user choose which storage volume offline videos are downloaded to. The saved download
 * path is read from the app config, and one row is built for each volume from
 * FileUtil.getStorages. The row whose path equals the saved path starts checked. Picking another
 * row moves the check, saves the new path to the config and points DownloadManager at that
 * volume's WisdomTree/Download folder. The downMessage note is shown while a removable volume is
 * selected.
 */
package com.ralnoto.wisdomtree.videocache;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.ralnoto.wisdomtree.xdownload.DownloadManager;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;

public class CacheSetActivity extends BaseActivity {

    private PageTop title;
    private LinearLayout itemLayout;
    private ArrayList<ViewItem> viewItems;
    private TextView downMessage;
    /**
     * The row currently checked; it stays null until a row matches downPath or is clicked.
     */
    private ViewItem viewItem;
    /**
     * Root of the chosen volume; the download folder is derived from it in the click handler.
     */
    private String downPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_cacheset);

        // The order matters: initData sets downPath and viewItems, and initView finds itemLayout
        // and downMessage, all of which initSdcardView uses.
        initData();

        initView();

        initSdcardView();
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

    private void initData() {
        downPath = AbleApplication.config.getPath4DownVideo("");

        viewItems = new ArrayList<ViewItem>();
    }

    private void initView() {
        title = (PageTop) findViewById(R.id.title);
        title.setText("离线缓存设置");

        itemLayout = (LinearLayout) findViewById(R.id.itemLayout);
        downMessage = (TextView) findViewById(R.id.downMessage);
    }

    private void initSdcardView() {
        // Clearing first lets the rows be rebuilt without duplicates.
        itemLayout.removeAllViews();
        viewItems.clear();

        ArrayList<StorageInfo> storages = FileUtil.getStorages(this);

        // With no saved path the loop keeps overwriting downPath, so the last removable volume
        // wins and is saved; for [internal, SD] the SD path is chosen.
        if (TextUtils.isEmpty(downPath)) {
            for (int i = 0; i < storages.size(); i++) {
                if (storages.get(i).isRemoveable) {
                    downPath = storages.get(i).path;
                    AbleApplication.config.setPath4DownVideo(downPath);
                }
            }
        }

        for (int i = 0; i < storages.size(); i++) {
            // Only the last row is flagged, so its divider line can be hidden.
            initItemView(storages.get(i), i == (storages.size() - 1));
        }
    }

    private void initItemView(final StorageInfo storage, boolean isLastItem) {
        final ViewItem vi = new ViewItem();

        vi.v = View.inflate(this, R.layout.setting_cacheset_item, null);

        vi.sdcardName = (TextView) vi.v.findViewById(R.id.sdcardName);
        vi.freeSpace = (TextView) vi.v.findViewById(R.id.freeSpace);
        vi.checkSpace = vi.v.findViewById(R.id.checkSpace);

        View line = vi.v.findViewById(R.id.line);

        if (storage.isRemoveable) {
            vi.sdcardName.setText("SD卡存储");
        } else {
            vi.sdcardName.setText("内置存储");
        }

        try {
            // Free space is shown with two decimals. If reading it throws, a toast names the
            // volume type and the row shows zero with no decimals instead.
            long free = FileUtil.getFreeSpace(storage.path);
            vi.freeSpace.setText("剩余:" + FileUtil.getFormatSize(free, 2, "B"));
        } catch (Exception e) {
            cancelToast(-1);
            if (storage.isRemoveable) {
                showToast("无法获取SD卡存储剩余空间");
            } else {
                showToast("无法获取内置存储剩余空间");
            }

            vi.freeSpace.setText("剩余:"
                    + FileUtil.getFormatSize(0, 0, "B"));
        }

        vi.v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click on the row that is already checked does nothing, so the config and
                // DownloadManager change only on a real switch.
                if (vi == viewItem || vi.isChecked) {

                } else {
                    if (storage.isRemoveable) {
                        downMessage.setVisibility(View.VISIBLE);
                    } else {
                        downMessage.setVisibility(View.GONE);
                    }

                    vi.isChecked = true;
                    vi.checkSpace.setBackgroundResource(R.drawable.vote_check);

                    // no item is selected when the saved path matches no storage
                    if (viewItem != null) {
                        viewItem.isChecked = false;
                        viewItem.checkSpace
                                .setBackgroundResource(R.drawable.vote_uncheck);
                    }

                    viewItem = vi;

                    downPath = storage.path;
                    AbleApplication.config.setPath4DownVideo(downPath);

                    DownloadManager downloadManager = DownloadManager.getInstance();
                    // The old directory is kept in preDownloadDir before downloadDir is replaced;
                    // a volume at /storage/sd gives /storage/sd/WisdomTree/Download/.
                    downloadManager.preDownloadDir = downloadManager.downloadDir;
                    downloadManager.downloadDir = downPath + "/WisdomTree/Download/";
                    // The cached download path is cleared so it no longer holds the old volume's
                    // path.
                    FileUtil.pathDownVideo = null;
                }
            }
        });

        // On first build the matching row is checked and remembered as viewItem, and every other
        // row starts unchecked.
        if (downPath.equals(storage.path)) {

            if (storage.isRemoveable) {
                downMessage.setVisibility(View.VISIBLE);
            }

            vi.isChecked = true;
            vi.checkSpace.setBackgroundResource(R.drawable.vote_check);

            viewItem = vi;
        } else {
            vi.isChecked = false;
            vi.checkSpace.setBackgroundResource(R.drawable.vote_uncheck);
        }

        if (isLastItem) {
            line.setVisibility(View.INVISIBLE);
        }

        viewItems.add(vi);
        itemLayout.addView(vi.v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key down finishes the activity, and the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Views and checked state of one storage row; its StorageInfo is captured by that row's click
     * listener.
     */
    private class ViewItem {
        private View v;
        private TextView sdcardName;
        private TextView freeSpace;
        private View checkSpace;
        private boolean isChecked;
    }
}
