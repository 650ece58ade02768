package com.pribevan.idongyang.result.model;

/**
 * The answer of an activity order; nothing in it is read.
 */
public class ShopActivityOrderInfo {

}
