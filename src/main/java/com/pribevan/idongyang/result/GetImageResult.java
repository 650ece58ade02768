package com.pribevan.idongyang.result;

/**
 * An uploaded picture: its URL and the id later sent as avatarid.
 */
public class GetImageResult extends BaseResult {

    private String fileurl;
    /**
     * An int that reads 0 until set; send it as avatarid only after code 1.
     */
    private int fileid;

    public String getFileurl() {
        return fileurl;
    }

    public int getFileid() {
        return fileid;
    }
}
