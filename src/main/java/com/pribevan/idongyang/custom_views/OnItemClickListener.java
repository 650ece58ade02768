/*
 * Callback for row clicks and delete taps, each given the row position.
 */
package com.pribevan.idongyang.custom_views;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onDeleteClick(int position);
}
