package com.brivatia.sunlogin.util;

import com.brivatia.nohttp.rxjava.Subscribe;
import com.brivatia.sunlogin.interfaces.IMediaProjectionUploadListener;
import com.brivatia.sunlogin.jni.RemoteClientJNI;
import com.brivatia.sunlogin.service.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Deque;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Splits an incoming H.264 stream into numbered files. The next file is pre-created once the
 * current one passes 1 MiB, writing switches to it past 2 MiB, and each finished file is uploaded.
 */
public class MediaProjectionSaveUtils {
    private File nextUploadFile;
    private RandomAccessFile randomFile = null;
    private int index;
    private int writingFileIndex;
    private int createNewFileFlag = 1024 * 1024;
    private int fileMaxLimit = createNewFileFlag * 2;
    private String sid;
    private String currentTime;
    private IMediaProjectionUploadListener screenDataListener = new IMediaProjectionUploadListener() {
        @Override
        public void onPrepare() {
            prepare();
        }

        @Override
        public void onScreenDataReceived(byte[] pack) {
            save264(pack);
        }

        @Override
        public void onScreenDataComplete() {
            release();
        }
    };
    /**
     * The newest file is kept at the head. It has no capacity limit, and entries are only dropped
     * in reset.
     */
    private Deque<File> mediaList = new LinkedBlockingDeque<>();

    private void prepare() {
        //如果是第一个文件构造一个新时间
        if (writingFileIndex == 0) {
            currentTime = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(System.currentTimeMillis());
        }
        // Counts the files created. When this runs inside changeToNewFile(true), the caller undoes
        // it so the count keeps naming the file being written.
        writingFileIndex++;
        //构造文件名
        String fileName = String.format(ContextHolder.getContext().getString(R.string.media_file_upload_name), currentTime, writingFileIndex);
        File file = new File(FileUtil.getFileDirPath() + File.separator + fileName);
        if (!file.exists()) {
            file.getParentFile().mkdir();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mediaList.addFirst(file);
    }

    private void save264(byte[] h264stream) {
        // The list size equals writingFileIndex only while no next file exists; one more means it
        // is ready. For example, file 1 past 1 MiB grows the list to 2 while the index stays 1.
        if (writingFileIndex == mediaList.size()) {
            if (index > createNewFileFlag) {
                // 准备保存下一个文件
                changeToNewFile(true);
            }
        } else {
            // Limits are checked before writing, so a finished file exceeds 2 MiB by up to one
            // pack.
            if (index > fileMaxLimit) {
                // The finished file and its number are captured before the switch changes them.
                File file = nextUploadFile;
                int fileIndex = writingFileIndex;
                //保存下一个文件
                changeToNewFile(false);
                upload(file, fileIndex, 0);
            }
        }

        try {
            if (randomFile == null) {
                nextUploadFile = mediaList.peekFirst();
                // rwd pushes the file content to storage on every write.
                randomFile = new RandomAccessFile(nextUploadFile, "rwd");
            }
            //已追加类型打开文件
            randomFile.skipBytes(index);
            randomFile.write(h264stream, 0, h264stream.length);
            index += h264stream.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void release() {
        try {
            if (randomFile != null) {
                randomFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            reset();
        }
    }

    /**
     * 停止时删除预先创建但未写入的文件，并上传最后一个文件
     */
    private void reset() {
        // A size above writingFileIndex means the head file was pre-created but never written. It
        // must be removed before clear drops the reference.
        if (mediaList.size() > writingFileIndex) {
            File file = mediaList.pollFirst();
            file.delete();
        }
        //通知客户端任务完成
        upload(mediaList.peekFirst(), writingFileIndex, 1);
        //清空数据
        mediaList.clear();
        randomFile = null;
        index = 0;
        writingFileIndex = 0;
    }

    /**
     * 生成新的文件并记录
     *
     * @param isClose true预先创建下一个文件，false关闭当前文件
     */
    private void changeToNewFile(boolean isClose) {
        if (isClose) {
            prepare();
            // Undoes prepare's increment, so the list holds one extra file. That extra is how
            // save264 knows the next file exists.
            writingFileIndex--;
        } else {
            try {
                randomFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            randomFile = null;
            // Resets the byte count and makes the pre-created file current. save264 then opens it
            // from the list head.
            index = 0;
            writingFileIndex++;
        }

    }

    public void savePluginInfo(RemoteClientJNI clientJNI, int pluginId) {
        getMediaProjectionSid(clientJNI, pluginId);
    }

    private void getMediaProjectionSid(RemoteClientJNI clientJNI, int pluginId) {
        // sid arrives asynchronously, and upload reads whatever the field holds at call time.
        getMediaProjectionSession(clientJNI, pluginId)
                .map(clientJNI::getControlId)
                .compose(Subscribe.switchSchedulers())
                .subscribe(sid -> MediaProjectionSaveUtils.this.sid = sid);
    }

    /**
     * 获取屏幕录制会话
     *
     * @return Flowable<String>
     */
    private Flowable<String> getMediaProjectionSession(RemoteClientJNI clientJNI, int pluginId) {
        return Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) {
                e.onNext(clientJNI.getPluginSession(pluginId));
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * index here is the file number, not the byte offset. isFinished is 1 only for the
     * end-of-recording call from reset.
     */
    private void upload(File file, int index, int isFinished) {
        uploadImp(file, index, isFinished).observeOn(Schedulers.io()).retryWhen(new RetryWithDelay(3, 3000))
                .map(s -> JSONUtils.parseJsonString(s, "access_token")).compose(Subscribe.switchSchedulers())
                .subscribe(s -> {

                    // The outcome is only logged. "success" is matched case-insensitively against
                    // the access_token field.
                    if (s.toLowerCase().contains("success")) {
                        LogUtil.i("MediaProjectionSaveUtils", ">>>>>>>>>>>mediaProjection recorder" + ">>>>>>>success>>>>");
                    } else {
                        LogUtil.i("MediaProjectionSaveUtils", ">>>>>>>>>>>mediaProjection recorder" + ">>>>>>>fail>>>>");
                    }
                }, throwable -> LogUtil.i("MediaProjectionSaveUtils", ">>>>>>>>>>>mediaProjection recorder" + ">>>>>>>throwable>>>>"));
    }

    private Flowable<String> uploadImp(File file, int index, int isFinished) {
        return RequestServiceUtils.uploadImp(file, sid, index, isFinished);
    }

    public IMediaProjectionUploadListener get264DataListener() {
        return screenDataListener;
    }
}
