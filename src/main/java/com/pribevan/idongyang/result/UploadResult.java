package com.pribevan.idongyang.result;

/**
 * An uploaded file: the id sent with the post and its URL.
 */
public class UploadResult extends BaseResult {

    /**
     * Same fields as GetImageResult, in another order; fileid reads 0 until set.
     */
    private int fileid;
    private String fileurl;

    public int getFileid() {
        return fileid;
    }

    public String getFileurl() {
        return fileurl;
    }
}
