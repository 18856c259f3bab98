/*
 * Describes one download range with its URL, file name, local path, tag, status, bytes downloaded,
 * speed and progress, and passes it between Android components as a Parcel. writeToParcel and
 * CREATOR must handle the fields in the same order (status, url, fileName, downloaded, localPath,
 * start, end, speed, tag, progress), or values land in the wrong fields. copy and clone build a
 * new instance directly, without a parcel.
 */
package com.ralririx.bit.download.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadItem implements Parcelable {

    /**
     * Start and end bound the range, and getLength is end minus start; no setter checks their
     * order.
     */
    private long start;// 开始位置
    private long end;// 结束位置
    private String url;// 下载url
    private String fileName;
    private long downloaded;// 当前进度
    private int status;
    private String localPath;
    private String tag;
    /**
     * Speed and progress have no accessors; only createFromParcel assigns them and only
     * writeToParcel emits them.
     */
    private float speed;
    private float progress;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getStart() {
        return start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Does not call super.clone, so no CloneNotSupportedException can arise even though the class
     * does not implement Cloneable.
     */
    @Override
    public Object clone() {
        return copy();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getDownloaded() {
        return downloaded;
    }

    /**
     * For start 1000 and end 5000 this returns 4000; an end below start gives a negative length.
     */
    public long getLength() {
        return end - start;
    }

    /**
     * Copies fields one by one, so strings are shared; speed and progress are not copied and stay
     * 0 in the result.
     */
    public DownloadItem copy() {
        DownloadItem l = new DownloadItem();
        l.status = status;
        l.url = url;
        l.fileName = fileName;
        l.downloaded = downloaded;
        l.localPath = localPath;
        l.start = start;
        l.end = end;
        l.tag = tag;
        return l;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeLong(downloaded);
        dest.writeString(localPath);
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeFloat(speed);
        dest.writeString(tag);
        dest.writeFloat(progress);

    }

    /**
     * Android finds this static field by its name to rebuild instances, and each read mirrors
     * writeToParcel's order.
     */
    public static final Parcelable.Creator<DownloadItem> CREATOR = new Parcelable.Creator() {
        @Override
        public DownloadItem createFromParcel(Parcel source) {
            DownloadItem download = new DownloadItem();
            download.status = source.readInt();
            download.url = source.readString();
            download.fileName = source.readString();
            download.downloaded = source.readLong();
            download.localPath = source.readString();
            download.start = source.readLong();
            download.end = source.readLong();
            download.speed = source.readFloat();
            download.tag = source.readString();
            download.progress = source.readFloat();
            return download;
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };
}
