package com.pribevan.idongyang.result.model;

/**
 * A hot forum post: the same fields as a post of a forum section.
 */
public class PostListInfo extends ForInfo {
}
