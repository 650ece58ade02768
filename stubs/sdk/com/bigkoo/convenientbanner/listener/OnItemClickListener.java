/*
 * Replacement for the ConvenientBanner UI library (com.bigkoo.convenientbanner): told which banner
 * page was clicked. Not the original library.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
