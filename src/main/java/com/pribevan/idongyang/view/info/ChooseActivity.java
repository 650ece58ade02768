/*
 * Lets the user edit which categories appear in their own list. The top grid holds the saved user
 * list, and the lower grid holds the remaining categories passed in through the intent.
 * getIntentData loads the saved list from SharedPreferences and drops from the incoming list each
 * entry already saved, and initViews binds both lists to their adapters. Tapping an item copies it
 * into the other grid and then removes it from its own list. Edit mode, toggled by the two title
 * buttons and by the drag grid's callback, gates removal from the user grid, and the user list is
 * written back on back press and on every pause.
 */
package com.pribevan.idongyang.view.info;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.custom_views.DragAdapter;
import com.pribevan.idongyang.custom_views.DragGridView;
import com.pribevan.idongyang.custom_views.MyGridView;
import com.pribevan.idongyang.custom_views.OtherAdapter;
import com.pribevan.idongyang.result.model.Catagorylist;
import com.pribevan.idongyang.result.model.MyCatagoryList;
import com.pribevan.idongyang.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered with the drag grid through setdoChacek, so that grid can switch this screen into edit
 * mode by calling isOk.
 */
public class ChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener, DragGridView.doChacek {
    private FrameLayout back;
    private TextView bian, ok;
    /**
     * 拖动变换的GridView
     */
    private DragGridView mMyGv;
    /**
     * 其它栏目的GridView
     */
    private MyGridView mAddGv;
    /**
     * 用户栏目的适配器
     */
    private DragAdapter mMyAdapter;
    /**
     * 其它栏目的适配器
     */
    private OtherAdapter mAllAdapter;
    /**
     * Categories not in the user's list. getIntentData replaces this list wholesale and leaves it
     * non-null.
     */
    private List<Catagorylist> catagorylists = new ArrayList<Catagorylist>();// 数据源
    /**
     * The user's chosen categories. save() persists them as JSON, and get() restores them.
     */
    private List<MyCatagoryList> myCatagoryLists = new ArrayList<MyCatagoryList>();// 数据源

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        setContentView(R.layout.choose);
        mMyGv = (DragGridView) findViewById(R.id.myGridView);
        mAddGv = (MyGridView) findViewById(R.id.allGridView);
        back = (FrameLayout) findViewById(R.id.title_back);
        ok = (TextView) findViewById(R.id.id_ok);
        bian = (TextView) findViewById(R.id.id_bian);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mAllAdapter = new OtherAdapter(this, catagorylists, true);
        mAddGv.setAdapter(mAllAdapter);
        // Both grids report taps to the same onItemClick, which tells them apart by the parent's
        // view id.
        mAddGv.setOnItemClickListener(this);
        mMyAdapter = new DragAdapter(this, myCatagoryLists, true);
        mMyGv.setAdapter(mMyAdapter);
        mMyGv.setdoChacek(this);
        mMyGv.setOnItemClickListener(this);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves edit mode. Clearing isSel blocks removal from the user grid, the refresh
                // redraws its cells, and the bian button reappears to re-enter edit mode.
                mMyAdapter.isSel = false;
                mMyAdapter.notifyDataSetChanged();
                bian.setVisibility(View.VISIBLE);
                ok.setVisibility(View.GONE);
            }
        });
        bian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isOk();
            }
        });
    }

    /**获取本地储存我的栏目*/
    private void get() {
        Gson gson = new Gson();
        // Reads the list that save() writes to preferences "num" under key "name".
        SharedPreferences sharedPreferences = getSharedPreferences("num", MODE_PRIVATE);
        String json = sharedPreferences.getString("name", "");
        if (json != null) {
            List<MyCatagoryList> retList = gson.fromJson(json, new TypeToken<List<MyCatagoryList>>() {
            }.getType());
            // Cleared before refilling, so calling get() again does not duplicate entries.
            myCatagoryLists.clear();
            if (retList != null) {
                for (int i = 0; i < retList.size(); i++) {
                    myCatagoryLists.add(retList.get(i));
                }
            } else {
                // When the first stored list yields no result, the list in preferences "num1"
                // under key "name1" is used instead. Nothing in this class writes that file.
                SharedPreferences share = getSharedPreferences("num1", MODE_PRIVATE);
                String json1 = share.getString("name1", "");
                if (json1 != null) {
                    List<MyCatagoryList> retList1 = gson.fromJson(json1, new TypeToken<List<MyCatagoryList>>() {
                    }.getType());
                    myCatagoryLists.clear();
                    if (retList1 != null) {
                        for (int i = 0; i < retList1.size(); i++)
                            myCatagoryLists.add(retList1.get(i));

                    }
                }
            }
            if (myCatagoryLists == null) {
                myCatagoryLists = new ArrayList<MyCatagoryList>();
            }
        }
    }

    /**保存我的栏目*/
    private void save() {
        Gson gson = new Gson();
        // The whole user list is serialized to JSON. commit writes synchronously, so the data is
        // stored before finish() or the pause proceeds.
        String json = gson.toJson(myCatagoryLists);
        SharedPreferences share = getSharedPreferences("num", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("name", json);
        editor.commit();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
                finish();
            }
        });
    }

    @Override
    protected void requestOnCreate() {
        super.requestOnCreate();
    }

    @Override
    public String getTAG() {
        String className = getLocalClassName();
        String packName = getPackageName();
        String tag = className + "," + packName;
        return tag;
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        get();
        Gson gson = new Gson();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String json = bundle.getString("list");
            // When a bundle exists, the "list" extra is expected to be present. The literal text
            // "null", which Gson produces for a null list, skips parsing.
            if (!json.equals("null")) {
                catagorylists = gson.fromJson(json, new TypeToken<List<Catagorylist>>() {
                }.getType());
                if (catagorylists != null) {
                    // Removes from the incoming categories every entry whose getId matches one in
                    // the user's list, so a category does not appear in both grids.
                    for (int i = 0; i < myCatagoryLists.size(); i++) {
                        for (int j = 0; j < catagorylists.size(); j++) {
                            if (myCatagoryLists != null) {
                                if (catagorylists.get(j).getId() == myCatagoryLists.get(i).getId()) {
                                    catagorylists.remove(catagorylists.get(j));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Guarantees a non-null list for the adapter, including when no bundle was passed or the
        // extra held "null".
        if (catagorylists == null) {
            catagorylists = new ArrayList<Catagorylist>();
        }
    }

    private ImageView getView(View view) {
        // Rebuilds the cell's drawing cache and copies it into a new Bitmap before disabling the
        // cache, because disabling it destroys the cached bitmap. The result is an ImageView
        // showing a snapshot of the tapped cell.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(cache);
        return iv;
    }

    private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
        // Places the view at absolute window coordinates by setting left and top margins inside
        // the overlay layout.
        int x = initLocation[0];
        int y = initLocation[1];
        viewGroup.addView(view);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        view.setLayoutParams(mLayoutParams);
        return view;
    }

    private ViewGroup getMoveViewGroup() {
        // Adds a full-size LinearLayout on top of the window's decor view to hold the floating
        // snapshot while it moves.
        ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
        LinearLayout moveLinearLayout = new LinearLayout(this);
        moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        moveViewGroup.addView(moveLinearLayout);
        return moveLinearLayout;
    }

    private void MoveAnim(View moveView, int[] startLocation, int[] endLocation, final Object moveChannel, final GridView clickGridView,
                          final boolean isUser, final int position, final Catagorylist catagorylist) {
        int[] initLocation = new int[2];
        moveView.getLocationInWindow(initLocation);
        final ViewGroup moveViewGroup = getMoveViewGroup();
        final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
        // Slides the snapshot from startLocation to endLocation over 300 ms. With fillAfter false,
        // nothing stays transformed once the animation ends.
        TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
        moveAnimation.setDuration(300L);
        AnimationSet moveAnimationSet = new AnimationSet(true);
        moveAnimationSet.setFillAfter(false);
        moveAnimationSet.addAnimation(moveAnimation);
        mMoveView.startAnimation(moveAnimationSet);
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes the snapshot, then reveals the destination grid. isUser means the item
                // left the user grid, so the other grid's adapter is set visible, and otherwise
                // the user grid's adapter is.
                moveViewGroup.removeView(mMoveView);
                if (isUser) {
                    mAllAdapter.setVisible(true);
                    mAllAdapter.notifyDataSetChanged();
                } else {
                    mMyAdapter.setVisible(true);
                    mMyAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        switch (parent.getId()) {
            case R.id.myGridView:
                // Removal needs edit mode and never applies to position 0, so the first user
                // category always stays.
                if(mMyAdapter.isSel&&position!=0) {
                    final ImageView moveImageView = getView(view);
                    if (moveImageView != null) {
                        TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                        final int[] startLocation = new int[2];
                        newTextView.getLocationInWindow(startLocation);
                        // The tapped entry is copied field by field into the other grid's item
                        // type and added to that grid at once.
                        final Catagorylist catagorylist = new Catagorylist();
                        catagorylist.setTitle(myCatagoryLists.get(position).getTitle());
                        catagorylist.setId(myCatagoryLists.get(position).getId());
                        catagorylist.setType(myCatagoryLists.get(position).getType());
                        mAllAdapter.addItem(catagorylist);
                        // After 50 ms, the last visible cell of the other grid is located, then
                        // the entry is removed from the user list. The child index is last minus
                        // first visible position, e.g. first 2 and last 9 give child 7. Any
                        // exception is caught and ignored, and the removal runs only if the lookup
                        // before it succeeded.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    int[] endLocation = new int[2];
                                    mAddGv.getChildAt(mAddGv.getLastVisiblePosition() - mAddGv.getFirstVisiblePosition()).getLocationInWindow(endLocation);
                                    myCatagoryLists.remove(position);
                                    mMyAdapter.notifyDataSetChanged();

                                } catch (Exception localException) {
                                }
                            }
                        }, 50L);
                    }
                }
                break;
            case R.id.allGridView:
                // Taps on the other grid work in any mode. The entry is copied into the user list,
                // then removed from this list after the same 50 ms lookup of the user grid's last
                // visible cell.
                final ImageView moveImageView = getView(view);
                if (moveImageView != null) {
                    TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                    final int[] startLocation = new int[2];
                    newTextView.getLocationInWindow(startLocation);
                    final MyCatagoryList myCatagoryList = new MyCatagoryList();
                    myCatagoryList.setTitle(catagorylists.get(position).getTitle());
                    myCatagoryList.setId(catagorylists.get(position).getId());
                    myCatagoryList.setType(catagorylists.get(position).getType());
                    mMyAdapter.addItem(myCatagoryList);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                int[] endLocation = new int[2];
                                mMyGv.getChildAt(mMyGv.getLastVisiblePosition() - mMyGv.getFirstVisiblePosition()).getLocationInWindow(endLocation);
                                catagorylists.remove(position);
                                mAllAdapter.notifyDataSetChanged();

                            } catch (Exception localException) {
                            }
                        }
                    }, 50L);
                }
                break;
        }
    }

    @Override
    public void isOk() {
        // Enters edit mode by swapping the two title buttons and setting isSel so user cells can
        // be removed.
        bian.setVisibility(View.GONE);
        ok.setVisibility(View.VISIBLE);
        mMyAdapter.isSel = true;
        mMyAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String className = getLocalClassName();
        String packName = getPackageName();
        String tag = className + "," + packName;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("NewsId", tag);
        // As on other pages, the activity below this one supplies the recorded name, while this
        // page's tag goes into the map under "NewsId".
        String pak = ((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(pak, null, map, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        save();//离开时保存我的栏目, 系统返回键也一样
        // Closes the page record opened in onResume.
        TAController.pageStopRecord();
    }
}
