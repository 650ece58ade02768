/*
 * Shows a paginated news feed for one selected category, with a horizontal strip of categories
 * above it and a banner carousel as the list's first row. The strip is kept as JSON in the
 * SharedPreferences file "num" under key "name". When nothing is stored, it is built from the
 * server's default categories. Every load goes through doCatagoryNews, which reads the shared
 * fields numId, mPage, mHaveMore and isLoading; pull-to-refresh, category taps and scrolling to
 * the end all drive it. Read state survives restarts through the local table info_list, and
 * ContentAdapter renders mContentList and mBannerList by reference, so the fragment only mutates
 * those lists and then notifies.
 */
package com.pribevan.idongyang.view.info;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.common.Settings;
import com.pribevan.idongyang.custom_views.AnimPtrFrameLayout;
import com.pribevan.idongyang.custom_views.AnmiationDialog;
import com.pribevan.idongyang.custom_views.GalleryAdapter;
import com.pribevan.idongyang.db.InfoList;
import com.pribevan.idongyang.params.CatagoryNewsParams;
import com.pribevan.idongyang.params.GetAllCatagoryParams;
import com.pribevan.idongyang.params.GetDefaultCatagoryParams;
import com.pribevan.idongyang.result.GetAllCatagoryResult;
import com.pribevan.idongyang.result.GetNewsHomePageResult;
import com.pribevan.idongyang.result.model.BannerInfo;
import com.pribevan.idongyang.result.model.Catagorylist;
import com.pribevan.idongyang.result.model.MyCatagoryList;
import com.pribevan.idongyang.result.model.NewsInfo;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.DensityUtils;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseFragment;
import com.pribevan.idongyang.view.base.MainActivity;
import com.pribevan.idongyang.view.home.ServiceActivity;
import com.pribevan.idongyang.view.shop.ShopActivityDetail;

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
 * Lifecycle hooks from BaseFragment split the work: createView inflates and finds views, initViews
 * builds lists, the adapter and the toast, addListeners wires input, and requestOnViewCreated
 * starts the network calls. The code assumes this order, because later steps dereference fields
 * created by earlier ones.
 */
public class InfoFragment extends BaseFragment {

    private AnimPtrFrameLayout mPtr;
    private RecyclerView mContentRV;
    private RecyclerView Topnum;
    private TextView mToastTV, tv_choose;
    private Toast mToast;
    private ContentAdapter mContentAdapter;
    private LinearLayoutManager mContentManager;
    private LinearLayoutManager TopnumManager;
    private List<NewsInfo> mContentList;
    private List<BannerInfo> mBannerList;
    /**
     * Every Retrofit call started here is appended to this list so onDestroy can cancel it.
     * Entries are added and never removed, so the list holds finished calls as well.
     */
    private List<Call> mTasks;
    private Dialog mLoading;
    private LinearLayout mLoadFailLL;
    private TextView mRefresh;
    /**
     * Page to request when scrolling down. It starts at 1, goes back to 1 after each successful
     * refresh, is incremented before a load-more request and is decremented again if that request
     * fails.
     */
    private int mPage = 1;//请求咨询页面
    /**
     * Set only from the server's havemore flag (0 means false, 1 means true); any other value
     * leaves it unchanged. It decides whether the adapter adds a footer row and whether scrolling
     * to the end may load another page.
     */
    private boolean mHaveMore;
    /**
     * True while a news request is in flight. It stops the scroll listener from starting a second
     * page load, and the footer reads it to choose between the spinning icon and the "load more"
     * text.
     */
    private boolean isLoading;
    private FrameLayout add_title;
    private ConvenientBanner convenientBanner;
    /**
     * Full category list from the server. It stays empty until doCatagorylist succeeds, and
     * add_title only opens the chooser once it has entries.
     */
    private List<Catagorylist> catagorylist;
    private GalleryAdapter galleryAdapter;
    /**
     * Backing list of the category strip, shared by reference with galleryAdapter. For that reason
     * the code clears and refills it instead of replacing it, so the adapter keeps seeing the same
     * object.
     */
    private List<MyCatagoryList> myCatagoryList = new ArrayList<>();
    /**
     * Id of the selected category, sent as catagoryid on every news request. It is set before each
     * doCatagoryNews call that follows a selection change.
     */
    int numId;
    /**
     * Assigned only in the add_title click handler; other methods create their own local Gson
     * instead.
     */
    Gson gson;
    List<String> mData;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_fragment, container, false);
        mPtr = (AnimPtrFrameLayout) view.findViewById(R.id.ptr_fl);
        mContentRV = (RecyclerView) view.findViewById(R.id.content_rv);
        mLoadFailLL = (LinearLayout) view.findViewById(R.id.load_fail_ll);
        mRefresh = (TextView) view.findViewById(R.id.refresh_tv);
        add_title = (FrameLayout) view.findViewById(R.id.iv_add_title);
        Topnum = (RecyclerView) view.findViewById(R.id.id_recyclerview);
        /**获取可见区域高度**/
        view.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs after every global layout pass, so it re-applies the toast position
                        // whenever the visible area changes. It needs mToast, which initViews
                        // creates, to exist by the time layout happens.
                        Rect r = new Rect();
                        view.getWindowVisibleDisplayFrame(r);
                        // Visible height minus 74dp. For example, with the frame spanning 0 to
                        // 1920 px and 74dp converting to 222 px, mHeight is 1698. With BOTTOM
                        // gravity that offset lifts the toast 1698 px above the bottom edge, close
                        // to the top of the visible area.
                        mHeight = r.bottom - r.top - DensityUtils.dp2px(mBaseActivity, 74);
                        mToast.setGravity(Gravity.BOTTOM, 0, mHeight);
                    }

                });
        return view;

    }

    /**
     * Last offset computed by the layout listener; it is only used to position mToast.
     */
    private int mHeight;

    @Override
    public void onResume() {
        // get() re-reads the stored strip each time the fragment comes back to the foreground, so
        // a change to the stored list since the last visit is shown. The statistics module
        // recording started here is paired with moduleStopRecord in onPause.
        super.onResume();
        get();
        TAController.moduleStartRecord("新闻");//进入模块统计
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // These lists must exist before ContentAdapter is built below, because its constructor
        // captures the same list objects by reference.
        mContentList = new ArrayList<>();
        mBannerList = new ArrayList<>();
        mTasks = new ArrayList<>();
        catagorylist = new ArrayList<>();
        Gson gson = new Gson();
        // Mode 0 is Context.MODE_PRIVATE. This is the same file and key that get() and the
        // category click handler use.
        SharedPreferences share = getActivity().getSharedPreferences("num", 0);
        String name = share.getString("name", "");
        // Clears the select flag on every stored category and writes the list back. As a result,
        // the get() call at the end of this method finds no selection, selects the first entry and
        // loads its news. For example, stored [A(selected), B] becomes [A, B], and get() then
        // picks A.
        if (name != null) {
            List<MyCatagoryList> savedCatagoryList = new ArrayList<>();
            savedCatagoryList = gson.fromJson(name, new TypeToken<List<MyCatagoryList>>() {
            }.getType());
            if (savedCatagoryList != null) {
                for (int i = 0; i < savedCatagoryList.size(); i++) {
                    savedCatagoryList.get(i).setSelect(false);
                }
                name = gson.toJson(savedCatagoryList);
                SharedPreferences.Editor editor = share.edit();
                editor.putString("name", name);
                editor.commit();
            }
        }
        // myCatagoryList is initialised at declaration, so this only matters if something has set
        // it to null.
        if (myCatagoryList == null) myCatagoryList = new ArrayList<>();
        mContentManager = new LinearLayoutManager(mBaseActivity);
        mContentRV.setLayoutManager(mContentManager);
        // The adapter takes mContentList and mBannerList from this fragment when it is
        // constructed, so it must be created after the lists above.
        mContentAdapter = new ContentAdapter(this);
        mContentRV.setAdapter(mContentAdapter);
        // A custom-view Toast whose text is set in doCatagoryNews and shown after a refresh. Its
        // gravity is later replaced by the layout listener in createView.
        mToast = new Toast(mBaseActivity);
        View toast = mBaseActivity.getLayoutInflater().inflate(R.layout.toast_xml, null, false);
        mToastTV = (TextView) toast.findViewById(R.id.toast_tv);
        // Stretches the toast text to the full display width so the message spans the screen.
        mToastTV.getLayoutParams().width = Settings.DISPLAY_WIDTH;
        mToast.setView(toast);
        mToast.setGravity(Gravity.TOP, 0, 0);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        Topnum.setLayoutManager(linearLayoutManager);
        galleryAdapter = new GalleryAdapter(getActivity(), myCatagoryList);
        galleryAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only types 1 and 5 are treated as feed categories shown in place. Any other type
                // is passed to the hosting activity, which therefore must be a MainActivity or the
                // cast fails.
                int type = myCatagoryList.get(position).getType();
                if (type == 1 || type == 5) {
                    // The page counter is reset because a new category starts from its first page.
                    mPage = 1;
                    for (int i = 0; i < myCatagoryList.size(); i++) {
                        myCatagoryList.get(i).setSelect(false);
                    }
                    myCatagoryList.get(position).setSelect(true);
                    // numId must be updated before doCatagoryNews, since the request reads it when
                    // the call is built. category=true makes the refresh toast report the full
                    // result size instead of counting new ids.
                    numId = myCatagoryList.get(position).getId();
                    doCatagoryNews(true, true);
                    galleryAdapter.notifyDataSetChanged();
                    String name;
                    Gson gson = new Gson();
                    // Persists the new selection so that the next get() sees an entry marked
                    // selected and does not reset the choice to the first category or reload it.
                    name = gson.toJson(InfoFragment.this.myCatagoryList);
                    SharedPreferences share = getActivity().getSharedPreferences("num", 0);
                    SharedPreferences.Editor editor = share.edit();
                    editor.putString("name", name);
                    editor.commit();
                } else {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.isCheck(type);
                }
            }
        });
        Topnum.setAdapter(galleryAdapter);
        // A shared modal loading dialog. Each request shows it and its callbacks dismiss it;
        // touching outside does not close it.
        mLoading = AnmiationDialog.createLoadingDialog(mBaseActivity);
        mLoading.setCanceledOnTouchOutside(false);
        get();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        add_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // catagorylist is filled asynchronously by doCatagorylist. Until it arrives, the
                // tap only shows a "please wait" toast. Otherwise the whole list is passed to
                // ChooseActivity as a JSON string under the extra "list".
                if (catagorylist.size() > 0) {
                    gson = new Gson();
                    String s = gson.toJson(catagorylist);
                    Intent intent = new Intent(getContext(), ChooseActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("list", s);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "请稍后,正在为您加载..", Toast.LENGTH_LONG).show();

                }
            }
        });
        mPtr.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks the RecyclerView itself rather than the content view passed in, so
                // pulling down only starts a refresh when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mContentRV, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // category=false makes the response count only ids not already in the list. The
                // toast then reports genuinely new items.
                doCatagoryNews(true, false);
            }
        });

        mContentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires when the last adapter position, the footer if present, becomes visible
                // while scrolling down (dy > 0). Upward scrolls or layout passes with dy of 0
                // never trigger paging.
                if (mContentManager.findLastVisibleItemPosition() == mContentManager.getItemCount() - 1 && dy > 0) {
                    if (mHaveMore && !isLoading) {
                        // mPage is advanced before the request and rolled back in the failure
                        // paths. For example, from page 3 a scroll requests 4, and if that fails
                        // mPage returns to 3 so the next scroll retries page 4.
                        mPage++;
                        doCatagoryNews(false, false);
                    }
                }
            }
        });

        mContentAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int positon) {
                // The adapter passes realPosition, an index into mContentList rather than an
                // adapter position. Types 1 to 5 each open a different screen with the item's id
                // or link as an extra; any other type opens nothing but is still marked read.
                if (mContentList.get(positon).getType() == 1) {
                    Intent intent = new Intent(mBaseActivity, InfoDetailActivity.class);
                    intent.putExtra("newid", mContentList.get(positon).getNewid() + "");
                    intent.putExtra("news_type", mContentList.get(positon).getTag());
                    startActivity(intent);
                } else if (mContentList.get(positon).getType() == 2) {
                    Intent intent = new Intent(mBaseActivity, SpecialActivity.class);
                    intent.putExtra("id", mContentList.get(positon).getNewid() + "");
                    startActivity(intent);
                } else if (mContentList.get(positon).getType() == 3) {
                    Intent intent = new Intent(mBaseActivity, ServiceActivity.class);
                    intent.putExtra("url", mContentList.get(positon).getLinkurl() + "");
                    startActivity(intent);
                } else if (mContentList.get(positon).getType() == 4) {
                    Intent intent = new Intent(mBaseActivity, ShopActivityDetail.class);
                    intent.putExtra("ActiveId", mContentList.get(positon).getNewid() + "");
                    startActivity(intent);
                } else if (mContentList.get(positon).getType() == 5) {
                    Intent intent = new Intent(mBaseActivity, ActionActivity.class);
                    intent.putExtra("ActiveId", mContentList.get(positon).getNewid() + "");
                    startActivity(intent);
                }
                // The first open of an item records (infoid, type) in info_list and marks it read
                // in memory. The adapter then redraws its title in the grey read colour, and
                // doCatagoryNews restores the flag from this table after every load.
                if (!mContentList.get(positon).isRead()) {
                    MyApplication.mDB.insert("info_list",
                            new InfoList.Builder().infoid(mContentList.get(positon).getNewid()).type(mContentList.get(positon).getType()).build());
                    mContentList.get(positon).setRead(true);
                    mContentAdapter.notifyDataSetChanged();
                }
            }
        });

        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries as a refresh of the current category. The button is then disabled, so
                // further taps do nothing until something enables it again.
                doCatagoryNews(true, false);
                mRefresh.setEnabled(false);
            }
        });

        // An empty listener still makes the failure panel clickable, so it consumes taps instead
        // of letting them reach views beneath it.
        mLoadFailLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the statistics module recording started in onResume.
        TAController.moduleStopRecord();//退出模块统计
    }

    /**
     * Rebuilds myCatagoryList from the stored JSON and notifies the strip adapter. If no stored
     * entry is selected, it selects the first one, sets numId and starts a refresh. When the
     * stored string is empty it leaves the strip unchanged, which lets dodefaultCatagory fill it
     * later. A selected stored entry keeps the current feed untouched.
     */
    private void get() {
        Gson gson = new Gson();
        SharedPreferences share = getActivity().getSharedPreferences("num", 0);
        String name = share.getString("name", "");
        if (!TextUtils.isEmpty(name)) {
            List<MyCatagoryList> tempCagetoryList = new ArrayList<>();
            tempCagetoryList = gson.fromJson(name, new TypeToken<List<MyCatagoryList>>() {
            }.getType());
            // Clears and refills rather than reassigning, because galleryAdapter holds this list
            // object.
            myCatagoryList.clear();
            if (tempCagetoryList != null) {
                Boolean isChoose=false;
                for (int i = 0; i < tempCagetoryList.size(); i++) {
                    myCatagoryList.add(tempCagetoryList.get(i));
                    if(tempCagetoryList.get(i).isSelect()) isChoose=true;
                }
                // This branch relies on the stored list having at least one entry, since it reads
                // index 0.
                if(!isChoose){
                    myCatagoryList.get(0).setSelect(true);
                    numId = myCatagoryList.get(0).getId();
                    doCatagoryNews(true, false);
                }
            }
            galleryAdapter.notifyDataSetChanged();
        }
        if (myCatagoryList == null) myCatagoryList = new ArrayList<>();
    }

    @Override
    protected void requestOnViewCreated() {
        super.requestOnViewCreated();
        // Both requests start in parallel. The full list feeds the chooser, and the defaults are
        // applied only when no stored strip was loaded into myCatagoryList.
        doCatagorylist();
        dodefaultCatagory(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLoading.dismiss(); // 取消的请求仍回调onFailure，对话框须在窗口关闭前收起
        // Cancels every call ever started, including finished ones; the dialog is dismissed first
        // for the reason given above.
        for (Call temp : mTasks) {
            temp.cancel();
        }
    }

    private void doCatagorylist() {
        // The same base URL is used by all three requests, and a new Retrofit service is built on
        // every call.
        Catagory catagory = CommonUtils.buildRetrofit("https://app.newsportal.example:8080/portal/api/").create(Catagory.class);
        GetAllCatagoryParams params = new GetAllCatagoryParams();
        params.setRegion(Constants.REGION);
        Call<GetAllCatagoryResult> call = catagory.getCatagorylist(CommonUtils.getPostMap(params));
        mTasks.add(call);
        call.enqueue(new Callback<GetAllCatagoryResult>() {
            @Override
            public void onResponse(Call<GetAllCatagoryResult> call, Response<GetAllCatagoryResult> response) {
                // ResultHandler decides from the response body which of onSuccess, onNetError or
                // onError runs. The two error hooks here do nothing, so catagorylist simply stays
                // as it was.
                ResultHandler.Handle(InfoFragment.this.getActivity(), response.body(), new ResultHandler.OnHandleListener<GetAllCatagoryResult>() {
                    @Override
                    public void onSuccess(GetAllCatagoryResult result) {

                        // Replaces the contents in place; a null list from the server keeps any
                        // earlier data.
                        if (result.getCatagorylists() != null) {
                            catagorylist.clear();
                            catagorylist.addAll(result.getCatagorylists());
                        }

                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int code, String msg) {

                    }
                });
            }

            @Override
            public void onFailure(Call<GetAllCatagoryResult> call, Throwable t) {
                // Log.e throws when given a null message, and t.getMessage() can be null. The
                // catch keeps that from skipping the user-facing toast below.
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
     * Loads one page of news for numId. refresh=true asks for page 1 and, on success, replaces the
     * list and banners; refresh=false appends page mPage. category only changes how the update
     * toast counts items. isLoading and the dialog are set here and cleared in both callbacks.
     */
    private void doCatagoryNews(final boolean refresh, final boolean category) {
        isLoading = true;
        mLoading.show();
        CatagoryNews catagoryNews = CommonUtils.buildRetrofit("https://app.newsportal.example:8080/portal/api/").create(CatagoryNews.class);
        CatagoryNewsParams params = new CatagoryNewsParams();
        // A refresh always requests page 1, whatever mPage holds, and mPage is reset to 1 only
        // after the refresh succeeds.
        params.setPage((refresh ? 1 : mPage) + "");
        params.setRegion(Constants.REGION);
        params.setCatagoryid(String.valueOf(numId));
        Call<GetNewsHomePageResult> call = catagoryNews.getCatagoryNews(CommonUtils.getPostMap(params));
        mTasks.add(call);
        call.enqueue(new Callback<GetNewsHomePageResult>() {
            @Override
            public void onResponse(Call<GetNewsHomePageResult> call, Response<GetNewsHomePageResult> response) {
                // Ends the pull-to-refresh header and hides the failure panel for every HTTP
                // response, before the result is inspected.
                mPtr.refreshComplete();
                mLoadFailLL.setVisibility(View.GONE);
                ResultHandler.Handle(getActivity(), response.body(), new ResultHandler.OnHandleListener<GetNewsHomePageResult>() {
                    @Override
                    public void onSuccess(GetNewsHomePageResult result) {
                        if (refresh) {
                            Log.d("tag", refresh + "");
                            if (result.getNewlist().size() > 0) {
                                // Counts new items by comparing ids with the list still on screen,
                                // using a nested scan that is quadratic in the two sizes. For
                                // example, with existing ids {10, 11, 12} and a result of {13, 12,
                                // 11}, count is 1 and the toast says one item was updated; an
                                // all-duplicate result gives the "no updates" text.
                                if (!category) {
                                    int count = 0;
                                    for (int i = 0; i < result.getNewlist().size(); i++) {
                                        boolean isExist = false;
                                        for (int j = 0; j < mContentList.size(); j++) {
                                            if (result.getNewlist().get(i).getNewid() == mContentList.get(j).getNewid()) {
                                                isExist = true;
                                                break;
                                            }
                                        }
                                        if (!isExist) {
                                            count++;
                                        }
                                    }
                                    if (count > 0) {
                                        mToastTV.setText("已为您更新" + count + "条数据");
                                    } else {
                                        mToastTV.setText("请休息会，暂无更新");
                                    }
                                } else {
                                    // After a category switch, the old list belongs to another
                                    // category, so every returned item counts as an update.
                                    if (result.getNewlist().size() > 0) {
                                        mToastTV.setText("已为您更新" + result.getNewlist().size() + "条数据");
                                    }

                                }
                            } else {
                                mToastTV.setText("请休息会，暂无更新");
                            }
                            // The old items and banners are dropped only after a successful
                            // refresh response, so a failed refresh leaves the current feed
                            // visible. mHaveMore and mPage are reset here and recomputed below
                            // from the new result.
                            mContentList.clear();
                            mBannerList.clear();
                            mHaveMore = false;
                            mPage = 1;
                            // mBanner is the carousel captured by the adapter's last header bind
                            // and may be null before the header has been shown. It is notified
                            // once after the clear and again after the new banners are added.
                            if (mContentAdapter.mBanner != null)
                                mContentAdapter.mBanner.notifyDataSetChanged();
                            mContentAdapter.notifyDataSetChanged();
                            if (result != null && result.getCarousellist() != null)
                                mBannerList.addAll(result.getCarousellist());
                            if (mContentAdapter.mBanner != null)
                                mContentAdapter.mBanner.notifyDataSetChanged();
                        }
                        // Refresh and paging both end up here. Refresh has just emptied the list,
                        // so the page replaces it, while a page load appends to it.
                        mContentList.addAll(result.getNewlist());
                        if (result.getHavemore() == 0) {
                            mHaveMore = false;
                        } else if (result.getHavemore() == 1) {
                            mHaveMore = true;
                        }
                        // Re-derives the read flag for every item in the list, not just the new
                        // page, with one info_list query per item. The query matches on both id
                        // and type, mirroring the row inserted by the item click handler.
                        for (NewsInfo temp : mContentList) {
                            Cursor cursor = MyApplication.mDB.query("SELECT * FROM info_list WHERE infoid=? and type=?", temp.getNewid() + "", temp.getType() + "");
                            if (cursor.moveToNext()) {
                                temp.setRead(true);
                            } else {
                                temp.setRead(false);
                            }
                            cursor.close();
                        }
                    }

                    @Override
                    public void onNetError() {
                        // Only load-more requests roll back mPage, because a refresh does not
                        // advance it.
                        if (!refresh) {
                            --mPage;
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (!refresh) {
                            --mPage;
                        }

                    }
                });
                // Runs after ResultHandler on every HTTP response, whatever the outcome. Notifying
                // the adapter redraws the footer with isLoading now false.
                isLoading = false;
                mLoading.dismiss();
                mContentAdapter.notifyDataSetChanged();
                // The toast is shown only for refreshes, and its text may still be the one from an
                // earlier refresh if this response set none.
                if (refresh && mToastTV.getText().toString().length() > 0) {
                    mToast.show();

                }
            }

            @Override
            public void onFailure(Call<GetNewsHomePageResult> call, Throwable t) {
                // Same rollback and cleanup as the response path, for transport failures and
                // cancelled calls.
                if (!refresh) {
                    --mPage;
                }
                isLoading = false;
                mPtr.refreshComplete();
                mLoading.dismiss();
                mContentAdapter.notifyDataSetChanged();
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
     * Fetches the server's default categories and uses them only when myCatagoryList is still
     * empty, meaning get() found nothing stored. It then selects the first category and loads its
     * news through doCatagoryNews, whose callbacks dismiss the dialog and clear isLoading.
     */
    private void dodefaultCatagory(final boolean refresh) {
        isLoading = true;
        mLoading.show();
        DefaultCatagory defaultCatagory = CommonUtils.buildRetrofit("https://app.newsportal.example:8080/portal/api/").create(DefaultCatagory.class);
        GetDefaultCatagoryParams params = new GetDefaultCatagoryParams();
        params.setRegion(Constants.REGION);
        Call<GetAllCatagoryResult> call = defaultCatagory.GetdefaultCatagory(CommonUtils.getPostMap(params));
        mTasks.add(call);
        call.enqueue(new Callback<GetAllCatagoryResult>() {
            @Override
            public void onResponse(Call<GetAllCatagoryResult> call, Response<GetAllCatagoryResult> response) {
                ResultHandler.Handle(InfoFragment.this.getActivity(), response.body(), new ResultHandler.OnHandleListener<GetAllCatagoryResult>() {
                    @Override
                    public void onSuccess(GetAllCatagoryResult result) {
                        // A strip already restored from preferences takes priority, so the default
                        // list is discarded in that case.
                        if (result != null && myCatagoryList.size() <= 0) {
                            List<Catagorylist> tempCatagoryList = new ArrayList<>();
                            tempCatagoryList = result.getCatagorylists();
                            if (tempCatagoryList.size() > 0) {
                                for (int i = 0; i < tempCatagoryList.size(); i++) {
                                    // Copies only id, title and type from each server category
                                    // into the strip's model; select stays at its default until
                                    // the first entry is marked below.
                                    MyCatagoryList myCatagoryList1 = new MyCatagoryList();
                                    myCatagoryList1.setId(tempCatagoryList.get(i).getId());
                                    myCatagoryList1.setTitle(tempCatagoryList.get(i).getTitle());
                                    myCatagoryList1.setType(tempCatagoryList.get(i).getType());
                                    myCatagoryList.add(myCatagoryList1);
                                }
                                myCatagoryList.get(0).setSelect(true);
                                galleryAdapter.notifyDataSetChanged();
                                String name;
                                Gson gson = new Gson();
                                name = gson.toJson(myCatagoryList);
                                // Saved to the preference file "num1" under "name1", which is not
                                // the "num"/"name" pair that get() and initViews read back.
                                SharedPreferences share = getActivity().getSharedPreferences("num1", 0);
                                SharedPreferences.Editor editor = share.edit();
                                editor.putString("name1", name);
                                editor.commit();
                                // numId is set before the call because doCatagoryNews reads it
                                // while building the request. category=true reports the full
                                // result size in the toast.
                                numId = myCatagoryList.get(0).getId();
                                doCatagoryNews(true, true);
                            }
                        }
                    }

                    @Override
                    public void onNetError() {
                        // Only the dialog is dismissed here; the failure toast is shown only for
                        // transport failures.
                        mLoading.dismiss();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        mLoading.dismiss();
                    }
                });
            }

            @Override
            public void onFailure(Call<GetAllCatagoryResult> call, Throwable t) {
                mLoading.dismiss();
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
     * Retrofit service: a form-encoded POST where each entry of the map from
     * CommonUtils.getPostMap becomes one form field.
     */
    private interface Catagory {
        @FormUrlEncoded
        @POST("news/GetAllCatagory")
        Call<GetAllCatagoryResult> getCatagorylist(@FieldMap Map<String, Object> params);
    }

    /**
     * Form-encoded POST with page, region and catagoryid fields, returning news items, carousel
     * entries and a havemore flag.
     */
    private interface CatagoryNews {
        @FormUrlEncoded
        @POST("news/GetCatagoryNews3_0")
        Call<GetNewsHomePageResult> getCatagoryNews(@FieldMap Map<String, Object> params);
    }

    /**
     * Form-encoded POST carrying only the region, returning the default category list in the same
     * result type as GetAllCatagory.
     */
    private interface DefaultCatagory {
        @FormUrlEncoded
        @POST("news/GetDefaultCatagory")
        Call<GetAllCatagoryResult> GetdefaultCatagory(@FieldMap Map<String, Object> params);
    }

    /**
     * Adapter layout: position 0 is the banner header, or an empty placeholder when there are no
     * banners. Positions 1 to n hold news items at index position - 1, and position n + 1 is a
     * footer present only while mHaveMore is true. For example, 5 items with more pages gives 7
     * rows.
     */
    private class ContentAdapter extends RecyclerView.Adapter {

        /**
         * View type constants: NULL is the empty header, HEAD the carousel, SINGLE a row with one
         * image, MULTI a row with an image strip, and FOOT the loading row.
         */
        private final int POSITION_NULL = 0;
        private final int POSITION_HEAD = 1;
        private final int POSITION_SINGLE = 2;
        private final int POSITION_MULTI = 3;
        private final int POSITION_FOOT = -1;
        private ConvenientBanner mBanner;
        /**
         * Weak reference to the owning fragment. Each method returns early or does nothing once it
         * has been collected.
         */
        private final WeakReference<InfoFragment> mReference;
        private LayoutInflater mInflater;
        private List<NewsInfo> mList;
        private List<BannerInfo> mBannerList;
        private OnItemClickListener mListener;

        private ContentAdapter(InfoFragment fragment) {
            mReference = new WeakReference<>(fragment);
            mList = new ArrayList<>();
            mBannerList = new ArrayList<>();
            if (mReference.get() != null) {
                mInflater = mReference.get().mBaseActivity.getLayoutInflater();
                // Takes the fragment's lists themselves, not copies, so changes made by
                // doCatagoryNews become visible here once notify is called.
                mList = mReference.get().mContentList;
                mBannerList = mReference.get().mBannerList;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The header slot always exists, so item indexes are shifted by one; an empty banner
            // list turns it into the blank placeholder instead of the carousel.
            if (position == 0) {
                return mBannerList.size() > 0 ? POSITION_HEAD : POSITION_NULL;
            } else if (position == mList.size() + 1) {
                return POSITION_FOOT;
            } else {
                // One or two pictures give the single-image layout. A null or empty list, or three
                // or more pictures, gives the multi layout, which hides its image strip when there
                // are no pictures.
                return mList.get(position - 1).getPiclist() != null && mList.get(position - 1).getPiclist().size() > 0 && mList.get(position - 1).getPiclist().size() < 3 ? POSITION_SINGLE : POSITION_MULTI;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Returns null when the fragment is gone; otherwise it inflates the layout for the
            // view type and caches child views in the matching holder.
            final InfoFragment fragment = mReference.get();
            if (fragment != null) {
                RecyclerView.ViewHolder holder = null;
                if (viewType == POSITION_HEAD) {
                    View view = mInflater.inflate(R.layout.info_banner_item, parent, false);
                    final HeadViewHolder headViewHolder = new HeadViewHolder(view);
                    holder = headViewHolder;
                    headViewHolder.mBanner = (ConvenientBanner) view.findViewById(R.id.banner);
                    headViewHolder.mTitle = (TextView) view.findViewById(R.id.title_tv);
                    headViewHolder.mNum = (TextView) view.findViewById(R.id.num_tv);
                    headViewHolder.mCount = (TextView) view.findViewById(R.id.count_tv);
                    headViewHolder.mPointLayout = (LinearLayout) view.findViewById(R.id.poiner_layout);
                } else if (viewType == POSITION_SINGLE) {
                    View view = mInflater.inflate(R.layout.home_content_single_pic_item, parent, false);
                    SingleViewHolder singleViewHolder = new SingleViewHolder(view);
                    holder = singleViewHolder;
                    singleViewHolder.mPic = (ImageView) view.findViewById(R.id.pic_iv);
                    singleViewHolder.mTitle = (TextView) view.findViewById(R.id.title_tv);
                    singleViewHolder.mTag = (TextView) view.findViewById(R.id.tag_tv);
                    singleViewHolder.mTime = (TextView) view.findViewById(R.id.time_tv);
                    singleViewHolder.mComment = (TextView) view.findViewById(R.id.comment_tv);
                    singleViewHolder.mWatch = (TextView) view.findViewById(R.id.watch_tv);
                    singleViewHolder.mCountLL = (LinearLayout) view.findViewById(R.id.count_ll);
                } else if (viewType == POSITION_MULTI) {
                    View view = mInflater.inflate(R.layout.home_content_multi_pic_item, parent, false);
                    MultiViewHolder multiViewHolder = new MultiViewHolder(view);
                    holder = multiViewHolder;
                    multiViewHolder.mOne = (ImageView) view.findViewById(R.id.pic_one_iv);
                    multiViewHolder.mTwo = (ImageView) view.findViewById(R.id.pic_two_iv);
                    multiViewHolder.mThree = (ImageView) view.findViewById(R.id.pic_three_iv);
                    multiViewHolder.mTitle = (TextView) view.findViewById(R.id.title_tv);
                    multiViewHolder.mTag = (TextView) view.findViewById(R.id.tag_tv);
                    multiViewHolder.mLL = (LinearLayout) view.findViewById(R.id.pic_ll);
                    multiViewHolder.mTime = (TextView) view.findViewById(R.id.time_tv);
                    multiViewHolder.mComment = (TextView) view.findViewById(R.id.comment_tv);
                    multiViewHolder.mWatch = (TextView) view.findViewById(R.id.watch_tv);
                    multiViewHolder.mCountLL = (LinearLayout) view.findViewById(R.id.count_ll);
                    // Three 4:3 thumbnails share the width left after 23.5dp of margins, and the
                    // division happens in integer arithmetic before conversion to double. For
                    // example, 1080 px with a 72 px margin gives width 336 and height 252.
                    double width = (Settings.DISPLAY_WIDTH - DensityUtils.dp2px(fragment.mBaseActivity, 23.5f)) / 3;
                    double height = width / 4.0 * 3;
                    multiViewHolder.mOne.getLayoutParams().width = (int) width;
                    multiViewHolder.mOne.getLayoutParams().height = (int) height;
                    multiViewHolder.mTwo.getLayoutParams().width = (int) width;
                    multiViewHolder.mTwo.getLayoutParams().height = (int) height;
                    multiViewHolder.mThree.getLayoutParams().width = (int) width;
                    multiViewHolder.mThree.getLayoutParams().height = (int) height;
                } else if (viewType == POSITION_FOOT) {
                    View view = mInflater.inflate(R.layout.load_view, parent, false);
                    FootViewHolder footViewHolder = new FootViewHolder(view);
                    holder = footViewHolder;
                    footViewHolder.mIcon = (ImageView) view.findViewById(R.id.icon_iv);
                    footViewHolder.mTv = (TextView) view.findViewById(R.id.tv);
                } else if (viewType == POSITION_NULL) {
                    View view = mInflater.inflate(R.layout.item_null, parent, false);
                    MullViewHolder viewHolder = new MullViewHolder(view);
                    holder = viewHolder;
                }
                return holder;
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final InfoFragment fragment = mReference.get();
            if (fragment != null) {
                // Maps the adapter position to a mList index; it is only used by item rows, for
                // which it is at least 0.
                final int realPosition = position - 1;
                if (holder instanceof HeadViewHolder) {
                    final HeadViewHolder headViewHolder = (HeadViewHolder) holder;
                    // The carousel is set up only on the first bind of this holder. A ViewPager
                    // adapter already being present means the pages exist, so later binds only
                    // refresh the data.
                    if (headViewHolder.mBanner.getViewPager().getAdapter() == null) {
                        headViewHolder.mBanner.setPages(new CBViewHolderCreator<ImageHolder>() {
                            @Override
                            public ImageHolder createHolder() {
                                return new ImageHolder();
                            }
                        }, mBannerList);
                        if (mBannerList.size() > 0) {
                            headViewHolder.mTitle.setText(mBannerList.get(0).getTitle());
                            headViewHolder.mNum.setText("1");
                        } else {
                            headViewHolder.mTitle.setText("");
                            headViewHolder.mNum.setText("0");
                        }
                        headViewHolder.mNum.setVisibility(View.GONE);
                        headViewHolder.mCount.setVisibility(View.GONE);
                        // Dots are rebuilt from scratch, one per banner, with the first drawn
                        // selected at full alpha and the rest at half alpha.
                        headViewHolder.mPointLayout.removeAllViews();
                        final List<ImageView> mPointViews = new ArrayList<>();

                        if (mBannerList != null && mBannerList.size() > 0) {
                            boolean isFirst = true;
                            for (BannerInfo temp : mBannerList) {
                                LinearLayout linearLayout = new LinearLayout(mBaseActivity);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                linearLayout.setPadding(DensityUtils.dp2px(mBaseActivity, 2.5f), 0, DensityUtils.dp2px(mBaseActivity, 2.5f), 0);
                                linearLayout.setLayoutParams(layoutParams);
                                ImageView imageView = new ImageView(mBaseActivity);
                                if (isFirst) {
                                    imageView.setImageDrawable(mBaseActivity.getResources().getDrawable(R.drawable.top_circle_selected_round));
                                    imageView.setAlpha(1f);
                                    isFirst = false;
                                } else {
                                    imageView.setImageDrawable(mBaseActivity.getResources().getDrawable(R.drawable.top_circle_unselected_round));
                                    imageView.setAlpha(0.5f);
                                }
                                linearLayout.addView(imageView);
                                mPointViews.add(imageView);
                                headViewHolder.mPointLayout.addView(linearLayout);
                            }
                        }
                        // Keeps the title, counter and dots in step with the visible page.
                        // onPageSelected receives an index into mBannerList.
                        headViewHolder.mBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                headViewHolder.mTitle.setText(mBannerList.get(position).getTitle());
                                headViewHolder.mNum.setText((position + 1) + "");
                                for (int i = 0; i < mPointViews.size(); i++) {
                                    if (position == i) {
                                        mPointViews.get(i).setImageDrawable(mBaseActivity.getResources().getDrawable(R.drawable.top_circle_selected_round));
                                        mPointViews.get(i).setAlpha(1f);
                                    } else {
                                        mPointViews.get(i).setImageDrawable(mBaseActivity.getResources().getDrawable(R.drawable.top_circle_unselected_round));
                                        mPointViews.get(i).setAlpha(0.5f);
                                    }
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });
                        // Banner taps open a news detail for type 1 or a special page for type 2;
                        // any other banner type does nothing.
                        headViewHolder.mBanner.setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                if (mBannerList.get(position).getType() == 1) {
                                    Intent intent = new Intent(fragment.mBaseActivity, InfoDetailActivity.class);
                                    intent.putExtra("newid", mBannerList.get(position).getNewid() + "");
                                    fragment.mBaseActivity.startActivity(intent);
                                } else if (mBannerList.get(position).getType() == 2) {
                                    Intent intent = new Intent(fragment.mBaseActivity, SpecialActivity.class);
                                    intent.putExtra("id", mBannerList.get(position).getNewid() + "");
                                    fragment.mBaseActivity.startActivity(intent);
                                }
                            }
                        });
                    } else {
                        // Later binds reuse the existing pages and only notify, because
                        // mBannerList is the same list the carousel already holds.
                        headViewHolder.mBanner.notifyDataSetChanged();
                    }
                    headViewHolder.mCount.setText(mBannerList.size() + "");
                    // Stores the last bound carousel so doCatagoryNews can notify it directly when
                    // it replaces the banners.
                    mBanner = headViewHolder.mBanner;
                } else if (holder instanceof SingleViewHolder) {
                    final SingleViewHolder singleViewHolder = (SingleViewHolder) holder;
                    // The single layout shows only the first picture, which getItemViewType
                    // guarantees exists.
                    Glide.with(fragment).load(mList.get(realPosition).getPiclist()
                            .get(0)).centerCrop().placeholder(R.mipmap.home_small_default).error(R.mipmap.home_small_default).into(singleViewHolder.mPic);
                    singleViewHolder.mTitle.setText(mList.get(realPosition).getTitle());
                    // The tag text is coloured dark when it equals the "special topic" label and
                    // grey otherwise. A null tag leaves the recycled view's previous tag text and
                    // colour in place.
                    if (mList.get(realPosition).getTag() != null) {
                        if (mList.get(realPosition).getTag().equals("专题")) {
                            singleViewHolder.mTag.setTextColor(Color.parseColor("#454545"));
                        } else {
                            singleViewHolder.mTag.setTextColor(Color.parseColor("#c3c7ce"));
                        }
                        singleViewHolder.mTag.setText(mList.get(realPosition).getTag());
                    }
                    singleViewHolder.mTime.setText(mList.get(realPosition).getAddtime());
                    singleViewHolder.mComment.setText(mList.get(realPosition).getCommentcount() + "");
                    // The comment count is set but always hidden.
                    singleViewHolder.mComment.setVisibility(View.GONE);
                    singleViewHolder.mWatch.setText(mList.get(realPosition).getWatchcount() + "阅读");
                    // A new listener is attached on every bind so it captures this bind's
                    // realPosition.
                    singleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onItemClick(v, realPosition);
                            }
                        }
                    });
                    // Only the later checks decide the final visibility of mCountLL: type 5 ends
                    // hidden, and every other type, including 4, ends visible.
                    if (mList.get(realPosition).getType() == 4) {
                        singleViewHolder.mCountLL.setVisibility(View.GONE);
                    } else {
                        singleViewHolder.mCountLL.setVisibility(View.VISIBLE);
                    }
                    if(mList.get(realPosition).getType() ==5){
                        singleViewHolder.mCountLL.setVisibility(View.GONE);
                    }else{
                        singleViewHolder.mCountLL.setVisibility(View.VISIBLE);
                    }
                    if (mList.get(realPosition).getType() == 2) {
                        singleViewHolder.mCountLL.setVisibility(View.VISIBLE);
                    }
                    // Read items get a lighter grey title and unread ones the dark default, driven
                    // by the flag that doCatagoryNews loads from info_list.
                    if (mList.get(realPosition).isRead()) {
                        singleViewHolder.mTitle.setTextColor(Color.parseColor("#85868a"));
                    } else {
                        singleViewHolder.mTitle.setTextColor(Color.parseColor("#454545"));
                    }
                } else if (holder instanceof MultiViewHolder) {
                    MultiViewHolder multiViewHolder = (MultiViewHolder) holder;
                    // Clears the images first so a recycled holder does not show the previous
                    // item's pictures while the new ones load.
                    multiViewHolder.mOne.setImageBitmap(null);
                    multiViewHolder.mTwo.setImageBitmap(null);
                    multiViewHolder.mThree.setImageBitmap(null);
                    if (mList.get(realPosition).getPiclist() != null && mList.get(realPosition).getPiclist().size() > 0) {

                        multiViewHolder.mLL.setVisibility(View.VISIBLE);
                        // Loads at most the first three pictures into the three fixed slots; any
                        // beyond the third are ignored.
                        for (int i = 0; i < mList.get(realPosition).getPiclist().size(); i++) {
                            if (i == 0) {
                                Glide.with(fragment).load(mList.get(realPosition).getPiclist()
                                        .get(i)).centerCrop().placeholder(R.mipmap.home_small_default).error(R.mipmap.home_small_default).into(multiViewHolder.mOne);
                            } else if (i == 1) {
                                Glide.with(fragment).load(mList.get(realPosition).getPiclist()
                                        .get(i)).centerCrop().placeholder(R.mipmap.home_small_default).error(R.mipmap.home_small_default).into(multiViewHolder.mTwo);
                            } else if (i == 2) {
                                Glide.with(fragment).load(mList.get(realPosition).getPiclist()
                                        .get(i)).centerCrop().placeholder(R.mipmap.home_small_default).error(R.mipmap.home_small_default).into(multiViewHolder.mThree);
                            }
                        }
                    } else {
                        multiViewHolder.mLL.setVisibility(View.GONE);
                    }
                    multiViewHolder.mTitle.setText(mList.get(realPosition).getTitle());
                    if (mList.get(realPosition).getTag() != null) {
                        if (mList.get(realPosition).getTag().equals("专题")) {
                            multiViewHolder.mTag.setTextColor(Color.parseColor("#454545"));
                        } else {
                            multiViewHolder.mTag.setTextColor(Color.parseColor("#c3c7ce"));
                        }
                        multiViewHolder.mTag.setText(mList.get(realPosition).getTag());
                    }
                    multiViewHolder.mTime.setText(mList.get(realPosition).getAddtime());
                    multiViewHolder.mComment.setText(mList.get(realPosition).getCommentcount() + "");
                    multiViewHolder.mComment.setVisibility(View.GONE);
                    multiViewHolder.mWatch.setText(mList.get(realPosition).getWatchcount() + "阅读");
                    multiViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onItemClick(v, realPosition);
                            }
                        }
                    });
                    // Both branches make the counts row visible, so multi rows always show it.
                    if (mList.get(realPosition).getType() == 2) {
                        multiViewHolder.mCountLL.setVisibility(View.VISIBLE);
                    } else {
                        multiViewHolder.mCountLL.setVisibility(View.VISIBLE);
                    }
                    if (mList.get(realPosition).isRead()) {
                        multiViewHolder.mTitle.setTextColor(Color.parseColor("#85868a"));
                    } else {
                        multiViewHolder.mTitle.setTextColor(Color.parseColor("#454545"));
                    }
                } else if (holder instanceof FootViewHolder) {
                    FootViewHolder footViewHolder = (FootViewHolder) holder;
                    // The footer reflects isLoading at bind time. Because doCatagoryNews notifies
                    // the adapter after each response, the spinner stops and the text changes back
                    // to "load more".
                    Animation animation = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.rotate_anim);
                    if (fragment.isLoading) {
                        footViewHolder.mIcon.startAnimation(animation);
                        footViewHolder.mTv.setText(R.string.is_loading);
                    } else {
                        footViewHolder.mIcon.clearAnimation();
                        footViewHolder.mTv.setText(R.string.load_more);
                    }
                } else if (holder instanceof MullViewHolder) {

                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header always, and a second for the footer while the fragment
            // reports more pages; a collected fragment drops the footer.
            return mReference.get() != null && mReference.get().mHaveMore ? mList.size() + 2 : mList.size() + 1;
        }

        private void setOnItemClickListener(OnItemClickListener listener) {
            mListener = listener;
        }

        /**
         * Holder for the blank header placeholder used when there are no banners; it has nothing
         * to bind.
         */
        private class MullViewHolder extends RecyclerView.ViewHolder {

            public MullViewHolder(View itemView) {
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

        private class MultiViewHolder extends RecyclerView.ViewHolder {

            ImageView mOne;
            ImageView mTwo;
            ImageView mThree;
            TextView mTitle;
            TextView mTag;
            LinearLayout mLL;
            TextView mTime;
            TextView mComment;
            TextView mWatch;
            LinearLayout mCountLL;

            private MultiViewHolder(View itemView) {
                super(itemView);
            }
        }

        private class SingleViewHolder extends RecyclerView.ViewHolder {

            ImageView mPic;
            TextView mTitle;
            TextView mTag;
            TextView mTime;
            TextView mComment;
            TextView mWatch;
            LinearLayout mCountLL;

            private SingleViewHolder(View itemView) {
                super(itemView);
            }
        }

        private class HeadViewHolder extends RecyclerView.ViewHolder {

            ConvenientBanner mBanner;
            LinearLayout mPointLayout;
            TextView mTitle;
            TextView mNum;
            TextView mCount;

            private HeadViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Carousel page holder. createView makes a full-bleed ImageView and UpdateUI loads the
         * banner's picture into it.
         */
        private class ImageHolder implements com.bigkoo.convenientbanner.holder.Holder<BannerInfo> {

            private ImageView mIV;

            @Override
            public View createView(Context context) {
                mIV = new ImageView(context);
                mIV.setScaleType(ImageView.ScaleType.FIT_XY);
                return mIV;
            }

            @Override
            public void UpdateUI(Context context, int position, BannerInfo data) {
                // Falls back to the default banner image as placeholder and on error, so a missing
                // picture still fills the page.
                Glide.with(context).load(data.getCarouselpic()).centerCrop().placeholder(R.mipmap.info_banner_default).error(R.mipmap.info_banner_default).into(mIV);
            }
        }
    }

    /**
     * Receives item taps from ContentAdapter with an index into mContentList, not an adapter
     * position.
     */
    private interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
