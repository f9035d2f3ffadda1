/*
 * Serves as the xUtils progress callback for one download, pairing its DownloadInfo with the
 * DownloadManager that owns it. Each callback turns into a state change in onDownloadEvent. That
 * method records the state, sets the manager's isUpdataDB flag, calls manager.updateAndNotify, and
 * refreshes every attached view holder that is still reachable. On each progress tick, sizes are
 * recorded and encrypt runs once enough bytes exist. It copies the file's leading bytes into a
 * side file and overwrites them with AESHelper.PWD. View holders are held through soft references.
 * The terminal callbacks synchronize on the class, so they run one at a time across all tasks.
 */
package com.ralnoto.wisdomtree.xdownload;

import com.ralnoto.wisdomtree.rsa.AESHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;

/**
 * 下载任务
 */
public class DownloadTask implements Callback.ProgressCallback<File> {

    private DownloadInfo downloadInfo;

    /**
     * Soft references let view holders be reclaimed without detaching; cleared entries are skipped
     * during refresh.
     */
    private ArrayList<SoftReference<DownloadViewHolder>> viewHolderList = new ArrayList<>();

    /**
     * Set from outside; a null cancelable counts as stopped in isStopped.
     */
    private Callback.Cancelable cancelable;
    private DownloadManager manager;
    private Object tag;


    public DownloadTask(DownloadInfo downloadInfo, DownloadManager manager) {
        this.downloadInfo = downloadInfo;
        this.manager = manager;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Holders are appended without a duplicate check; a null argument detaches all of them at
     * once.
     */
    public void updateViewHolder(DownloadViewHolder viewHolder) {
        if (viewHolder != null) {
            viewHolderList.add(new SoftReference<DownloadViewHolder>(viewHolder));
        } else {
            //viewHolder为null的时候清空viewHolderList
            viewHolderList.clear();
        }
    }

    private void onDownloadEvent(DownloadState newState) {
        downloadInfo.setState(newState);
        // isUpdataDB is false only for LOADING and true for every other state, and is set before
        // updateAndNotify runs.
        if (newState != DownloadState.LOADING) {
            manager.isUpdataDB = true;
        } else {
            manager.isUpdataDB =false;
        }
        manager.updateAndNotify(this);
        for (SoftReference<DownloadViewHolder> downloadViewHolderSoftReference : viewHolderList) {
            if (downloadViewHolderSoftReference.get() != null) {
                downloadViewHolderSoftReference.get().refreshView(this);
            }
        }
    }

    @Override
    public void onWaiting() {
        onDownloadEvent(DownloadState.WAITING);
    }

    @Override
    public void onStarted() {

    }

    /**
     * 加密
     */
    private void encrypt() {
        RandomAccessFile vfRaf = null;
        RandomAccessFile kfRaf = null;
        try {
            //1.如果没有加密过并且已下载长度不小于密钥长度
            if (!downloadInfo.isEncrypt() && downloadInfo.getCurrent() >= AESHelper.PWD.length) {
                //2.把原来下载的文件头保存到.pwd文件中
                File vf = new File(downloadInfo.getPath() + ".tmp");
                vfRaf = new RandomAccessFile(vf, "rw");
                byte[] temp = new byte[AESHelper.PWD.length];
                // Reads the first PWD.length bytes of the partial .tmp file, i.e. the original
                // header.
                vfRaf.read(temp, 0, AESHelper.PWD.length);

                File kf = new File(downloadInfo.getPath() + ".pwd");
                kfRaf = new RandomAccessFile(kf, "rw");
                // The original header goes into a separate .pwd file next to the download.
                kfRaf.write(temp);

                //3.用密钥覆盖文件头
                vfRaf.seek(0);
                vfRaf.write(AESHelper.PWD, 0, AESHelper.PWD.length);
            } else {
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // On an I/O failure the flag is not set, so a later progress tick tries again.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (vfRaf != null) {
                try {
                    vfRaf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (kfRaf != null) {
                try {
                    kfRaf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        try {
            // Reached only after the header swap succeeded. If saving the flag fails, the
            // in-memory flag is reset to false.
            downloadInfo.setEncrypt(true);
            manager.updateEncryptTrue(this);
        } catch (DbException e) {
            e.printStackTrace();
            downloadInfo.setEncrypt(false);
        }
    }

    @Override
    public void onLoading(long totalSize, long current, boolean isDownloading) {
        // Progress reports with isDownloading false are ignored, so they neither change sizes nor
        // trigger encryption.
        if (isDownloading) {
            downloadInfo.setTotal(totalSize);
            downloadInfo.setCurrent(current);
            // Encryption runs before the LOADING event, so listeners notified by onDownloadEvent
            // already see the updated encrypt flag.
            encrypt();
            onDownloadEvent(DownloadState.LOADING);
        }
    }

    @Override
    public void onSuccess(File result) {
        synchronized (DownloadTask.class) {
            try {
                //已下载大小超过总大小时视为出错
                if (getDownloadInfo().getCurrent() > getDownloadInfo().getTotal()) {
                    // Removal through the manager singleton happens before the ERROR event is
                    // sent.
                    DownloadManager.getInstance().removeDownload(this);
                    onDownloadEvent(DownloadState.ERROR);
                } else {
                    onDownloadEvent(DownloadState.SUCCESS);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        synchronized (DownloadTask.class) {
            onDownloadEvent(DownloadState.ERROR);
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        synchronized (DownloadTask.class) {
            onDownloadEvent(DownloadState.STOPPED);
        }
    }

    @Override
    public void onFinished() {

    }

    public boolean isStopped() {
        // Also true once the state's value is greater than LOADING's value, as well as with no
        // cancelable or a cancelled one.
        return cancelable == null || cancelable.isCancelled() || downloadInfo.getState().value() > DownloadState.LOADING.value();
    }

    public void stop() {
        if (this.cancelable != null) {
            // Clearing cancelable afterwards makes repeated stop calls no-ops and makes isStopped
            // return true.
            this.cancelable.cancel();
            this.cancelable = null;
        }
    }

    public void removeViewHolder(DownloadViewHolder downloadViewHolder) {
        Iterator<SoftReference<DownloadViewHolder>> iterator = viewHolderList.iterator();
        while (iterator.hasNext()) {
            SoftReference<DownloadViewHolder> sftHolder = iterator.next();
            if (sftHolder.get() == downloadViewHolder) {
                // Removing from the list directly is only safe because the loop breaks at once and
                // never touches the iterator again. Only the first entry matching by identity is
                // removed.
                viewHolderList.remove(sftHolder);
                break;
            }

        }
    }
}
