/*
 * Shows service categories fetched from a server, each as a titled row that holds its own
 * two-column grid of service tiles. On first load and on each refresh tap, doGetMoreService posts
 * a form request and records the Call in mTask so that onDestroy can cancel it. On success it
 * refills mList, the list object that ContentAdapter shares, and each bound row builds an
 * ItemAdapter over that category's services. Tapping a tile opens another app, opens a web screen,
 * or for tel: links goes through a permission check and a confirmation dialog before calling.
 * onResume and onPause bracket page recording through TAController.
 */
package com.pribevan.idongyang.view.home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.params.GetMoreServiceParam;
import com.pribevan.idongyang.result.GetMoreServiceResult;
import com.pribevan.idongyang.result.model.ServiceInfo;
import com.pribevan.idongyang.result.model.ServiceTypeInfo;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.DensityUtils;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 *  更多服务
 */
public class MoreServiceActivity extends BaseActivity {

    private LinearLayoutManager mManager;
    private ContentAdapter mAdapter;
    /**
     * ContentAdapter copies this reference in its constructor, so the list must be cleared and
     * refilled in place; assigning a new list here would leave the adapter showing the old one.
     */
    private List<ServiceTypeInfo> mList;
    /**
     * Each request made by doGetMoreService is added here and none is removed, so onDestroy
     * cancels every call this screen has started.
     */
    private List<Call> mTask;

    private ImageView mBack;
    private RecyclerView mContent;
    /**
     * Failure overlay: it is made visible by onFailure and hidden by any onResponse, and its empty
     * click listener keeps taps from reaching the list beneath it.
     */
    private LinearLayout mLoadFailLL;
    private TextView mRefresh;

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.more_service_layout);

        mBack = findViewById(R.id.back_iv);
        mContent = findViewById(R.id.content_rv);
        mLoadFailLL = findViewById(R.id.load_fail_ll);
        mRefresh = findViewById(R.id.refresh_tv);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Both lists must exist before the adapter is created below, because the adapter takes
        // mList by reference and onDestroy iterates mTask.
        mList = new ArrayList<>();
        mTask = new ArrayList<>();
        mManager = new LinearLayoutManager(mBaseActivity);
        mAdapter = new ContentAdapter(this);

        mContent.setLayoutManager(mManager);
        mContent.setAdapter(mAdapter);
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until a later onFailure enables it again, so repeated
                // taps cannot queue several requests while one is pending.
                doGetMoreService();
                mRefresh.setEnabled(false);
            }
        });
        // 阻止点击事件传递
        mLoadFailLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void requestOnCreate() {
        super.requestOnCreate();
        // The first load; later loads come only from the refresh button.
        doGetMoreService();
    }

    @Override
    public String getTAG() {
        // The result is the class name relative to the package, a comma, then the package, for
        // example "view.home.MoreServiceActivity,com.pribevan.idongyang".
        String tag = getLocalClassName();
        String p = getPackageName();
        tag = tag + "," + p;
        return tag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every recorded call is cancelled, including calls that have already completed.
        for (Call temp : mTask) {
            temp.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1002 is the request code used by getPermission; only one permission is requested there,
        // so only the first result is checked.
        if (requestCode == 1002 && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // The explanation dialog appears only when the platform reports that a rationale
                // should be shown; otherwise a denial passes silently. A grant here does not place
                // the call, so the user has to tap the tile again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(mBaseActivity, permissions[0])) {
                    AlertDialog dialog = new AlertDialog.Builder(mBaseActivity)
                            .setMessage("该功能需要赋予拨打电话的权限，不开启将无法正常工作！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog.show();
                }
            }
        }
    }

    /**
     * Returns true only if CALL_PHONE is already granted; otherwise it starts the asynchronous
     * request and returns false at once, so the tap that triggered it makes no call.
     */
    private boolean getPermission() {
        boolean result = false;
        int permissionCheck = ContextCompat.checkSelfPermission(mBaseActivity,
                Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // 申请拨打电话权限
            ActivityCompat.requestPermissions(mBaseActivity,
                    new String[]{Manifest.permission.CALL_PHONE}, 1002);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 拨打电话
     */
    private void callPhone(String num) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
        // Callers pass only links that contain "tel:", so for example "tel:12345" splits into ""
        // and "12345", and the second part is the number shown in the message.
        String str[] = num.split("tel:");
        builder.setMessage("您确定要拨打电话" + str[1] + "？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // ACTION_CALL dials straight away using the whole link as the URI, and any
                    // exception from starting it is caught and ignored.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(num));
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create();
        builder.show();
    }

    /**
     * 获取更多服务
     */
    private void doGetMoreService() {
        // A new Retrofit client is built for every request against the fixed base URL.
        GetMoreService getMoreService = CommonUtils.buildRetrofit("https://service.example:8080/app/api/")
                .create(GetMoreService.class);
        GetMoreServiceParam param = new GetMoreServiceParam();
        param.setRegion(Constants.REGION);
        Call<GetMoreServiceResult> call = getMoreService.getMoreService(CommonUtils.getPostMap(param));
        // The call is recorded before it is enqueued, so onDestroy can cancel it even while it is
        // still pending.
        mTask.add(call);

        call.enqueue(new Callback<GetMoreServiceResult>() {
            @Override
            public void onResponse(Call<GetMoreServiceResult> call, Response<GetMoreServiceResult> response) {
                // Any HTTP response hides the failure overlay; ResultHandler then decides whether
                // the body counts as success.
                mLoadFailLL.setVisibility(View.GONE);
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<GetMoreServiceResult>() {
                    @Override
                    public void onSuccess(GetMoreServiceResult result) {
                        // The list is cleared and refilled rather than replaced, keeping the
                        // object that ContentAdapter reads.
                        mList.clear();
                        mList.addAll(result.getCategorylist());
                        mAdapter.notifyDataSetChanged();
                    }

                    // Neither error callback changes the UI, so the previous list stays on screen,
                    // and after a refresh tap the button stays disabled.
                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });
            }

            @Override
            public void onFailure(Call<GetMoreServiceResult> call, Throwable t) {
                mLoadFailLL.setVisibility(View.VISIBLE);
                mRefresh.setEnabled(true);
                // Logging is guarded so that a problem with the throwable's message cannot prevent
                // the toast below.
                try {
                    Log.e("net", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same "class,package" tag that getTAG returns is built here and sent as the page id.
        String tag = getLocalClassName();
        String p = getPackageName();
        tag = tag + "," + p;
        HashMap<String, String> id = new HashMap<>();
        id.put("NewsId", tag);
        // The referring page is taken from the activity below this one, which is cast to
        // BaseActivity to read its getTAG().
        String pak = ((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG();
        // Starts page recording; onPause stops it, so each visible period is recorded on its own.
        TAController.pageStartRecord(pak, null, id, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TAController.pageStopRecord();
    }

    private interface GetMoreService {
        /**
         * Each entry of the map becomes a separate url-encoded form field of the POST body.
         */
        @FormUrlEncoded
        @POST("news/GetMoreService")
        Call<GetMoreServiceResult> getMoreService(@FieldMap Map<String, Object> map);
    }

    /**
     * Outer adapter with one row per category, holding the activity only weakly so that pending
     * work does not keep it alive.
     */
    private static class ContentAdapter extends RecyclerView.Adapter {

        private final WeakReference<MoreServiceActivity> mReference;
        private LayoutInflater mInflater;
        private List<ServiceTypeInfo> mList;

        private ContentAdapter(MoreServiceActivity activity) {
            mReference = new WeakReference<>(activity);
            mList = new ArrayList<>();
            if (mReference.get() != null) {
                mInflater = mReference.get().getLayoutInflater();
                // Shares the activity's list object, so the activity's clear, addAll and
                // notifyDataSetChanged become visible here.
                mList = mReference.get().mList;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final MoreServiceActivity activity = mReference.get();
            // If the activity has already been collected, no view is inflated and null is
            // returned.
            ItemViewHolder holder = null;
            if (activity != null) {
                View view = mInflater.inflate(R.layout.more_service_type_item, parent, false);
                holder = new ItemViewHolder(view);
                holder.mName = view.findViewById(R.id.name_tv);
                holder.mContent = view.findViewById(R.id.content_rv);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            final MoreServiceActivity activity = mReference.get();
            if (activity != null) {
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.mName.setText(mList.get(pos).getCategory());
                if (mList.get(pos).getServicelist().size() > 0) {
                    // The inner grid gets a fixed height of 49.5dp for every row of two tiles, for
                    // example 5 services give ceil(2.5) = 3 rows and 148.5dp converted to pixels.
                    double lines = Math.ceil(mList.get(pos).getServicelist().size() / 2.0);
                    itemViewHolder.mContent.getLayoutParams().height = DensityUtils.dp2px(activity, (float) (49.5 * lines));
                } else {
                    itemViewHolder.mContent.getLayoutParams().height = 0;
                }
                // The layout manager and the spacing decoration are set only the first time a
                // holder is bound; rebinding a recycled holder would otherwise add one more
                // decoration each time.
                if (itemViewHolder.mContent.getLayoutManager() == null) {
                    GridLayoutManager manager = new GridLayoutManager(activity, 2);
                    itemViewHolder.mContent.setLayoutManager(manager);
                    itemViewHolder.mContent.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            super.getItemOffsets(outRect, view, parent, state);
                            int position = parent.getChildAdapterPosition(view);
                            // Even adapter positions fall in the left column of the two-column
                            // grid and get a 26dp gap on the right; odd positions get none.
                            if (position % 2 == 0) {
                                outRect.right = DensityUtils.dp2px(activity, 26);
                            } else {
                                outRect.right = 0;
                            }
                        }
                    });
                }
                // A new ItemAdapter is made on every bind, pointing at this category's own service
                // list.
                ItemAdapter adapter = new ItemAdapter(activity, mList.get(pos).getServicelist());
                itemViewHolder.mContent.setAdapter(adapter);
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        private static class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView mName;
            RecyclerView mContent;

            private ItemViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Adapter for the tiles inside one category, reading the category's service list directly
     * without copying it.
     */
    private static class ItemAdapter extends RecyclerView.Adapter {

        private final WeakReference<MoreServiceActivity> mReference;
        private LayoutInflater mInflater;
        private List<ServiceInfo> mList;

        private ItemAdapter(MoreServiceActivity activity, List<ServiceInfo> list) {
            mReference = new WeakReference<>(activity);
            mList = list;
            if (mReference.get() != null) {
                mInflater = mReference.get().getLayoutInflater();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final MoreServiceActivity activity = mReference.get();
            ItemViewHolder holder = null;
            if (activity != null) {
                View view = mInflater.inflate(R.layout.more_service_item, parent, false);
                holder = new ItemViewHolder(view);
                holder.mIcon = view.findViewById(R.id.icon_iv);
                holder.mName = view.findViewById(R.id.name_tv);
                holder.mV = view.findViewById(R.id.bottom_v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            final MoreServiceActivity activity = mReference.get();
            if (activity != null) {
                // The position is captured in a final local so that the click listener below reads
                // the same tile that was bound.
                final int position = pos;
                final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // The image load is skipped while the activity is finishing, and the placeholder
                // image is used both while loading and on error.
                if (!activity.isFinishing()) {
                    Glide.with(activity)
                            .load(mList.get(pos).getLogourl())
                            .placeholder(R.mipmap.service_default)
                            .error(R.mipmap.service_default)
                            .fitCenter()
                            .into(itemViewHolder.mIcon);
                }
                itemViewHolder.mName.setText(mList.get(pos).getTitle());
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The special link value "zjnews" opens a fixed external app if it is
                        // installed and otherwise shows a download page in ServiceActivity.
                        if (mList.get(position).getLinkurl().equals("zjnews")) {
                            // 判断是否安装浙报
                            if (CommonUtils.appIsInstall(activity, "com.zhejiangdaily")) {
                                // 已安装直接跳转浙报
                                CommonUtils.toOtherApplication(activity, "com.zhejiangdaily");
                            } else {
                                Intent intent = new Intent(activity, ServiceActivity.class);
                                intent.putExtra("url", "http://download.example/d/?from=timeline&isappinstalled=0");
                                activity.startActivity(intent);
                            }
                        } else {
                            // On API 23 and above, CALL_PHONE must be granted at run time, so the
                            // call goes ahead only when getPermission reports it already granted.
                            if (mList.get(position).getLinkurl().contains("tel:")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    boolean flag = activity.getPermission();
                                    if (flag) {
                                        activity.callPhone(mList.get(position).getLinkurl());
                                    }
                                } else {
                                    activity.callPhone(mList.get(position).getLinkurl());
                                }
                            } else {
                                // Any other link opens in ServiceActivity, which reads it from the
                                // "url" extra.
                                Intent intent = new Intent(activity, ServiceActivity.class);
                                intent.putExtra("url", mList.get(position).getLinkurl());
                                activity.startActivity(intent);
                            }
                        }
                    }
                });
                // The bottom divider is hidden on the tiles of the last grid row: with 4 tiles,
                // positions 2 and 3 hide it; with 5 tiles only position 4 does, since it sits
                // alone in the last row.
                if (mList.size() % 2 == 0) {
                    if (pos == mList.size() - 1 || pos == mList.size() - 2) {
                        itemViewHolder.mV.setVisibility(View.GONE);
                    } else {
                        itemViewHolder.mV.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (pos == mList.size() - 1) {
                        itemViewHolder.mV.setVisibility(View.GONE);
                    } else {
                        itemViewHolder.mV.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        private static class ItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView mIcon;
            private TextView mName;
            private View mV;

            private ItemViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

}
