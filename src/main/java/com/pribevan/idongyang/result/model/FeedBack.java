package com.pribevan.idongyang.result.model;

/**
 * The answer of user/FeedBack; nothing in it is read.
 */
public class FeedBack {

}
