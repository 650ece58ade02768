/*
 * Shows two swipeable lists behind two tab labels: page 0 holds popular posts fetched page by page
 * from the portal API, and page 1 holds the forum sections the user follows. There are also
 * dialogs for choosing where to post. initViews builds both RecyclerViews and their adapters, and
 * each adapter holds the very list object owned by the fragment (infos, userSectiosInfos, mList).
 * The request methods fill those lists in their Retrofit callbacks and then call
 * notifyDataSetChanged. addListeners wires the tabs, pull-to-refresh, scroll paging and dialog
 * buttons to the same request methods. Page counters and loading flags live in fields: they are
 * advanced before a load-more request and rolled back when it fails. Every call is stored in
 * mTasks so that onDestroy can cancel it.
 */
package com.pribevan.idongyang.view.interest;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.common.Settings;
import com.pribevan.idongyang.custom_views.AnimPtrFrameLayout;
import com.pribevan.idongyang.params.GetPopPostListParam;
import com.pribevan.idongyang.params.GetSectionListParam;
import com.pribevan.idongyang.params.GetUserSectionsParam;
import com.pribevan.idongyang.params.GetUserSectiosResult;
import com.pribevan.idongyang.result.GetPopPostListResult;
import com.pribevan.idongyang.result.GetSectionListResult;
import com.pribevan.idongyang.result.model.BBSInfo;
import com.pribevan.idongyang.result.model.BBSListInfo;
import com.pribevan.idongyang.result.model.InterestInfo;
import com.pribevan.idongyang.result.model.PostListInfo;
import com.pribevan.idongyang.result.model.UserSectiosInfo;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.DensityUtils;
import com.pribevan.idongyang.utils.GlideCircleTransform;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseFragment;
import com.pribevan.idongyang.view.mine.LoginActivity;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * mSelected, which is 0 for the posts page and 1 for the sections page, is the single index that
 * keeps the tab highlight, the pager page, the pull-to-refresh target and the manage button in
 * step.
 */
public class InterestFragment extends BaseFragment {
    private AnimPtrFrameLayout mPtr;
    private TextView mInterest, mBBS, mRefresh;
    private ImageView mAdd;
    private ViewPager mVP;
    private RecyclerView mInterestRV, mBBSRV;
    private LinearLayout mLoadFailLL;
    private FrameLayout mFramelayout;

    /**
     * Of these three, only headName is read in this class, as the forum-name extra when a hot post
     * is opened.
     */
    String headUrl;
    String headContent;
    String headName;

    private LinearLayoutManager mInterestManager, mBBSManager;
    private MyPagerAdapter mPagerAdapter;
    private HotAdapter hotAdapter;
    private MimeAdapter mimeAdapter;
    private Gson gson;
    /**
     * Holds the ViewPager pages: index 0 is mInterestRV and index 1 is mBBSRV. MyPagerAdapter
     * keeps this same list object, so both views must be added before the adapter is built.
     */
    private List<RecyclerView> mList;
    /**
     * Each call enqueued by a do* method is appended here so that onDestroy can cancel all of
     * them. Entries are appended only and never removed.
     */
    private List<Call> mTasks;
    private List<InterestInfo> mInterestList;
    /**
     * Section groups from GetSectionList. showTypeDialog flattens their subsection lists into one
     * list for the picker.
     */
    private List<BBSListInfo> mBBSList;
    /**
     * Backs HotAdapter by reference. Updates must therefore clear and refill this object;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<PostListInfo> infos;
    /**
     * Backs MimeAdapter by reference in the same way. It is also serialized to JSON and handed to
     * ManagementActivity.
     */
    private List<UserSectiosInfo> userSectiosInfos;
    private Dialog mAddDialog, mTypeDialog;
    private Toast mToast;
    private TextView mToastTV;
    /**
     * mHeight is the toast's offset from the bottom, recomputed on each layout pass.
     */
    private int mHeight, mSelected;

    /**
     * 1-based page of popular posts. It is bumped before a load-more request and decremented when
     * that request fails, so the next scroll asks for the same page again.
     */
    private int mInterestPage = 1;
    /**
     * Set from the result's havemore field, which is 0 or 1. It gates the load-more check in the
     * scroll listener.
     */
    private boolean mInterestHaveMore;
    /**
     * True while a post request is in flight. It blocks duplicate load-more requests and makes the
     * footer show its spinner.
     */
    private boolean mInterestIsLoading;
    /**
     * Paging state for the section requests. It is reset to 1 by pull-to-refresh and by the retry
     * button, and decremented when doGetSectionList fails.
     */
    private int mBBSPage = 1;
    private boolean mBBSHaveMore;
    private boolean mBBSIsLoading;

    /**
     * Inflates the layout and caches its widgets. It then registers a layout listener that keeps
     * the custom toast anchored above the bottom of the visible window area.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.interest_fragment, container, false);

        mInterest = (TextView) view.findViewById(R.id.interest_tv);
        mBBS = (TextView) view.findViewById(R.id.bbs_tv);
        mAdd = (ImageView) view.findViewById(R.id.add_iv);
        mPtr = (AnimPtrFrameLayout) view.findViewById(R.id.ptr_fl);
        mVP = (ViewPager) view.findViewById(R.id.vp);
        mLoadFailLL = (LinearLayout) view.findViewById(R.id.load_fail_ll);
        mRefresh = (TextView) view.findViewById(R.id.refresh_tv);
        mFramelayout = (FrameLayout) view.findViewById(R.id.tv_bbs);

        // 根据可见区域高度，把Toast放到底部偏上的位置
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // getWindowVisibleDisplayFrame gives the area not covered by system bars or the
                // soft keyboard. For example, if the frame is 1920 px tall and 74dp converts to
                // 222 px, the toast sits 1698 px above the bottom.
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                mHeight = r.bottom - r.top - DensityUtils.dp2px(mBaseActivity, 74f);
                // Runs on every global layout pass, so the offset follows keyboard and size
                // changes. It reads mToast, which only exists after initViews has created it.
                mToast.setGravity(Gravity.BOTTOM, 0, mHeight);
            }
        });
        return view;
    }

    /**
     * Starts TAController module timing under this screen's label. onPause stops it, so the pair
     * brackets the time the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        TAController.moduleStartRecord("兴趣");
    }

    @Override
    public void onPause() {
        super.onPause();
        TAController.moduleStopRecord();
    }

    /**
     * Creates the backing lists before the adapters, because each adapter constructor captures a
     * fragment list through its weak reference.
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);

        mInterestList = new ArrayList<>();
        mBBSList = new ArrayList<>();
        mList = new ArrayList<>();
        mTasks = new ArrayList<>();
        infos = new ArrayList<>();
        userSectiosInfos = new ArrayList<>();

        // The add dialog is built once, stretched to full width and pinned to the top. Its buttons
        // are wired in addListeners.
        mAddDialog = new Dialog(mBaseActivity, R.style.ServiceDialog);
        mAddDialog.setContentView(R.layout.interest_add_dialog);
        mAddDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mAddDialog.getWindow().setGravity(Gravity.TOP);

        // Both lists are created in code rather than inflated, because they serve as the two pages
        // that MyPagerAdapter adds and removes.
        mInterestRV = new RecyclerView(mBaseActivity);
        mInterestRV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mInterestRV.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mInterestManager = new LinearLayoutManager(mBaseActivity);

        mInterestRV.setLayoutManager(mInterestManager);
        hotAdapter = new HotAdapter(this);
        mInterestRV.setAdapter(hotAdapter);

        mBBSRV = new RecyclerView(mBaseActivity);
        mBBSRV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mBBSRV.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mBBSManager = new LinearLayoutManager(mBaseActivity);

        mBBSRV.setLayoutManager(mBBSManager);
        mimeAdapter = new MimeAdapter(this);
        mBBSRV.setAdapter(mimeAdapter);

        //添加视图
        mList.add(mInterestRV);
        mList.add(mBBSRV);

        // MyPagerAdapter copies the mList reference in its constructor. The two adds above
        // therefore determine the page count, which is 2.
        mPagerAdapter = new MyPagerAdapter(this);
        mVP.setAdapter(mPagerAdapter);

        //Toast
        mToast = new Toast(mBaseActivity);
        View toast = mBaseActivity.getLayoutInflater().inflate(R.layout.toast_xml, null, false);
        mToastTV = (TextView) toast.findViewById(R.id.toast_tv);
        //修改宽度
        mToastTV.getLayoutParams().width = Settings.DISPLAY_WIDTH;
        mToast.setView(toast);
        mToast.setGravity(Gravity.TOP, 0, 0);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        mAddDialog.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAddDialog.dismiss();
            }
        });
        mAddDialog.findViewById(R.id.add_interest_ll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A userid of 0 means there is no app login, so the login screen opens instead.
                // onActivityResult here acts only on request 0, so the 1001 result is not handled
                // in this class.
                if (MyApplication.mUserInfo.getUserid() == 0){
                    Intent intent = new Intent(mBaseActivity, LoginActivity.class);
                    startActivity(intent);
                    mAddDialog.dismiss();
                }else {
                    Intent intent = new Intent(mBaseActivity, AddInterestActivity.class);
                    startActivityForResult(intent, 1001);
                    mAddDialog.dismiss();
                }
            }
        });
        mAddDialog.findViewById(R.id.add_bbs_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting to a section needs two logins: the app account (userid) first, then the
                // forum account (uid). The section picker opens only when both are non-zero.
                if (MyApplication.mUserInfo.getUserid() == 0){
                    Intent intent = new Intent(mBaseActivity, LoginActivity.class);
                    startActivity(intent);
                    mAddDialog.dismiss();
                }else if (MyApplication.mUserInfo.getUid() == 0){
                    Intent intent = new Intent(mBaseActivity,BBSLoginActivity.class);
                    startActivityForResult(intent, 1009);
                    mAddDialog.dismiss();
                }else {
                    showTypeDialog();
                    mAddDialog.dismiss();
                }
            }
        });
        // Tab clicks set mSelected, update the highlight and move the pager. The pager's own
        // onPageSelected then runs setSelection again for the same position.
        mInterest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelected = 0;
                setSelection(mSelected);
                mVP.setCurrentItem(mSelected);
                mFramelayout.setVisibility(View.GONE);
            }
        });
        mBBS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelected = 1;
                setSelection(mSelected);
                mVP.setCurrentItem(mSelected);
                mFramelayout.setVisibility(View.VISIBLE);
            }
        });
        // Uses the same login gates as the add-section button, but has no dialog to dismiss.
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.mUserInfo.getUserid() == 0){
                    Intent intent = new Intent(mBaseActivity, LoginActivity.class);
                    startActivity(intent);
                }else if (MyApplication.mUserInfo.getUid() == 0){
                    Intent intent = new Intent(mBaseActivity,BBSLoginActivity.class);
                    startActivityForResult(intent, 1009);
                }else {
                    showTypeDialog();
                }
            }
        });
        // Serializes the followed sections to JSON under "list" and starts ManagementActivity with
        // request 0. On return, onActivityResult reloads the followed sections.
        mFramelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gson = new Gson();
                String json = gson.toJson(userSectiosInfos);
                Intent intent = new Intent(getContext(), ManagementActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("list", json);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        });
        // The pager hosts both lists, so the library's content view is ignored. Refresh is allowed
        // only when the list on the current page is scrolled to its top.
        mPtr.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                if (mSelected == 0) {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, mInterestRV, header);
                } else {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, mBBSRV, header);
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mBBSPage = 1;
                doGetPopPostList(true);
                doGetUserSectios(true);
                mimeAdapter.notifyDataSetChanged();
            }
        });
        mVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Keeps mSelected in step with swipes. setSelection already shows or hides the manage
            // button, and this branch hides it again for page 0.
            @Override
            public void onPageSelected(int position) {
                mSelected = position;
                setSelection(mSelected);
                if (position == 0) {
                    mFramelayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // getItemCount() - 1 is the last adapter index. For example, with 20 rows the check fires
        // once position 19 is visible while scrolling down. If more pages exist and no load is
        // running, mInterestPage goes from 1 to 2 and page 2 is requested.
        mInterestRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = mInterestManager.findLastVisibleItemPosition();
                if (visibleItemCount == mInterestManager.getItemCount() - 1 && dy > 0) {
                    if (mInterestHaveMore && !mInterestIsLoading) {
                        mInterestPage += 1;
                        doGetPopPostList(false);
                    }
                }
            }
        });

        // Reads the section list's layout manager. When its last row is visible during a downward
        // scroll and mBBSHaveMore is set with no section load running, it advances mBBSPage and
        // reloads the followed sections.
        mInterestRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = mBBSManager.findLastVisibleItemPosition();
                if (visibleItemCount == mBBSManager.getItemCount() - 1 && dy > 0) {
                    if (mBBSHaveMore && !mBBSIsLoading) {
                        mBBSPage += 1;
                        doGetUserSectios(true);
                    }
                }
            }
        });
        // The retry button on the failure view runs the same reloads as pull-to-refresh.
        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBBSPage = 1;
                doGetPopPostList(true);
                doGetUserSectios(true);
            }
        });
        // Setting a click listener makes the failure layout clickable, so taps on it are consumed
        // instead of reaching the views underneath.
        mLoadFailLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Sets the initial tab highlight and fires the three first requests. Because
     * doGetPopPostList(true) chains doGetSectionList(true) when it gets a response, the section
     * list can be requested twice at start.
     */
    @Override
    protected void requestOnViewCreated() {
        super.requestOnViewCreated();
        setSelection(mSelected);
        doGetPopPostList(true);
        doGetUserSectios(true);
        doGetSectionList(true);
    }

    /**
     * Reacts only to request 0 (ManagementActivity) with result code 0, which is the value of
     * Activity.RESULT_CANCELED, so a plain back press also triggers the reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == 0) {
            doGetUserSectios(true);
            mimeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancels every call recorded in mTasks, including ones that have already finished.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Call t : mTasks) {
            t.cancel();
        }
    }

    /**
     * Positions other than 0 and 1 change nothing. The selected tab gets the highlight color and
     * the other tab turns white.
     */
    private void setSelection(int position) {
        switch (position) {
            case 0:
                mInterest.setSelected(true);
                mInterest.setTextColor(Color.parseColor("#d1432b"));
                mBBS.setSelected(false);
                mBBS.setTextColor(Color.WHITE);
                mFramelayout.setVisibility(View.GONE);
                break;
            case 1:
                mBBS.setSelected(true);
                mBBS.setTextColor(Color.parseColor("#d1432b"));
                mInterest.setSelected(false);
                mInterest.setTextColor(Color.WHITE);
                mFramelayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Flattens the subsections of all loaded groups into one list and builds a fresh two-column
     * dialog on each call. The dialog is shown only if the list is non-empty, so before the
     * section list loads a tap shows nothing.
     */
    private void showTypeDialog() {
        List<BBSInfo> list = new ArrayList<>();
        for (BBSListInfo temp : mBBSList) {
            list.addAll(temp.getSubsectionlist());
        }
        mTypeDialog = new Dialog(mBaseActivity, R.style.ServiceDialog);
        mTypeDialog.setContentView(R.layout.interest_type_dialog);
        mTypeDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mTypeDialog.getWindow().setGravity(Gravity.TOP);

        ImageView close = (ImageView) mTypeDialog.findViewById(R.id.close_iv);
        TextView title = (TextView) mTypeDialog.findViewById(R.id.title_tv);
        RecyclerView rv = (RecyclerView) mTypeDialog.findViewById(R.id.content_rv);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTypeDialog.dismiss();
            }
        });
        title.setText("选择帖子栏目");

        rv.setLayoutManager(new GridLayoutManager(mBaseActivity, 2));
        rv.setAdapter(new TypeAdapter(this, list));
        if (list.size() > 0) {
            mTypeDialog.show();
        }
    }

    /**
     * Fetches the section groups for the region, sending the forum uid or an empty string when
     * there is no forum login. A refresh replaces mBBSList; otherwise results are appended.
     */
    private void doGetSectionList(final boolean refresh) {
        mBBSIsLoading = true;
        GetSectionList getSectionList = CommonUtils.buildRetrofit("https://app.example:8080/portal/api/").create(GetSectionList.class);
        GetSectionListParam param = new GetSectionListParam();
        param.setRegion(Constants.REGION);
        if (MyApplication.mUserInfo.getUid() != 0){
            param.setUid(MyApplication.mUserInfo.getUid()+"");
        }else{
            param.setUid("");
        }
        Call<GetSectionListResult> call = getSectionList.getSectionList(CommonUtils.getPostMap(param));
        mTasks.add(call);

        call.enqueue(new Callback<GetSectionListResult>() {
            @Override
            public void onResponse(Call<GetSectionListResult> call, Response<GetSectionListResult> response) {
                // Completes pull-to-refresh here too, because a refresh can end with this chained
                // request.
                mPtr.refreshComplete();
                mLoadFailLL.setVisibility(View.GONE);
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<GetSectionListResult>() {
                    @Override
                    public void onSuccess(GetSectionListResult result) {
                        if (refresh) {
                            mBBSList.clear();
                        }
                        mBBSList.addAll(result.getSectionlist());
                        // Marks every group as selected after each load, including groups kept
                        // from earlier non-refresh loads.
                        for (BBSListInfo info : mBBSList) {
                            info.setSelect(true);
                        }
                    }

                    @Override
                    public void onNetError() {
                        // The page counter is rolled back on server or network errors, as well as
                        // on transport failure below.
                        mBBSPage--;
                    }

                    @Override
                    public void onError(int code, String message) {
                        mBBSPage--;
                    }
                });
                mBBSIsLoading = false;
            }

            @Override
            public void onFailure(Call<GetSectionListResult> call, Throwable t) {
                mPtr.refreshComplete();
                mBBSPage--;
                mBBSIsLoading = false;
                // Only a refresh failure shows the failure layout and re-enables the retry button.
                // Load-more failures just show the toast.
                if (refresh) {
                    mLoadFailLL.setVisibility(View.VISIBLE);
                    mRefresh.setEnabled(true);
                }
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Lists followed sections. It holds a weak reference to the fragment and shares the fragment's
     * userSectiosInfos list; if the fragment is already gone, it keeps an empty list of its own.
     */
    private static class MimeAdapter extends RecyclerView.Adapter {
        private final int POSITION_ITEM = 0;
        private final int POSITION_FOOT = 1;
        private final WeakReference<InterestFragment> mReference;
        private LayoutInflater mInflater;
        private List<UserSectiosInfo> mList;

        private MimeAdapter(InterestFragment fragment) {
            mReference = new WeakReference<InterestFragment>(fragment);
            mList = new ArrayList<>();
            if (mReference.get() != null) {
                mInflater = mReference.get().mBaseActivity.getLayoutInflater();
                mList = mReference.get().userSectiosInfos;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The position just past the last section is the footer slot, which getItemCount adds
            // only when mBBSHaveMore is set.
            return position == mList.size() ? POSITION_FOOT : POSITION_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            InterestFragment fragment = mReference.get();
            MainViewHolder holder = null;
            if (fragment != null) {
                if (viewType == POSITION_ITEM) {
                    // Each section row caches its icon, name and today's post count views in the
                    // holder.
                    View view = mInflater.inflate(R.layout.item_mine, parent, false);

                    holder = new MainViewHolder(view);
                    holder.mNum = (TextView) view.findViewById(R.id.tv_num);
                    holder.mName  = (TextView) view.findViewById(R.id.icon_tv);
                    holder.mIV = (ImageView) view.findViewById(R.id.icon_iv);
                }
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final InterestFragment fragment = mReference.get();
            if (fragment != null) {
                if (holder instanceof MainViewHolder) {
                    MainViewHolder itemViewHolder = (MainViewHolder) holder;
                    for (int i = 0;i < mList.size();i++){
                        // Binds the section at this position. The icon is cropped to a circle with
                        // the forum image as placeholder and error image, and the number view
                        // shows today's post count.
                        Glide.with(fragment).load(mList.get(position).getPicpath())
                                .placeholder(R.mipmap.forum).error(R.mipmap.forum)
                                .transform(new GlideCircleTransform(fragment.mBaseActivity))
                                .into(itemViewHolder.mIV);
                        itemViewHolder.mName.setText(mList.get(position).getName());
                        itemViewHolder.mNum.setText(mList.get(position).getTodayposts()+"");
                        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the forum screen with the section's fid, picture, name and
                                // a header line. For example, 12 threads and 340 posts give "话题：12
                                // 总发帖：340".
                                Intent intent = new Intent(fragment.mBaseActivity, ForUmActivity.class);
                                intent.putExtra("FORUMFID",mList.get(position).getFid()+"");
                                intent.putExtra("HEADURL",mList.get(position).getPicpath());
                                intent.putExtra("HEADNAME",mList.get(position).getName());
                                intent.putExtra("HEADCONTENT","话题："+mList.get(position).getThreads()+" 总发帖："+mList.get(position).getPosts());
                                fragment.mBaseActivity.startActivity(intent);
                            }
                        });
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Adds one footer slot when the fragment still exists and mBBSHaveMore is set.
            return mReference.get() != null && mReference.get().mBBSHaveMore ? mList.size() + 1 : mList.size();
        }

        private static class MainViewHolder extends RecyclerView.ViewHolder {
            private ImageView mIV;
            private TextView mNum;
            private TextView mName;
            private MainViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * The two RecyclerViews act as both page views and page keys: instantiateItem adds the view
     * and returns it, so isViewFromObject can compare by identity. destroyItem removes the same
     * view again.
     */
    private static class MyPagerAdapter extends PagerAdapter {
        private final WeakReference<InterestFragment> mReference;
        private List<RecyclerView> mList;

        private MyPagerAdapter(InterestFragment fragment) {
            mReference = new WeakReference<InterestFragment>(fragment);
            mList = new ArrayList<>();
            if (mReference.get() != null) {
                mList = mReference.get().mList;
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = null;
            InterestFragment fragment = mReference.get();
            if (fragment != null) {
                container.addView(mList.get(position));
                page = mList.get(position);
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Lists popular posts from infos. As an inner class it also uses the outer fragment's headName
     * and startActivity directly.
     */
    private class HotAdapter extends RecyclerView.Adapter {
        private final int POSITION_ITEM = 0;
        private final int POSITION_FOOT = 1;
        private final WeakReference<InterestFragment> mReference;
        private LayoutInflater mInflater;
        private List<PostListInfo> mList;

        private HotAdapter(InterestFragment fragment) {
            mReference = new WeakReference<InterestFragment>(fragment);
            mList = new ArrayList<>();
            if (mReference.get() != null) {
                mInflater = mReference.get().mBaseActivity.getLayoutInflater();
                mList = mReference.get().infos;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Position mList.size() is the load-more footer. Every earlier position is a post row.
            return position == mList.size() ? POSITION_FOOT : POSITION_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            InterestFragment fragment = mReference.get();
            RecyclerView.ViewHolder holder = null;
            if (fragment != null) {
                if (viewType == POSITION_ITEM) {
                    View view = mInflater.inflate(R.layout.forum_head, parent, false);

                    holder = new MainViewHolder(view);
                    ((MainViewHolder) holder).singleComment = (TextView) view.findViewById(R.id.single_tv_comment);
                    ((MainViewHolder) holder).singleContent = (TextView) view.findViewById(R.id.single_content);
                    ((MainViewHolder) holder).singleName = (TextView) view.findViewById(R.id.single_name);
                    ((MainViewHolder) holder).singleIcon = (ImageView) view.findViewById(R.id.single_icon);
                    ((MainViewHolder) holder).pic1 = (ImageView) view.findViewById(R.id.pic_one_iv);
                    ((MainViewHolder) holder).pic2 = (ImageView) view.findViewById(R.id.pic_two_iv);
                    ((MainViewHolder) holder).pic3 = (ImageView) view.findViewById(R.id.pic_three_iv);
                    ((MainViewHolder) holder).singleTime = (TextView) view.findViewById(R.id.single_time);
                    ((MainViewHolder) holder).picLL = (LinearLayout) view.findViewById(R.id.pic_ll);
                    // Three thumbnails share the screen width minus 23.5dp of margins, at a 4:3
                    // ratio. For example, 1080 px with 70 px of margins gives about 336 px wide
                    // and 252 px high.
                    double width = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(fragment.mBaseActivity,23.5f))/3;
                    double height = width/4*3;
                    ((MainViewHolder) holder).pic1.getLayoutParams().width = (int)width;
                    ((MainViewHolder) holder).pic1.getLayoutParams().height = (int)height;
                    ((MainViewHolder) holder).pic2.getLayoutParams().width = (int)width;
                    ((MainViewHolder) holder).pic2.getLayoutParams().height = (int)height;
                    ((MainViewHolder) holder).pic3.getLayoutParams().width = (int)width;
                    ((MainViewHolder) holder).pic3.getLayoutParams().height = (int)height;
                } else if (viewType == POSITION_FOOT) {
                    // The footer row holds a spinner icon and a status text, bound from
                    // mInterestIsLoading.
                    View view = mInflater.inflate(R.layout.load_view, parent, false);
                    holder = new FootViewHolder(view);
                    FootViewHolder footViewHolder = (FootViewHolder) holder;
                    footViewHolder.mIcon = (ImageView) view.findViewById(R.id.icon_iv);
                    footViewHolder.mTv = (TextView) view.findViewById(R.id.tv);
                }
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final InterestFragment fragment = mReference.get();
            if (fragment != null) {
                if (holder instanceof MainViewHolder) {
                    MainViewHolder itemViewHolder = (MainViewHolder) holder;
                    if (mList.get(position).getIsimage() == 2){
                        itemViewHolder.singleContent.setText(mList.get(position).getTitle()+"");
                        itemViewHolder.singleIcon.setVisibility(View.VISIBLE);
                    }else{
                        itemViewHolder.singleContent.setText(mList.get(position).getTitle());
                        itemViewHolder.singleIcon.setVisibility(View.GONE);
                    }
                    //小图标始终隐藏
                    itemViewHolder.singleIcon.setVisibility(View.GONE);
                    // The picture row is shown only when the post has images. The first three URLs
                    // go to pic1 to pic3 and any further ones are ignored. pic1 is loaded whenever
                    // the row is visible, so only pic2 and pic3 need clearing.
                    if (mList.get(position).getPiclist() != null && mList.get(position).getPiclist().size() > 0){
                        itemViewHolder.picLL.setVisibility(View.VISIBLE);
                        //复用的行不显示上一个帖子的图片
                        Glide.clear(itemViewHolder.pic2);
                        Glide.clear(itemViewHolder.pic3);
                        itemViewHolder.pic2.setImageDrawable(null);
                        itemViewHolder.pic3.setImageDrawable(null);
                        for (int i = 0;i < mList.get(position).getPiclist().size();i++){
                            if (i == 0){
                                Glide.with(fragment).load(mList.get(position).getPiclist().get(i)).centerCrop().placeholder(R.mipmap.home_small_default).error(R.mipmap.home_small_default).into(itemViewHolder.pic1);
                            }else if (i == 1){
                                Glide.with(fragment).load(mList.get(position).getPiclist().get(i)).centerCrop().placeholder(R.mipmap.home_small_default).error(R.mipmap.home_small_default).into(itemViewHolder.pic2);
                            }else if (i == 2){
                                Glide.with(fragment).load(mList.get(position).getPiclist().get(i)).centerCrop().placeholder(R.mipmap.home_small_default).error(R.mipmap.home_small_default).into(itemViewHolder.pic3);
                            }
                        }
                    }else{
                        itemViewHolder.picLL.setVisibility(View.GONE);
                    }
                    itemViewHolder.singleName.setText(mList.get(position).getAuthor());
                    itemViewHolder.singleComment.setText(mList.get(position).getCommentcount()+"");
                    itemViewHolder.singleTime.setText(mList.get(position).getDateline());
                    // Opens the post detail screen, passing the post's pid as "tid" and headName
                    // as the forum name.
                    itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(fragment.getContext(), FuromDetailActivity.class);
                            intent.putExtra("tid",mList.get(position).getPid()+"");
                            intent.putExtra("furom_name",headName);
                            startActivity(intent);
                        }
                    });

                } else if (holder instanceof FootViewHolder) {
                    // While a post request runs, the footer rotates its icon and shows the loading
                    // text; otherwise it shows the load-more text. The notifyDataSetChanged after
                    // each response rebinds it.
                    FootViewHolder footViewHolder = (FootViewHolder) holder;
                    Animation anim = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.rotate_anim);
                    if (fragment.mInterestIsLoading) {
                        footViewHolder.mIcon.startAnimation(anim);
                        footViewHolder.mTv.setText(R.string.is_loading);
                    } else {
                        footViewHolder.mIcon.clearAnimation();
                        footViewHolder.mTv.setText(R.string.load_more);
                    }
                }
            }
        }
        @Override
        public int getItemCount() {
            // Adds the footer slot when the fragment's mBBSHaveMore flag is set.
            return mReference.get() != null && mReference.get().mBBSHaveMore ? mList.size() + 1 : mList.size();
        }

        private class MainViewHolder extends RecyclerView.ViewHolder {
            TextView singleComment, singleContent, singleName, singleTime;
            ImageView singleIcon, pic1, pic2, pic3;
            LinearLayout picLL;

            private MainViewHolder(View itemView) {

                super(itemView);
            }
        }

        private class FootViewHolder extends RecyclerView.ViewHolder {
            ImageView mIcon;
            TextView mTv;

            private FootViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Fills the section picker dialog with the given subsection list, which showTypeDialog builds
     * fresh for each dialog.
     */
    private static class TypeAdapter extends RecyclerView.Adapter {
        private final WeakReference<InterestFragment> mReference;
        private LayoutInflater mInflater;
        private List<BBSInfo> mList;

        private TypeAdapter(InterestFragment fragment, List<BBSInfo> list) {
            mReference = new WeakReference<InterestFragment>(fragment);
            if (mReference.get() != null) {
                mInflater = mReference.get().mBaseActivity.getLayoutInflater();
                mList = list;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            InterestFragment fragment = mReference.get();
            ItemViewHolder holder = null;
            if (fragment != null) {
                View view = mInflater.inflate(R.layout.interest_type_item, parent, false);
                holder = new ItemViewHolder(view);
                holder.mTitle = (TextView) view.findViewById(R.id.title_tv);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final InterestFragment fragment = mReference.get();
            if (fragment != null) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.mTitle.setText(mList.get(position).getName());
                // Tapping a subsection opens AddInterestActivity with that subsection's fid and
                // closes the fragment's current picker dialog.
                itemViewHolder.mTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(fragment.mBaseActivity, AddInterestActivity.class);
                        intent.putExtra("fid", mList.get(position).getFid() + "");
                        fragment.mBaseActivity.startActivity(intent);
                        fragment.mTypeDialog.dismiss();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView mTitle;

            public ItemViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Each of the three endpoints is a form-encoded POST whose fields come from
     * CommonUtils.getPostMap applied to a param object.
     */
    private interface GetSectionList {
        @FormUrlEncoded
        @POST("interest/GetSectionList")
        Call<GetSectionListResult> getSectionList(@FieldMap Map<String, Object> param);
    }

    private interface GetPopPostList {
        @FormUrlEncoded
        @POST("interest/GetPopPostList")
        Call<GetPopPostListResult> getPopPostList(@FieldMap Map<String, Object> param);
    }

    private interface GetUserSectios {
        @FormUrlEncoded
        @POST("interest/GetUserSectios")
        Call<GetUserSectiosResult> getUserSectios(@FieldMap Map<String, Object> param);
    }

    /**
     * Loads popular posts. A refresh always requests page 1, whatever mInterestPage holds. For
     * example, after three load-mores mInterestPage is 4, a refresh asks for page 1, and a
     * successful refresh sets the counter back to 1.
     */
    private void doGetPopPostList(final boolean refresh) {
        mRefresh.setEnabled(false);
        mInterestIsLoading = true;
        GetPopPostList getPopPostList = CommonUtils.buildRetrofit("https://app.example:8080/portal/api/").create(GetPopPostList.class);
        GetPopPostListParam param = new GetPopPostListParam();
        param.setPage((refresh ? 1 : mInterestPage) +"");
        param.setRegion(Constants.REGION);
        // Logged-in users send their access token and userid. Guests send an empty userid and no
        // token.
        if (MyApplication.mUserInfo.getUserid() != 0){
            param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
            param.setUserid(MyApplication.mUserInfo.getUserid()+"");
        }else{
            param.setUserid("");
        }
        Call<GetPopPostListResult> call = getPopPostList.getPopPostList(CommonUtils.getPostMap(param));
        mTasks.add(call);
        call.enqueue(new Callback<GetPopPostListResult>() {
            @Override
            public void onResponse(Call<GetPopPostListResult> call, Response<GetPopPostListResult> response) {
                mPtr.refreshComplete();
                mLoadFailLL.setVisibility(View.GONE);
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<GetPopPostListResult>() {
                    @Override
                    public void onSuccess(GetPopPostListResult result) {
                        // On refresh the old posts are cleared and the list is notified before the
                        // new page is appended, so stale rows are dropped right away.
                        if (refresh) {
                            infos.clear();
                            mInterestPage = 1;
                            hotAdapter.notifyDataSetChanged();
                        }
                        infos.addAll(result.getSubsectionlist());
                        // Values of havemore other than 0 or 1 leave the previous flag unchanged.
                        if (result.getHavemore() == 0) {
                            mInterestHaveMore = false;
                        } else if (result.getHavemore() == 1) {
                            mInterestHaveMore = true;
                        }
                        hotAdapter.notifyDataSetChanged();
                        for (BBSListInfo temp : mBBSList) {
                            temp.setSelect(true);
                        }
                    }

                    @Override
                    public void onNetError() {
                        // Only load-more advanced the counter, so only load-more rolls it back.
                        // For example, a scroll takes it from 2 to 3, an error returns it to 2,
                        // and the next scroll requests page 3 again.
                        if (!refresh) {
                            mInterestPage--;
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (!refresh) {
                            mInterestPage--;
                        }
                    }
                });
                // Cleared after every response, success or error, then notified so the footer
                // switches from spinner to load-more text.
                mInterestIsLoading = false;
                hotAdapter.notifyDataSetChanged();
                if (refresh) {
                    // After a refresh, the custom toast appears only if its text view holds text
                    // and the posts tab is the current one.
                    if (mToastTV.getText().toString().length() > 0 && mSelected == 0) {
                        mToast.show();
                    }
                }
                // Chains the section-list reload after any refresh response. A transport failure
                // in onFailure does not chain it.
                if (refresh) {
                    doGetSectionList(true);
                }
            }

            @Override
            public void onFailure(Call<GetPopPostListResult> call, Throwable throwable) {
                // Completes pull-to-refresh, rolls back a load-more page and re-enables the retry
                // button.
                mPtr.refreshComplete();
                if (!refresh) {
                    mInterestPage--;
                }
                mInterestIsLoading = false;
                mRefresh.setEnabled(true);
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reloads followed sections without a loading flag. Only a refresh with a non-null section
     * list replaces userSectiosInfos, so a non-refresh success changes nothing.
     */
    private void doGetUserSectios (final boolean refresh){
        mimeAdapter.notifyDataSetChanged();
        GetUserSectios getUserSectios = CommonUtils.buildRetrofit("https://app.example:8080/portal/api/").create(GetUserSectios.class);
        GetUserSectionsParam param = new GetUserSectionsParam();
        param.setRegion(Constants.REGION);
        if (MyApplication.mUserInfo.getUserid() != 0){
            param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
            param.setUserid(MyApplication.mUserInfo.getUserid()+"");
        }else{
            param.setUserid("");
        }
        Call<GetUserSectiosResult> call = getUserSectios.getUserSectios(CommonUtils.getPostMap(param));
        mTasks.add(call);
        call.enqueue(new Callback<GetUserSectiosResult>() {
            @Override
            public void onResponse(Call<GetUserSectiosResult> call, Response<GetUserSectiosResult> response) {
                // Completes pull-to-refresh and hides the failure view for this request as well.
                mPtr.refreshComplete();
                mLoadFailLL.setVisibility(View.GONE);
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<GetUserSectiosResult>() {
                    @Override
                    public void onSuccess(GetUserSectiosResult result) {
                        if (refresh && result.getSectionList() != null) {
                            userSectiosInfos.clear();
                            userSectiosInfos.addAll(result.getSectionList());
                            mimeAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int code, String message) {
                        // On error code 11 the stored user info is deleted and the login screen is
                        // opened. Other errors, network errors and transport failures are dropped
                        // without feedback.
                        if (code == 11) {
                            MyApplication.mUserInfo.delUserInfo();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<GetUserSectiosResult> call, Throwable throwable) {
            }
        });
    }
}
