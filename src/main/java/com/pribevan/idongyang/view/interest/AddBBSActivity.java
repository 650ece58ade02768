/*
 * Builds and submits a forum post made of a title, an optional category and an ordered body of
 * text blocks and uploaded pictures. The body lives in mList as AddItem entries (type 0 text, type
 * 1 picture), which ContentAdapter shows after a header row and edits in place, while it also
 * writes the activity fields mTitle, mFocus, mET and mPicEnable. On creation the category list is
 * fetched, and only a successful fetch installs the commit click handler. Adding pictures runs
 * through the permission check and the multi-select gallery, then shrinks large files on an io
 * thread and uploads each file; each success splices a picture and a fresh empty text block in
 * after the focused block. Submitting flattens mList into one content string with
 * [img=w,h]url[/img] markers plus a comma-separated id list, and onDestroy cancels the tracked
 * calls and deletes temporary files.
 */
package com.pribevan.idongyang.view.interest;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bumptech.glide.Glide;
import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.common.Settings;
import com.pribevan.idongyang.params.GetThreadTypeParam;
import com.pribevan.idongyang.params.SendPostParam;
import com.pribevan.idongyang.params.UploadParam;
import com.pribevan.idongyang.result.BaseResult;
import com.pribevan.idongyang.result.GetThreadTypeResult;
import com.pribevan.idongyang.result.UploadResult;
import com.pribevan.idongyang.result.model.AddItem;
import com.pribevan.idongyang.result.model.TypeInfo;
import com.pribevan.idongyang.utils.BitmapUtil;
import com.pribevan.idongyang.utils.CommonUtils;
import com.pribevan.idongyang.utils.DensityUtils;
import com.pribevan.idongyang.custom_views.AnmiationDialog;
import com.pribevan.idongyang.utils.ResultHandler;
import com.pribevan.idongyang.view.base.BaseActivity;
import com.pribevan.idongyang.view.mine.LoginActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * findViews must run before initViews and addListeners, because both use the views it looks up,
 * and initViews must create mList before the adapter is built.
 */
public class AddBBSActivity extends BaseActivity {

    /**
     * Shares the activity's mList object, so every edit or removal made here is what doSendPost
     * later reads; adapter position p maps to mList index p - 1 because position 0 is the header.
     */
    private static class ContentAdapter extends RecyclerView.Adapter {

        /**
         * View type of the header row; the other two constants mirror AddItem's type values 0 and
         * 1.
         */
        private final int POSITION_HEAD = -1;

        private final int POSITION_TEXT = 0;

        private final int POSITION_PIC = 1;

        private LayoutInflater mInflater;

        private List<AddItem> mList;

        /**
         * Weak so the adapter does not hold the activity alive; every callback first checks get()
         * and does nothing when it is gone.
         */
        private final WeakReference<AddBBSActivity> mReference;

        /**
         * Starts with an empty list, then swaps in the activity's own list; initViews assigns
         * mList before constructing the adapter, so the shared list is the one used.
         */
        private ContentAdapter(AddBBSActivity activity) {
            mReference = new WeakReference<>(activity);
            mList = new ArrayList<>();
            if (mReference.get() != null) {
                mInflater = mReference.get().getLayoutInflater();
                mList = mReference.get().mList;
            }
        }

        /**
         * Fields are filled in onCreateViewHolder; mTW keeps the current watcher so a rebind can
         * detach it before attaching a new one.
         */
        private static class HeadViewHolder extends RecyclerView.ViewHolder {

            private HeadViewHolder(View itemView) {
                super(itemView);
            }

            EditText mTitle;

            TextWatcher mTW;

            TextView mType;

            LinearLayout mTypeLL;
        }

        /**
         * The item view itself is the EditText, so no child lookup is needed; mTW serves the same
         * detach-on-rebind purpose as in the header.
         */
        private static class TextViewHolder extends RecyclerView.ViewHolder {

            private TextViewHolder(View itemView) {
                super(itemView);
            }

            TextWatcher mTW;
        }

        private static class PicViewHolder extends RecyclerView.ViewHolder {

            private PicViewHolder(View itemView) {
                super(itemView);
            }

            private ImageView mPic;

            private ImageView mClose;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the header; otherwise the type comes from mList, e.g. position
            // 3 reads mList.get(2).getType(), and 0 gives a text row while any other value gives a
            // picture row.
            return position == 0 ? POSITION_HEAD : mList.get(position - 1).getType() == 0 ? POSITION_TEXT : POSITION_PIC;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Returns null when the activity has been collected, so no row is built.
            final AddBBSActivity activity = mReference.get();
            if (activity != null) {
                RecyclerView.ViewHolder rvh = null;
                if (viewType == POSITION_HEAD) {
                    View itemView = mInflater.inflate(R.layout.add_head_item, parent, false);
                    HeadViewHolder headViewHolder = new HeadViewHolder(itemView);
                    rvh = headViewHolder;
                    headViewHolder.mTitle = (EditText) itemView.findViewById(R.id.et);
                    headViewHolder.mTypeLL = (LinearLayout) itemView.findViewById(R.id.type_ll);
                    headViewHolder.mType = (TextView) itemView.findViewById(R.id.type_tv);
                }
                else if (viewType == POSITION_TEXT) {
                    // Text rows are built in code rather than inflated: full-width EditText, 8dp
                    // side padding, 15dp text, white background.
                    EditText et = new EditText(activity);
                    et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    et.setPadding(DensityUtils.dp2px(activity, 8), 0, DensityUtils.dp2px(activity, 8), 0);
                    et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    et.setBackgroundColor(0xffffffff);
                    et.setHintTextColor(Color.parseColor("#c3c7ce"));
                    et.setTextColor(Color.parseColor("#454545"));
                    rvh = new TextViewHolder(et);
                }
                else if (viewType == POSITION_PIC) {
                    View itemView = mInflater.inflate(R.layout.add_pic_item, parent, false);
                    PicViewHolder picViewHolder = new PicViewHolder(itemView);
                    rvh = picViewHolder;
                    picViewHolder.mPic = (ImageView) itemView.findViewById(R.id.pic_iv);
                    picViewHolder.mClose = (ImageView) itemView.findViewById(R.id.close_iv);
                }
                return rvh;

            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final AddBBSActivity activity = mReference.get();
            // Adapter position minus one is the mList index; for the header it is -1 and goes
            // unused.
            final int realPostion = position - 1;
            if (activity != null) {
                if (holder instanceof HeadViewHolder) {
                    final HeadViewHolder headViewHolder = (HeadViewHolder) holder;
                    // Removing the old watcher first keeps a recycled header from running two
                    // watchers, which would otherwise both react to the setText below.
                    if (headViewHolder.mTW != null) {
                        headViewHolder.mTitle.removeTextChangedListener(headViewHolder.mTW);
                    }
                    headViewHolder.mTW = new TextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Every title change is copied into the activity; the commit button
                            // follows the title, enabled only while it is non-empty.
                            activity.mTitle = s.toString();
                            if (s.length() > 0) {
                                activity.mCommit.setEnabled(true);
                            }
                            else {
                                activity.mCommit.setEnabled(false);
                            }
                        }
                    };
                    headViewHolder.mTitle.addTextChangedListener(headViewHolder.mTW);
                    // Runs after the watcher is attached, so the stored title is shown again and
                    // afterTextChanged re-syncs the commit button with it.
                    headViewHolder.mTitle.setText(activity.mTitle);
                    headViewHolder.mTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // While the title has focus, picture insertion is blocked (doAddPic
                            // checks mPicEnable) and mFocus is set to the title marker.
                            if (hasFocus) {
                                activity.mPicEnable = false;
                                activity.mFocus = -1;
                            }
                        }
                    });
                    // Restores the chosen category label after the row is rebound.
                    if (activity.mSelectType != -1) {
                        headViewHolder.mType.setText(activity.mTypes.get(activity.mSelectType).getName());
                    }
                    headViewHolder.mTypeLL.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Clicks do nothing until the category list has loaded; once loaded,
                            // an empty list shows a toast instead of the dialog.
                            if (activity.mTypeInit) {
                                if (activity.mTypes.size() > 0) {
                                    final Dialog dialog = new Dialog(activity, R.style.ServiceDialog);
                                    dialog.setContentView(R.layout.interest_type_dialog);
                                    // Dialog spans the full width and sits at the top of the
                                    // screen.
                                    dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    dialog.getWindow().setGravity(Gravity.TOP);
                                    ImageView close = (ImageView) dialog.findViewById(R.id.close_iv);
                                    TextView title = (TextView) dialog.findViewById(R.id.title_tv);
                                    RecyclerView rv = (RecyclerView) dialog.findViewById(R.id.content_rv);
                                    close.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    title.setText("选择模块");
                                    // Categories are laid out in two columns.
                                    rv.setLayoutManager(new GridLayoutManager(activity, 2));
                                    TypeAdapter adapter = new TypeAdapter(activity, activity.mTypes);
                                    adapter.setOnItemClickListener(new TypeAdapter.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(View view, int position) {
                                            // This position is an index into mTypes and becomes
                                            // mSelectType, which doSendPost uses to pick the
                                            // typeid.
                                            headViewHolder.mType.setText(activity.mTypes.get(position).getName());
                                            activity.mSelectType = position;
                                            dialog.dismiss();
                                        }
                                    });
                                    rv.setAdapter(adapter);
                                    dialog.show();
                                }
                                else {
                                    Toast.makeText(activity, "没有模块", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
                else if (holder instanceof TextViewHolder) {
                    TextViewHolder textViewHolder = (TextViewHolder) holder;
                    final EditText et = (EditText) textViewHolder.itemView;
                    // Shows the body hint only when the body is just its first text block, e.g. a
                    // fresh post with mList of size 1.
                    if (realPostion == 0 && mList.size() == 1) {
                        et.setHint(R.string.text_hint);
                    }
                    else {
                        et.setHint("");
                    }
                    // Same detach-before-attach step as the header, so a recycled row never writes
                    // into the mList slot of its earlier binding.
                    if (textViewHolder.mTW != null) {
                        et.removeTextChangedListener(textViewHolder.mTW);
                    }
                    textViewHolder.mTW = new TextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Writes into the slot captured at bind time; after any list change
                            // notifyDataSetChanged rebinds the rows, which refreshes this index.
                            mList.get(realPostion).setContent(s.toString());
                            // Only enables the commit button; disabling is left to the title
                            // watcher.
                            if (s.length() > 0) {
                                activity.mCommit.setEnabled(true);
                            }
                        }
                    };
                    et.addTextChangedListener(textViewHolder.mTW);
                    // Set after the watcher is attached, so it writes the same content back into
                    // its slot.
                    et.setText(mList.get(realPostion).getContent());
                    et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // Records which text block is active: pictures may be inserted, mFocus
                            // gives the insert point, mET supplies the cursor for splitting, and
                            // the cursor moves to the end.
                            if (hasFocus) {
                                activity.mPicEnable = true;
                                activity.mFocus = realPostion;
                                activity.mET = et;
                                et.setSelection(et.getText().toString().length());
                            }
                        }
                    });
                    // After a list change moves mFocus, the rebind gives focus to the row at that
                    // index.
                    if (activity.mFocus == realPostion) {
                        et.requestFocus();
                    }
                }
                else if (holder instanceof PicViewHolder) {
                    final PicViewHolder picViewHolder = (PicViewHolder) holder;
                    // Scales the picture's height to the display width minus 16dp while keeping
                    // the aspect ratio, e.g. a 1000x500 image on a 1080px display with a 16dp
                    // inset of 48px gets (1080 - 48) * 0.5 = 516px.
                    double height = mList.get(realPostion).getHeight();
                    double width = mList.get(realPostion).getWidth();
                    double radio = height / width;
                    picViewHolder.mPic.getLayoutParams().height = (int) ((Settings.DISPLAY_WIDTH - DensityUtils.dp2px(activity, 16)) * radio);
                    // Glide is not started for an activity that is finishing.
                    if (!activity.isFinishing()) {
                        Glide.with(activity).load(mList.get(realPostion).getFile()).into(picViewHolder.mPic);
                    }
                    picViewHolder.mClose.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Removing a picture merges the text block after it into the one
                            // before it, e.g. ["A", pic, "B"] closed at index 1 becomes ["AB"];
                            // the later index is removed first so the earlier indices stay valid.
                            if (mList.get(realPostion + 1).getContent() != null && mList.get(realPostion + 1).getContent().length() != 0) {
                                mList.get(realPostion - 1).setContent(mList.get(realPostion - 1).getContent() + mList.get(realPostion + 1).getContent());
                                mList.remove(realPostion + 1);
                            }
                            else {
                                mList.remove(realPostion + 1);
                            }
                            mList.remove(realPostion);
                            // Focus returns to the block the text was merged into, and the full
                            // refresh rebinds every position.
                            activity.mFocus = realPostion - 1;
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header.
            return mList.size() + 1;
        }
    }

    private ImageView mBack;

    private TextView mCommit;

    private RecyclerView mContentRV;

    private List<AddItem> mList;

    private LinearLayoutManager mContentManager;

    private ContentAdapter mContentAdapter;

    private ImageView mAdd;

    /**
     * True while a body text block has focus; doAddPic opens the gallery only when it is true.
     */
    private boolean mPicEnable = true;

    /**
     * Last focused body EditText; touches on the list refocus it, and its selection start decides
     * where an uploaded picture splits the text.
     */
    private EditText mET;

    /**
     * 当前焦点所在条目在 mList 中的位置，-1 表示标题
     */
    private int mFocus = 0;

    /**
     * Loading dialog shown during uploads and submission; cancelling it stops the pending work.
     */
    private Dialog mLoading;

    /**
     * Every enqueued call is recorded so onDestroy and upload failures or cancels can cancel them.
     */
    private List<Call> mTasks;

    /**
     * Temporary compressed JPEGs made in doUpload; onDestroy deletes the ones that still exist.
     */
    private List<File> mFiles;

    /**
     * Holds the compression subscription so it can be cleared on cancel and unsubscribed in
     * onDestroy.
     */
    private CompositeSubscription mSubscription;

    /**
     * Mirrors the header EditText; starts as "" so doSendPost can trim it.
     */
    private String mTitle;

    /**
     * Rebuilt from mList on every submit.
     */
    private String mContent;

    private List<TypeInfo> mTypes;

    /**
     * Index into mTypes of the chosen category; -1 means none chosen.
     */
    private int mSelectType = -1;

    /**
     * Set once the category request succeeds; until then the header's category row ignores clicks.
     */
    private boolean mTypeInit;

    /**
     * Failure panel shown when the category request fails, with mRefresh to retry.
     */
    private LinearLayout mLoadFailLL;

    private TextView mRefresh;

    private int mWidth;

    private int mHeight;

    /**
     * Text after the cursor that was cut from the focused block during an upload batch; it is
     * written into the last mList entry when the batch ends, fails or is cancelled.
     */
    private String mSubstring;

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        setContentView(R.layout.add_bbs_layout);
        mBack = (ImageView) findViewById(R.id.back_iv);
        mCommit = (TextView) findViewById(R.id.commit_tv);
        mContentRV = (RecyclerView) findViewById(R.id.content_rv);
        mAdd = (ImageView) findViewById(R.id.add_iv);
        mLoadFailLL = (LinearLayout) findViewById(R.id.load_fail_ll);
        mRefresh = (TextView) findViewById(R.id.refresh_tv);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The body starts with one empty text block, so there is always an editable row and a
        // block for mFocus = 0 to point at.
        mList = new ArrayList<>();
        mTypes = new ArrayList<>();
        AddItem firstAddItem = new AddItem();
        firstAddItem.setContent("");
        firstAddItem.setType(0);
        mList.add(firstAddItem);
        mTasks = new ArrayList<>();
        mFiles = new ArrayList<>();
        mSubscription = new CompositeSubscription();
        mTitle = "";
        mLoading = AnmiationDialog.createLoadingDialog(mBaseActivity);
        mLoading.setCanceledOnTouchOutside(false);
        mContentManager = new LinearLayoutManager(mBaseActivity);
        mContentRV.setLayoutManager(mContentManager);
        // Built after mList is assigned, since the adapter keeps a reference to that list.
        mContentAdapter = new ContentAdapter(this);
        mContentRV.setAdapter(mContentAdapter);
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
        mAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // From API 23 camera and storage must be granted at runtime before the gallery
                // opens.
                if (Build.VERSION.SDK_INT >= 23) {
                    getPermission();
                }
                else {
                    doAddPic();
                }
            }
        });
        // Any touch on the list returns focus to the last edited block; returning false lets the
        // list handle the touch as usual.
        mContentRV.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mET.requestFocus();
                return false;
            }
        });
        mRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the chosen category because the list it points into is about to be
                // reloaded.
                mSelectType = -1;
                doGetThreadType();
            }
        });
        // The empty listener makes the failure panel consume taps so they do not reach the views
        // beneath it.
        mLoadFailLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void requestOnCreate() {
        super.requestOnCreate();
        // Loads the categories as soon as the screen is created; the commit button does nothing
        // until this succeeds.
        doGetThreadType();
    }

    @Override
    public String getTAG() {
        return getLocalClassName() + "," + getPackageName();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every tracked request so no callback touches this destroyed screen.
        for (Call temp : mTasks) {
            temp.cancel();
        }
        for (File temp : mFiles) {
            if (temp.exists()) {
                temp.delete();
            }
        }
        mSubscription.unsubscribe();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1002 is the request code used by getPermission.
        if (requestCode == 1002) {
            // The first denied permission with a rationale shows an explanation and ends the loop;
            // doAddPic runs when the loop reaches the last entry and it is granted, e.g. [granted,
            // granted] opens the gallery at i = 1.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mBaseActivity, permissions[i])) {
                        AlertDialog dialog = new AlertDialog.Builder(mBaseActivity).setMessage("该功能需要赋予存储与照相机的权限，不开启将无法正常工作！").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                        dialog.show();

                        break;
                    }
                }
                else if (i == grantResults.length - 1) {
                    doAddPic();
                }
            }
        }
    }

    private void getPermission() {
        // Collects only the missing permissions: both missing gives {CAMERA,
        // WRITE_EXTERNAL_STORAGE}, one missing gives a one-element array; with both granted no
        // request is made and the gallery opens at once.
        int hasCameraPermission = ContextCompat.checkSelfPermission(mBaseActivity, Manifest.permission.CAMERA);
        int hasWriteSDPermission = ContextCompat.checkSelfPermission(mBaseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] permissions = new String[1];
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            permissions[0] = Manifest.permission.CAMERA;
        }
        if (hasWriteSDPermission != PackageManager.PERMISSION_GRANTED) {
            if (permissions[0] != Manifest.permission.CAMERA) {
                permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
            else {
                permissions = new String[] {
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
            }
        }
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED || hasWriteSDPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mBaseActivity, permissions, 1002);
        }
        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED && hasWriteSDPermission == PackageManager.PERMISSION_GRANTED) {
            doAddPic();
        }
    }

    private void doAddPic() {
        // Counts existing pictures to keep the total at 12, e.g. 9 pictures allow 3 more to be
        // selected and 12 shows the limit toast.
        int sum = 0;
        for (AddItem temp : mList) {
            if (temp.getType() == 1) {
                sum++;
            }
        }
        if (sum < 12) {
            // With the title focused the button does nothing, because there is no body block to
            // insert after.
            if (mPicEnable) {
                FunctionConfig config = new FunctionConfig.Builder().setMutiSelectMaxSize(12 - sum).setEnableEdit(false).setEnableCrop(false).setEnableRotate(false)
                        .setEnableCamera(true).setEnablePreview(true).build();
                // 1006 is the gallery request code; selected paths become File objects and go
                // straight to doUpload, and a failure callback does nothing.
                GalleryFinal.openGalleryMuti(1006, config, new GalleryFinal.OnHanlderResultCallback() {

                    @Override
                    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                        List<File> files = new ArrayList<>();
                        for (PhotoInfo temp : resultList) {
                            files.add(new File(temp.getPhotoPath()));
                        }
                        doUpload(files);
                    }

                    @Override
                    public void onHanlderFailure(int requestCode, String errorMsg) {

                    }
                });
            }
        }
        else {
            Toast.makeText(this, R.string.max_pic, Toast.LENGTH_SHORT).show();
        }
    }

    private void doGetThreadType() {
        // Disabled while the request runs to stop repeated retries; only the error paths re-enable
        // it.
        mRefresh.setEnabled(false);
        GetThreadType getThreadType = CommonUtils.buildRetrofit("https://api.example:8080/zhebao/api/").create(GetThreadType.class);
        final GetThreadTypeParam param = new GetThreadTypeParam();
        // The forum id passed to this activity as the "fid" extra is sent as the tid parameter.
        param.setTid(getIntent().getStringExtra("fid"));
        param.setRegion(Constants.REGION);
        Call<GetThreadTypeResult> call = getThreadType.getThreadType(CommonUtils.getPostMap(param));
        mTasks.add(call);
        call.enqueue(new retrofit2.Callback<GetThreadTypeResult>() {

            @Override
            public void onResponse(Call<GetThreadTypeResult> call, Response<GetThreadTypeResult> response) {
                // Any HTTP response hides the failure panel; ResultHandler then decides between
                // success and error.
                mLoadFailLL.setVisibility(View.GONE);
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<GetThreadTypeResult>() {

                    @Override
                    public void onSuccess(GetThreadTypeResult result) {
                        // Replaces rather than appends, so a retry does not duplicate categories.
                        mTypes.clear();
                        mTypes.addAll(result.getTypelist());
                        mTypeInit = true;
                        // The commit handler is installed only here, so posting is impossible
                        // until categories have loaded.
                        mCommit.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                doSendPost();
                            }
                        });
                    }

                    @Override
                    public void onNetError() {
                        // A net error from the handler is treated like any other error: show the
                        // panel and allow retry.
                        onError(0, null);
                    }

                    @Override
                    public void onError(int code, String message) {
                        mLoadFailLL.setVisibility(View.VISIBLE);
                        mRefresh.setEnabled(true);
                    }
                });
            }

            @Override
            public void onFailure(Call<GetThreadTypeResult> call, Throwable t) {
                // Transport failure shows the same panel plus a toast; the try only guards the
                // logging call.
                mLoadFailLL.setVisibility(View.VISIBLE);
                mRefresh.setEnabled(true);
                try {
                    Log.e("net", t.getMessage());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void doUpload(final List<File> list) {
        // Shows the dialog before work starts; cancelling it during compression clears the
        // subscription so no upload begins.
        mLoading.show();
        mLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mSubscription.clear();
            }
        });
        Subscription subscription = Observable.create(new Observable.OnSubscribe<List<File>>() {

            @Override
            public void call(Subscriber<? super List<File>> subscriber) {
                // 大于 200KB 的图片先缩放、按 EXIF 旋转并重新压缩
                for (int i = 0; i < list.size(); i++) {
                    // 204800 bytes is 200 * 1024; smaller files are uploaded unchanged.
                    if (list.get(i).length() > 204800) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // First pass reads only the dimensions, without allocating pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(list.get(i).getAbsolutePath(), options);
                        final int height = options.outHeight;
                        final int width = options.outWidth;
                        int inSampleSize = 1;
                        // Sample size is the smaller of the two rounded ratios, e.g. height 4000
                        // and width 3000 give round(3.125) = 3 and round(4.17) = 4, so 3 is used
                        // and neither side falls far below the 1280x720 target.
                        if (height > 1280 || width > 720) {
                            final int heightRatio = Math.round(height / 1280F);
                            final int widthRatio = Math.round(width / 720F);
                            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
                        }
                        options.inSampleSize = inSampleSize;
                        options.inJustDecodeBounds = false;
                        Bitmap bitmap = BitmapFactory.decodeFile(list.get(i).getPath(), options);
                        int degree = 0;
                        try {
                            ExifInterface exifInterface = new ExifInterface(list.get(i).getAbsolutePath());
                            int flag = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            // Only the three rotation flags change the angle; every other
                            // orientation value, including mirrored ones, leaves 0.
                            switch (flag) {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    degree = 90;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    degree = 180;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    degree = 270;
                                    break;
                            }
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (degree != 0) {
                            bitmap = BitmapUtil.rotateBitmap(bitmap, degree);
                        }
                        // A random name avoids collisions between files of one batch; the file is
                        // recorded in mFiles for deletion and compressed as JPEG at quality 60.
                        File temp = new File(Settings.TEMP_PATH, UUID.randomUUID() + ".jpg");
                        try {
                            FileOutputStream fos = new FileOutputStream(temp);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                        }
                        catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        mFiles.add(temp);
                        // Replacing in place keeps the list size and order, so the loop index
                        // stays valid and pictures upload in the order picked.
                        list.remove(i);
                        list.add(i, temp);
                    }
                }
                // The whole list is emitted once, and the upload loop then runs on the main
                // thread.
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<File>>() {

            @Override
            public void call(final List<File> list) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
                final OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(logging).build();
                // One request at a time, in enqueue order, so responses arrive in order and
                // pictures are inserted in the order they were selected.
                okHttpClient.dispatcher().setMaxRequests(1);
                Retrofit retrofit = new Retrofit.Builder().client(okHttpClient).addConverterFactory(GsonConverterFactory.create()).baseUrl("https://api.example:8080/zhebao/api/").build();
                final Upload upload = retrofit.create(Upload.class);
                // Cleared per batch so a tail cut in an earlier batch is not written back again.
                mSubstring = null;
                for (final File file : list) {
                    UploadParam param = new UploadParam();
                    param.setType("0");
                    Map<String, Object> postMap = CommonUtils.getPostMap(param);
                    Map<String, RequestBody> map = new HashMap<>();
                    // Every parameter except "file" is sent as its own multipart text part; the
                    // value cast assumes string values.
                    for (Map.Entry<String, Object> entry : postMap.entrySet()) {
                        if (!entry.getKey().equals("file")) {
                            map.put(entry.getKey(), RequestBody.create(MediaType.parse("multipart/form-data"), (String) entry.getValue()));
                        }
                    }
                    RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    // The image goes in the part named "file", under its own file name.
                    MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
                    Call<UploadResult> call = upload.upload(body, map);
                    mTasks.add(call);
                    // Each iteration replaces the cancel listener; cancelling now stops all
                    // tracked calls and puts back any cut text tail.
                    mLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            for (Call temp : mTasks) {
                                temp.cancel();
                            }
                            if (mSubstring != null) {
                                mList.get(mList.size() - 1).setContent(mSubstring);
                                mContentAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    call.enqueue(new retrofit2.Callback<UploadResult>() {

                        @Override
                        public void onResponse(Call<UploadResult> call, Response<UploadResult> response) {
                            ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<UploadResult>() {

                                @Override
                                public void onSuccess(UploadResult result) {
                                    // The picture entry takes its size from the uploaded file,
                                    // which is the compressed copy for large images, and its id
                                    // and URL from the server.
                                    AddItem item = new AddItem();
                                    item.setType(1);
                                    item.setFile(file);
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                                    item.setHeight(options.outHeight);
                                    item.setWidth(options.outWidth);
                                    item.setId(result.getFileid());
                                    item.setUrl(result.getFileurl());
                                    mWidth = item.getWidth();
                                    mHeight = item.getHeight();
                                    // With text in the focused block, the text after the cursor is
                                    // cut off and kept, e.g. "Hello world" with the cursor at 5
                                    // becomes "Hello" with " world" saved; then a picture and an
                                    // empty text block go after it.
                                    if (mList.get(mFocus).getContent().length() != 0) {
                                        mSubstring = mList.get(mFocus).getContent().substring(mET.getSelectionStart());
                                        StringBuffer sb = new StringBuffer(mList.get(mFocus).getContent());
                                        sb.delete(mET.getSelectionStart(), sb.length());
                                        mList.get(mFocus).setContent(sb.toString());
                                        mList.add(mFocus + 1, item);
                                        AddItem text = new AddItem();
                                        text.setType(0);
                                        text.setContent("");
                                        mList.add(mFocus + 2, text);
                                        // Focus moves to the new empty block, so the next picture
                                        // in the batch takes the else branch and lands after it,
                                        // e.g. ["Hello", pic1, "", pic2, ""].
                                        mFocus = mFocus + 2;
                                    }
                                    else {
                                        mList.add(mFocus + 1, item);
                                        AddItem text = new AddItem();
                                        text.setType(0);
                                        text.setContent("");
                                        mList.add(mFocus + 2, text);
                                        mFocus = mFocus + 2;
                                    }
                                    mContentAdapter.notifyDataSetChanged();
                                    mCommit.setEnabled(true);
                                    // The last file is found by its position in the batch list;
                                    // only then is the dialog closed and the saved tail written
                                    // into the final mList entry.
                                    if (list.indexOf(file) == list.size() - 1) {
                                        mLoading.dismiss();
                                        if (mSubstring != null) {
                                            mList.get(mList.size() - 1).setContent(mSubstring);
                                            mContentAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }

                                @Override
                                public void onNetError() {
                                    onError(0, null);
                                }

                                @Override
                                public void onError(int code, String message) {
                                    // the last picture's answer ends the upload, refused or not
                                    if (list.indexOf(file) == list.size() - 1) {
                                        mLoading.dismiss();
                                        if (mSubstring != null) {
                                            mList.get(mList.size() - 1).setContent(mSubstring);
                                            mContentAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(Call<UploadResult> call, Throwable t) {
                            // One transport failure cancels every tracked call, so the rest of the
                            // batch is dropped, and any cut tail is restored before the dialog
                            // closes.
                            for (Call temp : mTasks) {
                                temp.cancel();
                            }
                            if (mSubstring != null) {
                                mList.get(mList.size() - 1).setContent(mSubstring);
                                mContentAdapter.notifyDataSetChanged();
                            }
                            mLoading.dismiss();
                            try {
                                Log.e("net", t.getMessage());
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        mSubscription.add(subscription);
    }

    private void doSendPost() {
        // A category is required only when the forum has categories.
        if (mTypes.size() != 0) {
            if (mSelectType == -1) {
                Toast.makeText(this, "请选择主题", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // A title of only whitespace counts as missing.
        if (mTitle.trim().length() == 0) {
            Toast.makeText(this, R.string.please_set_title, Toast.LENGTH_SHORT).show();
            return;
        }
        mContent = "";
        mPicIds = "";
        // The body counts as empty unless it has a picture or a text block with non-whitespace
        // text.
        boolean empty = true;
        for (AddItem temp : mList) {
            if (temp.getType() == 0) {
                if (temp.getContent().trim().length() != 0) {
                    empty = false;
                }
                mContent += temp.getContent();
            }
            else {
                // E.g. ["Hi", picture 720x1280 with URL u and id 5, ""] gives content
                // "Hi[img=720,1280]u[/img]" and ids "5,", trimmed below to "5".
                mContent = mContent + "[img=" + temp.getWidth() + "," + temp.getHeight() + "]" + temp.getUrl() + "[/img]";
                mPicIds += temp.getId() + ",";
                empty = false;
            }
        }
        if (empty) {
            Toast.makeText(this, R.string.please_set_content, Toast.LENGTH_SHORT).show();
            return;
        }
        mLoading.show();
        SendPost sendPost = CommonUtils.buildRetrofit("https://api.example:8080/zhebao/api/").create(SendPost.class);
        final SendPostParam param = new SendPostParam();
        param.setContent(mContent);
        // User id and access token come from the application's stored user info.
        param.setUserid(MyApplication.mUserInfo.getUserid() + "");
        param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
        // Line breaks are removed from the title before sending.
        mTitle = mTitle.replaceAll("\n", "");
        param.setTitle(mTitle);
        if (mPicIds.length() > 0) {
            mPicIds = mPicIds.substring(0, mPicIds.length() - 1);
        }
        param.setPicids(mPicIds);
        param.setRegion(Constants.REGION);
        // Sends the chosen category's typeid, or an empty string when the forum has none.
        if (mTypes.size() != 0) {
            param.setTypeid(mTypes.get(mSelectType).getTypeid() + "");
        }
        else {
            param.setTypeid("");
        }
        param.setFid(getIntent().getStringExtra("fid"));
        Call<BaseResult> call = sendPost.sendPost(CommonUtils.getPostMap(param));
        mTasks.add(call);
        call.enqueue(new retrofit2.Callback<BaseResult>() {

            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                // The dialog closes on any HTTP response, before the result is examined.
                mLoading.dismiss();
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<BaseResult>() {

                    @Override
                    public void onSuccess(BaseResult result) {
                        Toast.makeText(AddBBSActivity.this, R.string.commit_success, Toast.LENGTH_SHORT).show();
                        // RESULT_OK tells the caller that a post was created.
                        AddBBSActivity.this.setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onNetError() {

                    }

                    @Override
                    public void onError(int code, String message) {
                        // Error code 11 opens the login screen and closes this one; other errors
                        // leave the screen unchanged.
                        if (code == 11) {
                            Intent intent = new Intent(mBaseActivity, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                mLoading.dismiss();
                try {
                    Log.e("net", t.getMessage());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics key "NewsId" holds this screen's class and package name, the same string
        // getTAG returns.
        String name = getLocalClassName() + "," + getPackageName();
        HashMap<String, String> id = new HashMap<>();
        id.put("NewsId", name);
        // The tag of the activity beneath this one is recorded as where the page was opened from.
        String pak = ((BaseActivity) myApplication.getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(pak, null, id, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page timing started in onResume.
        TAController.pageStopRecord();
    }

    /**
     * Form-encoded POST whose fields come from CommonUtils.getPostMap.
     */
    private interface GetThreadType {

        @FormUrlEncoded
        @POST("interest/GetThreadType")
        Call<GetThreadTypeResult> getThreadType(@FieldMap Map<String, Object> params);
    }

    /**
     * Multipart POST: the file part plus one text part per parameter.
     */
    private interface Upload {

        @Multipart
        @POST("file/upload")
        Call<UploadResult> upload(@Part MultipartBody.Part file, @PartMap Map<String, RequestBody> params);
    }

    private interface SendPost {

        @FormUrlEncoded
        @POST("interest/SendPost")
        Call<BaseResult> sendPost(@FieldMap Map<String, Object> params);
    }

    /**
     * Comma-separated picture ids, rebuilt on each submit with the trailing comma removed.
     */
    private String mPicIds;

    /**
     * Shows the category names in the dialog and reports the tapped index to the listener.
     */
    private static class TypeAdapter extends RecyclerView.Adapter {

        private interface OnItemClickListener {

            void onItemClick(View view, int position);
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView mTitle;

            public ItemViewHolder(View itemView) {
                super(itemView);
            }
        }

        private List<TypeInfo> mList;

        private LayoutInflater mInflater;

        private final WeakReference<AddBBSActivity> mReference;

        /**
         * Keeps the given list by reference, so the adapter shows mTypes as it is when the dialog
         * opens.
         */
        private TypeAdapter(AddBBSActivity activity, List<TypeInfo> list) {
            mReference = new WeakReference<>(activity);
            if (mReference.get() != null) {
                mInflater = mReference.get().mBaseActivity.getLayoutInflater();
                mList = list;
            }
        }

        private OnItemClickListener mListener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AddBBSActivity activity = mReference.get();
            ItemViewHolder viewHolder = null;
            if (activity != null) {
                View view = mInflater.inflate(R.layout.interest_type_item, parent, false);
                viewHolder = new ItemViewHolder(view);
                viewHolder.mTitle = (TextView) view.findViewById(R.id.title_tv);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            AddBBSActivity activity = mReference.get();
            if (activity != null) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.mTitle.setText(mList.get(position).getName());
                // The position captured at bind is passed to the listener; it matches mTypes
                // because the list does not change while the dialog is open.
                itemViewHolder.mTitle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onItemClick(v, position);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        private void setOnItemClickListener(OnItemClickListener listener) {
            mListener = listener;
        }
    }
}
