/*
 * Drives the chained wheels by view id. The province wheel loads the saved list when it is
 * attached, and each selection refills the next wheel down through showChildren. Every wheel keeps
 * its own list, so a child's index can be mapped back to its sub-list.
 */
package com.pribevan.idongyang.custom_views.City;

import android.content.Context;
import android.util.AttributeSet;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.result.model.PList;
import com.pribevan.idongyang.utils.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel of the province / city / county picker. The province wheel (id province) reads the
 * data MainActivity saved from active/GetPCA (prefs "num", key "plist"); choosing a province
 * fills the city wheel (id city) and choosing a city the county wheel (id couny).
 */
public class ScrollerNumberPicker extends WheelView {

    private List<PList> mList = new ArrayList<>();

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnWheelViewListener(new OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                showChildren(selectedIndex);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getId() == R.id.province) {
            String json = getContext().getSharedPreferences("num", Context.MODE_PRIVATE).getString("plist", "");
            // Gson returns null for the empty default string, and show turns that null into an
            // empty wheel.
            List<PList> provinces = new Gson().fromJson(json, new TypeToken<List<PList>>() {
            }.getType());
            show(provinces);
        }
    }

    private void show(List<PList> list) {
        mList = list == null ? new ArrayList<PList>() : list;
        List<String> names = new ArrayList<>();
        for (PList p : mList) {
            names.add(p.getName());
        }
        // Resetting to the first item and then cascading with index 0 means that a new province
        // also resets both lower wheels.
        setSeletion(0);
        setItems(names);
        showChildren(0);
    }

    private void showChildren(int index) {
        // Province leads to city and city leads to county; any other id, including county, stops
        // the chain.
        int childId = getId() == R.id.province ? R.id.city : getId() == R.id.city ? R.id.couny : 0;
        if (childId == 0) {
            return;
        }
        ScrollerNumberPicker child = (ScrollerNumberPicker) getRootView().findViewById(childId);
        if (child != null) {
            // An index past the end of the list, or a PList whose getList is null, leaves the
            // child empty. If the child wheel is not found in the root view, nothing happens.
            child.show(index < mList.size() ? mList.get(index).getList() : null);
        }
    }

    public String getSelectedText() {
        String text = getSeletedItem();
        return text == null ? "" : text;
    }
}
