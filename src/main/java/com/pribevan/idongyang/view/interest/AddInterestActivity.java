/*
 * Lets the current user write a post with text, an optional topic type and up to 12 pictures, then
 * sends it to a form-encoded API. Adding pictures goes through a runtime permission check, the
 * gallery picker, an RxJava step on the io scheduler that downscales and re-encodes large files,
 * and then one multipart upload per file. Each successful upload appends to mList, mIds and
 * sizeList at the same index, and PicAdapter shows mList as a grid ending in an add tile. Topic
 * types are fetched once at start into mTypes, and the header row's dialog picks from them. Every
 * Retrofit call is kept in mTasks so it can be cancelled, and temporary JPEGs in mFiles are
 * deleted when the activity is destroyed.
 */
package com.pribevan.idongyang.view.interest;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.bumptech.glide.request.target.BitmapImageViewTarget;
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
import retrofit2.Callback;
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
 * initViews creates the lists that the adapters, listeners and network callbacks below all read,
 * so it must have run before any of them.
 */
public class AddInterestActivity extends BaseActivity {

    private GridLayoutManager mPicManager;
    private PicAdapter mPicAdapter;
    /**
     * Pictures currently in the grid, in upload order; PicAdapter holds this same list object, so
     * changing it here and notifying the adapter is enough to redraw.
     */
    private List<File> mList;

    private ImageView mBack;
    private TextView mCommit;
    private RecyclerView mPicRV;

    private EditText mContents;
    /**
     * Every upload and submit call started here, kept so a cancelled loading dialog, a failed
     * upload or onDestroy can cancel them all; entries are never removed.
     */
    private List<Call> mTasks;
    /**
     * Server file ids of uploaded pictures, index-aligned with mList; a non-empty list lets the
     * commit button proceed even with blank text.
     */
    private List<String> mIds;
    private String mPicIds;
    /**
     * Width, height and URL of each uploaded picture, index-aligned with mList and mIds;
     * doSubmitPost turns this list into the post's image markup.
     */
    private List<Size> sizeList;

    /**
     * Downscaled JPEG copies written to Settings.TEMP_PATH during doUpload; deleted in onDestroy.
     */
    private List<File> mFiles;

    /**
     * Side length in pixels of one square picture tile, computed in initViews and copied by
     * PicAdapter.
     */
    private int mWidth;

    /**
     * Loading dialog shown during uploads and submit; doUpload replaces its cancel listener so
     * cancelling stops pending work.
     */
    private Dialog mLoading;

    private String mTitle;
    private String mContent;




    /**
     * Holds the RxJava compression subscriptions; cleared when the loading dialog is cancelled and
     * unsubscribed in onDestroy.
     */
    private CompositeSubscription mSubscription;
    /**
     * Index of the picture last opened for preview; onActivityResult removes that index when the
     * preview returns RESULT_OK.
     */
    private int mSelect=-1;

    private RecyclerView mContentRV;
    private LinearLayoutManager mContentManager;
    private ContentAdapter mContentAdapter;
    /**
     * Topic types loaded by doGetThreadType; TypeAdapter is given this same list object.
     */
    private List<TypeInfo> mTypes;
    /**
     * True once the types request has succeeded; until then tapping the type row does nothing.
     */
    private boolean mTypeInit;
    /**
     * Index into mTypes of the chosen topic, or -1 for none; doSubmitPost refuses to send while
     * types exist and this is still -1.
     */
    private int mSelectType=-1;

    @Override
    protected void findViews(Bundle savedInstanceState) {
        super.findViews(savedInstanceState);
        setContentView(R.layout.add_interest_layout);
        mBack=(ImageView)findViewById(R.id.back_iv);
        mCommit=(TextView)findViewById(R.id.commit_tv);
        mContents=(EditText)findViewById(R.id.content_et);
        mPicRV=(RecyclerView)findViewById(R.id.pic_rv);
        mContentRV=(RecyclerView)findViewById(R.id.content_rv);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mList=new ArrayList<>();
        mTasks=new ArrayList<>();
        mFiles=new ArrayList<>();
        mTypes=new ArrayList<>();
        sizeList=new ArrayList<>();
        mSubscription=new CompositeSubscription();
        mLoading= AnmiationDialog.createLoadingDialog(mBaseActivity);
        mLoading.setCanceledOnTouchOutside(false);

        // Four tiles share the screen width minus 46dp of padding; for example a 1080px screen at
        // density 3 loses 138px, giving (1080-138)/4 = 235px per tile.
        mWidth=(Settings.DISPLAY_WIDTH- DensityUtils.dp2px(mBaseActivity,46))/4;
        // Starts the grid one row tall, a tile plus 15dp above and below, which fits the lone add
        // tile shown before any picture exists.
        mPicRV.getLayoutParams().height=mWidth+DensityUtils.dp2px(mBaseActivity,15)*2;
        mPicManager=new GridLayoutManager(mBaseActivity,4);
        mPicRV.setLayoutManager(mPicManager);
        // PicAdapter reads mList and mWidth in its constructor, so both must already be set at
        // this point.
        mPicAdapter=new PicAdapter(this);
        mPicRV.setAdapter(mPicAdapter);
        mIds=new ArrayList<>();

        mContentManager=new LinearLayoutManager(mBaseActivity);
        mContentRV.setLayoutManager(mContentManager);
        mContentAdapter=new ContentAdapter(this);
        mContentRV.setAdapter(mContentAdapter);

    }

    @Override
    protected void requestOnCreate() {
        super.requestOnCreate();
        // Topic types are requested as soon as the screen is created so the type picker has data
        // when tapped.
        doGetThreadType();

    }

    @Override
    protected void addListeners() {
        super.addListeners();
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddInterestActivity.this.finish();
            }
        });
        mCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // This check only blocks when there is neither non-blank text nor any uploaded
                    // picture; doSubmitPost then applies its stricter rules.
                    if(mContents.getText().toString().trim().length()==0&&mIds.size()==0){
                        Toast.makeText(mBaseActivity,"请输入内容",Toast.LENGTH_SHORT).show();
                    }else{
                        doSubmitPost();
                    }
            }
        });
        mContents.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables commit once any text is typed; nothing in this watcher disables it again
                // when the text is cleared.
                if(s.toString().length()!=0){
                    mCommit.setEnabled(true);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request still running, deletes the temporary compressed JPEGs and
        // unsubscribes from the compression stream so no callback touches this activity after it
        // is gone.
        for(Call temp:mTasks){
            temp.cancel();
        }
        for(File temp:mFiles){
            if(temp.exists()){
                temp.delete();
            }
        }
        mSubscription.unsubscribe();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1008 is the request code PicAdapter uses for the big-picture preview; RESULT_OK from it
        // removes the picture at mSelect from all three index-aligned lists, so mSelect 1 drops
        // the second picture, its id and its size entry together.
        if(requestCode==1008&&resultCode==RESULT_OK){
            mList.remove(mSelect);
            mIds.remove(mSelect);
            sizeList.remove(mSelect);
            mPicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1002 matches the request made in getPermission. A denied permission whose rationale
        // should be shown raises an explanation dialog and stops the loop; the picker opens only
        // when the loop reaches the last result and that result is granted.
        if (requestCode == 1002) {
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
                } else {
                    if(i==grantResults.length-1){
                        doAddPic();
                    }
                }
            }
        }
    }

    /**
     * Builds the array of missing permissions: one slot holds whichever of camera or storage is
     * missing, and it is replaced by a two-element array when both are missing. With both already
     * granted, no request is made and the picker opens directly.
     */
    private void getPermission(){
        int hasCameraPermission = ContextCompat.checkSelfPermission(mBaseActivity,
                android.Manifest.permission.CAMERA);
        int hasWriteSDPermission = ContextCompat.checkSelfPermission(mBaseActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] permissions=new String[1];
        if(hasCameraPermission!=PackageManager.PERMISSION_GRANTED){
            permissions[0]=Manifest.permission.CAMERA;
        }
        if(hasWriteSDPermission!=PackageManager.PERMISSION_GRANTED){
            // Tests whether the first slot was filled with the camera permission above; if it was
            // not, the single slot takes the storage permission instead.
            if(permissions[0]!=Manifest.permission.CAMERA){
                permissions[0]=Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }else {
                permissions=new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }
        }
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED||hasWriteSDPermission!=PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mBaseActivity, permissions, 1002);
        }
        if(hasWriteSDPermission == PackageManager.PERMISSION_GRANTED&&hasCameraPermission == PackageManager.PERMISSION_GRANTED){
            doAddPic();
        }

    }

    private void doAddPic(){
        // Caps the grid at 12 pictures: the picker may return at most 12 minus the current count,
        // so with 9 pictures shown only 3 more can be chosen, and at 12 a toast is shown instead.
        if (mList.size() < 12) {
            FunctionConfig functionConfig = new FunctionConfig.Builder()
                    .setMutiSelectMaxSize(12 - mList.size())
                    .setEnableEdit(false)
                    .setEnableCrop(false)
                    .setEnableRotate(false)
                    .setEnableCamera(true)
                    .setEnablePreview(true)
                    .build();
            // 1006 tags this picker session; each selected photo path becomes a File and the whole
            // batch goes to doUpload. A failed or cancelled pick is ignored.
            GalleryFinal.openGalleryMuti(1006, functionConfig, new GalleryFinal.OnHanlderResultCallback() {
                @Override
                public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                    List<File> list = new ArrayList<File>();
                    for (PhotoInfo temp : resultList) {
                        list.add(new File(temp.getPhotoPath()));
                    }
                    doUpload(list);
                }

                @Override
                public void onHanlderFailure(int requestCode, String errorMsg) {

                }
            });
        } else {
            Toast.makeText(this, R.string.max_pic, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works in two stages: a compression step on the io scheduler that rewrites large files in
     * place in list, then, on the main thread, one multipart upload per file. The loading dialog
     * stays up until the last file in list reports success or error, or until any upload fails.
     */
    private void doUpload(final List<File> list){
        mLoading.show();
        // Cancelling the dialog during compression clears the subscription, so the upload stage
        // never starts for this batch.
        mLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mSubscription.clear();
            }
        });
        Subscription subscribe = Observable.create(new Observable.OnSubscribe< List<File>>() {
            @Override
            public void call(Subscriber<? super  List<File>> subscriber) {
                for(int i=0;i<list.size();i++){
                        // Only files over 200 KB (204800 bytes) are decoded and re-encoded;
                        // smaller ones are uploaded exactly as picked.
                        if (list.get(i).length() > 200 * 1024) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // The bounds-only decode reads the image size without allocating
                            // pixels, so the sample size can be chosen before the real decode
                            // below.
                            int sampleSize=1;
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(list.get(i).getAbsolutePath(), options);
                            int outHeight = options.outHeight;//获得out类型的width和height
                            int outWidth = options.outWidth;
                            //获得缩放的比例
                            if (outHeight > 1280 || outWidth > 720) {
                                // The smaller of the two ratios is used so neither side shrinks
                                // too far: a 3000x4000 photo gives heightRatio round(4000/1280) =
                                // 3 and widthRatio round(3000/720) = 4, so sampleSize is 3. Images
                                // within 720 by 1280 keep sampleSize 1.
                                int heightRatio = Math.round((float) outHeight / 1280);
                                int widthRatio = Math.round((float) outWidth / 720);

                                if (heightRatio < widthRatio) {
                                    sampleSize = heightRatio;
                                } else {
                                    sampleSize = widthRatio;
                                }
                            }
                            options.inSampleSize = sampleSize;
                            options.inJustDecodeBounds = false;
                            // The real decode, now with inJustDecodeBounds off and the chosen
                            // sample size applied.
                            Bitmap bitmap = BitmapFactory.decodeFile(list.get(i).getPath(), options);

                            // The EXIF orientation is read so the pixels can be turned upright
                            // before re-encoding, because the new JPEG carries no orientation tag;
                            // if EXIF cannot be read, degree stays 0 and the bitmap is left as
                            // decoded.
                            int degree = 0;
                            try {
                                // 从指定路径下读取图片，并获取其EXIF信息
                                ExifInterface exifInterface = new ExifInterface(list.get(i).getAbsolutePath());
                                // 获取图片的旋转信息
                                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                                switch (orientation) {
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
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (degree != 0) {
                                bitmap = BitmapUtil.rotateBitmap(bitmap, degree);
                            }

                            // Writes the bitmap as JPEG at quality 60 under a random name in
                            // Settings.TEMP_PATH and records it in mFiles so onDestroy deletes it.
                            File file = new File(Settings.TEMP_PATH, UUID.randomUUID() + ".jpg");
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            mFiles.add(file);
                            // Replacing at the same index keeps list in the picked order while
                            // pointing it at the smaller file.
                            list.remove(i);
                            list.add(i,file);
                        }
                    }
                // The whole batch is emitted once, after every file has been processed.
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<File>>() {
                    @Override
                    public void call(final  List<File> list) {
                        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                        //设置Debug Log模式
                        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);

                        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                                .addInterceptor(logging)
                                .build();

                        // A client is built per batch; limiting the dispatcher to one request
                        // makes the uploads run one after another in the order they are enqueued.
                        okHttpClient.dispatcher().setMaxRequests(1);
                        Retrofit retrofit = new Retrofit.Builder()
                                .client(okHttpClient)
                                .addConverterFactory(GsonConverterFactory.create())
                                .baseUrl("https://app.host.example:8080/app/api/")
                                .build();
                        Upload upload = retrofit.create(Upload.class);
                        for(final File file:list){
                        UploadParam param = new UploadParam();
                        param.setType("0");
                        Map<String, Object> postMap = CommonUtils.getPostMap(param);
                        // UploadParam becomes form fields, and each is wrapped as a text part; any
                        // "file" key is skipped because the picture travels in its own part named
                        // "file".
                        Map<String, RequestBody> map = new HashMap<>();
                        for (Map.Entry<String, Object> temp : postMap.entrySet()) {
                            if (!temp.getKey().equals("file")) {
                                map.put(temp.getKey(), RequestBody.create(MediaType.parse("multipart/form-data"), (String) temp.getValue()));
                            }
                        }
                        // 创建 RequestBody，用于封装 请求RequestBody
                        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

                        // MultipartBody.Part，这里的partName是用file
                        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

                        // Each call is recorded in mTasks. The dialog's cancel listener is reset
                        // on every pass of the loop, but each version cancels the full mTasks
                        // list.
                        Call<UploadResult> call = upload.upload(body, map);
                        mTasks.add(call);
                        mLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                for (Call temp : mTasks) {
                                    temp.cancel();
                                }
                            }
                        });
                        call.enqueue(new Callback<UploadResult>() {
                            @Override
                            public void onResponse(Call<UploadResult> call, Response<UploadResult> response) {
                                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener< UploadResult>() {
                                    @Override
                                    public void onSuccess(UploadResult result) {
                                        // Appends the file and its server id together so mList and
                                        // mIds stay index-aligned, enables commit and grows the
                                        // grid to fit.
                                        mCommit.setEnabled(true);
                                        mList.add(file);
                                        mIds.add(result.getFileid()+"");
                                        // Row count includes the add tile: with 4 pictures,
                                        // ceil((4+1)/4) = 2 rows, so the height becomes 15dp plus
                                        // two rows of tile-plus-15dp.
                                        int line = (int) Math.ceil((mList.size() + 1) / 4f);
                                        mPicRV.getLayoutParams().height = DensityUtils.dp2px(mBaseActivity, 15) + (DensityUtils.dp2px(mBaseActivity, 15) + mWidth) * line;
                                        mPicAdapter.notifyDataSetChanged();
                                        // indexOf finds this file's position in the batch; only
                                        // the last file dismisses the dialog, which depends on the
                                        // uploads finishing in enqueue order.
                                        if (list.indexOf(file) == list.size()-1) {

                                            mLoading.dismiss();
                                        }

                                        // Reads the dimensions of the file actually uploaded, the
                                        // downscaled copy when one was made, for the [img=w,h]
                                        // markup built at submit time.
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inJustDecodeBounds = true;
                                        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                                        Size size=new Size();
                                        size.mHeights=options.outHeight;
                                        size.mWidths=options.outWidth;
                                        size.url=result.getFileurl();
                                        // Added in the same callback as mList and mIds, keeping
                                        // all three lists the same length so one index removes one
                                        // picture everywhere.
                                        sizeList.add(size);
                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        if (list.indexOf(file) == list.size()-1) {
                                            mLoading.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onNetError() {
                                        // A network error is handled like an error code, so the
                                        // last file in the batch still dismisses the dialog.
                                        onError(0, null);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Call<UploadResult> call, Throwable t) {
                                // Any transport failure cancels the whole batch and closes the
                                // dialog; the toast is skipped when this call was itself
                                // cancelled.
                                for (Call temp : mTasks) {
                                    temp.cancel();
                                }
                                mLoading.dismiss();
                                try {
                                    // The try keeps an exception from logging, such as one caused
                                    // by a null message, from escaping the callback.
                                    Log.e("net", t.getMessage());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!call.isCanceled()) {
                                    Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    }
                    }
                });
        // Registered so a dialog cancel or onDestroy can stop the compression stage.
        mSubscription.add(subscribe);
    }

    private void doSubmitPost(){
        // Checks run in order: a topic must be chosen whenever any topics exist, the text must be
        // non-blank, and at least one picture must have uploaded; only then is the post sent.
        if (mTypes.size()!=0&&mSelectType==-1) {
            Toast.makeText(this,"请选择主题",Toast.LENGTH_SHORT).show();
        } else if (mContents.getText().toString().trim().length()==0) {
            Toast.makeText(this, R.string.please_set_title, Toast.LENGTH_SHORT).show();
        } else {
            mContent="";
            boolean isEmpty=true;
            for(int i=0;i<sizeList.size();i++){
                // Each uploaded picture becomes one tag, so a 720x960 picture at URL u yields
                // [img=720,960]u[/img]; tags are concatenated in upload order.
                mContent = mContent + "[img=" + sizeList.get(i).mWidths + "," + sizeList.get(i).mHeights + "]" + sizeList.get(i).url + "[/img]";
                isEmpty=false;
            }
            if(!isEmpty) {
                mLoading.show();
                SubmitPost sendPost = CommonUtils.buildRetrofit("https://app.host.example:8080/app/api/").create(SubmitPost.class);
                SendPostParam param = new SendPostParam();
                param.setContent(mContent);
                // The user id and access token come from the application-wide user info.
                param.setUserid(MyApplication.mUserInfo.getUserid() + "");
                param.setAccesstoken(MyApplication.mUserInfo.getAccesstoken());
                    // The title is the untrimmed text; picids is sent empty because the pictures
                    // travel inside the content markup instead.
                    mTitle=mContents.getText().toString();
                param.setPicids("");
                param.setTitle(mTitle);
                param.setRegion(Constants.REGION);
                // With no topics loaded, the type id is sent as an empty string.
                if(mTypes.size()!=0) {
                    param.setTypeid(mTypes.get(mSelectType).getTypeid() + "");
                }else{
                    param.setTypeid("");
                }
                // The forum id comes from the launching intent's "fid" extra, the same one used to
                // fetch the topic types.
                param.setFid(getIntent().getStringExtra("fid"));
                Call<BaseResult> call = sendPost.submitPost(CommonUtils.getPostMap(param));

                // Recorded so onDestroy can cancel it if the screen closes before the reply
                // arrives.
                mTasks.add(call);

                call.enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        mLoading.dismiss();
                        ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<BaseResult>() {
                            @Override
                            public void onSuccess(BaseResult result) {
                                Toast.makeText(getApplicationContext(), R.string.commit_success, Toast.LENGTH_SHORT).show();
                                // RESULT_OK tells the calling screen that a post was created.
                                AddInterestActivity.this.setResult(RESULT_OK);
                                AddInterestActivity.this.finish();
                            }

                            @Override
                            public void onError(int code, String message) {
                                // Error code 11 sends the user to LoginActivity and closes this
                                // screen; other error codes show nothing here.
                                if (code == 11) {
                                    Intent intent = new Intent(mBaseActivity, LoginActivity.class);
                                    startActivity(intent);
                                    AddInterestActivity.this.finish();
                                }
                            }

                            @Override
                            public void onNetError() {

                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        mLoading.dismiss();
                        try {
                            Log.e("net", t.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(mBaseActivity, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
            }else {
                Toast.makeText(this, R.string.please_set_content, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads topic types for the forum in the "fid" extra, sent as tid. On success mTypes is
     * refilled and mTypeInit set; on an error reply the list stays empty and the type row stays
     * inert.
     */
    private void doGetThreadType(){
        GetThreadType getThreadType=CommonUtils.buildRetrofit("https://app.host.example:8080/app/api/").create(GetThreadType.class);
        GetThreadTypeParam param=new GetThreadTypeParam();
        param.setTid(getIntent().getStringExtra("fid"));
        param.setRegion(Constants.REGION);
        Call<GetThreadTypeResult> call = getThreadType.getThreadType(CommonUtils.getPostMap(param));
        call.enqueue(new Callback<GetThreadTypeResult>() {
            @Override
            public void onResponse(Call<GetThreadTypeResult> call, Response<GetThreadTypeResult> response) {
                ResultHandler.Handle(mBaseActivity, response.body(), new ResultHandler.OnHandleListener<GetThreadTypeResult>() {
                    @Override
                    public void onSuccess(GetThreadTypeResult result) {
                        // clear then addAll keeps the same list object, so the reference
                        // TypeAdapter later receives is current.
                        mTypes.clear();
                        mTypes.addAll(result.getTypelist());
                        mTypeInit=true;
                    }

                    @Override
                    public void onError(int code, String message) {

                    }

                    @Override
                    public void onNetError() {

                    }
                });
            }

            @Override
            public void onFailure(Call<GetThreadTypeResult> call, Throwable t) {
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
     * Grid of uploaded pictures plus one trailing add tile. It holds the activity weakly and
     * shares the activity's mList object, so the activity changes the list and calls
     * notifyDataSetChanged.
     */
    private static class PicAdapter extends RecyclerView.Adapter {
        private List<File> mList;
        private final WeakReference<AddInterestActivity> mReference;
        private LayoutInflater mInflater;

        private int mWidth;

        private PicAdapter(AddInterestActivity activity) {
            mReference = new WeakReference<>(activity);
            mList = new ArrayList<>();
            if (mReference.get() != null) {
                mInflater = mReference.get().getLayoutInflater();
                // Shares rather than copies the list, so pictures added later appear on the next
                // notify.
                mList = mReference.get().mList;
                mWidth = mReference.get().mWidth;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Returns no holder if the activity is gone; otherwise each tile is forced square at
            // mWidth pixels.
            final AddInterestActivity activity = mReference.get();
            PicViewHolder holder=null;
            if (activity != null) {
                View view = mInflater.inflate(R.layout.add_photo_item, parent, false);
                holder = new PicViewHolder(view);
                holder.mPic=(ImageView)view.findViewById(R.id.iv);
                holder.mPic.getLayoutParams().height=mWidth;
                holder.mPic.getLayoutParams().width=mWidth;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final AddInterestActivity activity = mReference.get();
            if (activity != null) {
                final PicViewHolder picViewHolder=(PicViewHolder)holder;
                // The position just past the last picture is the add tile; on API 23 and up it
                // goes through the runtime permission check first, while older versions open the
                // picker directly.
                if(position==mList.size()){
                    picViewHolder.mPic.setImageResource(R.mipmap.add_photo_icon);
                    picViewHolder.mPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(Build.VERSION.SDK_INT>=23){
                                activity.getPermission();
                            }else {
                                activity.doAddPic();
                            }
                        }
                    });
                }else{
                    // Glide loading is skipped once the activity is finishing; the bitmap is
                    // centre-cropped and shown with 8dp rounded corners.
                    if(!activity.isFinishing()){
                        Glide.with(activity).load(mList.get(position)).asBitmap().centerCrop().into(new BitmapImageViewTarget(picViewHolder.mPic) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                                roundedBitmapDrawable.setCornerRadius(DensityUtils.dp2px(activity, 8));
                                roundedBitmapDrawable.setAntiAlias(true);
                                picViewHolder.mPic.setImageDrawable(roundedBitmapDrawable);
                            }
                        });
                    }

                    // Tapping a picture stores its position in mSelect and opens the preview with
                    // request code 1008, which onActivityResult uses to delete that picture.
                    picViewHolder.mPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(activity,BigPicActivity.class);
                            intent.putExtra("url",mList.get(position).getAbsolutePath());
                            activity.mSelect=position;
                            activity.startActivityForResult(intent,1008);
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra cell for the add tile, so an empty list still shows a single cell.
            return mList.size() + 1;
        }

        private static class PicViewHolder extends RecyclerView.ViewHolder {
            ImageView mPic;

            private PicViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Single header row for choosing the topic type: its own list is never filled within this
     * class, so getItemCount gives 1.
     */
    private static class ContentAdapter extends RecyclerView.Adapter{
        private List<TypeInfo> mList;
        private final WeakReference<AddInterestActivity> mReference;
        private LayoutInflater mInflater;

        private ContentAdapter(AddInterestActivity activity){
            mReference = new WeakReference<>(activity);
            mList = new ArrayList<>();
            if (mReference.get() != null) {
                mInflater = mReference.get().getLayoutInflater();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final AddInterestActivity activity = mReference.get();
            HeadViewHolder holder=null;
            if (activity != null) {
                View view = mInflater.inflate(R.layout.add_head_item, parent, false);
                holder = new HeadViewHolder(view);
                holder.mTypeLL=(LinearLayout)view.findViewById(R.id.type_ll);
                holder.mType=(TextView)view.findViewById(R.id.type_tv);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AddInterestActivity activity = mReference.get();
            if (activity != null && holder instanceof HeadViewHolder) {
                final HeadViewHolder headViewHolder = (HeadViewHolder) holder;
                if(headViewHolder.mTW!=null){
                    headViewHolder.mTW=new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (s.length() > 0) {
                                activity.mCommit.setEnabled(true);
                            } else {
                                activity.mCommit.setEnabled(false);
                            }
                        }
                    };
                }

                // Restores the chosen topic name whenever the row is bound again.
                if(activity.mSelectType!=-1){
                    headViewHolder.mType.setText(activity.mTypes.get(activity.mSelectType).getName());
                }

                headViewHolder.mTypeLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens until the types have loaded; loaded but empty shows a
                        // toast instead of the dialog.
                        if(activity.mTypeInit) {
                            if (activity.mTypes.size() > 0) {
                                // Opens a full-width dialog pinned to the top of the window,
                                // listing the activity's mTypes in a two-column grid.
                                final Dialog dialog = new Dialog(activity, R.style.ServiceDialog);

                                dialog.setContentView(R.layout.interest_type_dialog);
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
                                rv.setLayoutManager(new GridLayoutManager(activity,2));
                                final TypeAdapter adapter = new TypeAdapter(activity, activity.mTypes);
                                // Picking a type writes its name into the row, stores its index in
                                // mSelectType and closes the dialog.
                                adapter.setOnItemClickListener(new TypeAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        headViewHolder.mType.setText(activity.mTypes.get(position).getName());
                                        activity.mSelectType = position;
                                        dialog.dismiss();
                                    }
                                });

                                rv.setAdapter(adapter);
                                dialog.show();
                            } else {
                                Toast.makeText(activity, "没有模块", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mList.size() + 1;
        }

        private static class HeadViewHolder extends RecyclerView.ViewHolder {
            LinearLayout mTypeLL;
            TextView mType;
            TextWatcher mTW;

            private HeadViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Form-encoded endpoint; the path is relative to the base URL passed to
     * CommonUtils.buildRetrofit and the fields come from CommonUtils.getPostMap.
     */
    private interface SubmitPost{
        @POST("interest/SendPost")
        @FormUrlEncoded
        Call<BaseResult> submitPost(@FieldMap Map<String,Object> params);
    }

    /**
     * Form-encoded endpoint returning the topic types for the given forum.
     */
    private interface GetThreadType{
        @POST("interest/GetThreadType")
        @FormUrlEncoded
        Call<GetThreadTypeResult> getThreadType(@FieldMap Map<String,Object> params);
    }


    /**
     * Multipart upload: one file part plus the text parts built from UploadParam.
     */
    private interface Upload {
        @POST("file/upload")
        @Multipart
        Call<UploadResult> upload(@Part MultipartBody.Part file, @PartMap Map<String, RequestBody> maps);
    }

    /**
     * Per-picture record for the post markup: pixel width and height of the uploaded file and the
     * URL the server returned.
     */
    private class Size{
        private int mWidths;
        private int mHeights;
        private String url;
    }

    /**
     * Lists topic names in the dialog; it binds the list it is given, the activity's mTypes, and
     * reports taps by position through OnItemClickListener.
     */
    private static class TypeAdapter extends RecyclerView.Adapter{
        private List<TypeInfo> mList;
        private final WeakReference<AddInterestActivity> mReference;
        private LayoutInflater mInflater;
        private OnItemClickListener mListener;

        private TypeAdapter(AddInterestActivity activity,List<TypeInfo> list){
            mReference = new WeakReference<>(activity);
            // mList is assigned only when the activity is still reachable at construction time.
            if (mReference.get() != null) {
                mInflater = mReference.get().mBaseActivity.getLayoutInflater();
                mList=list;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final AddInterestActivity activity = mReference.get();
            ItemViewHolder holder=null;
            if (activity != null) {
                View view = mInflater.inflate(R.layout.interest_type_item, parent, false);
                holder = new ItemViewHolder(view);
                holder.mTitle=(TextView)view.findViewById(R.id.title_tv);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final AddInterestActivity activity = mReference.get();
            if (activity != null) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.mTitle.setText(mList.get(position).getName());
                itemViewHolder.mTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // The position captured at bind time is passed to the listener, which
                            // uses it as an index into mTypes.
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

        private interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        private void setOnItemClickListener(OnItemClickListener listener) {
            mListener = listener;
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder{
            TextView mTitle;
            public ItemViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Records a page start for tracking: this page's id is "localClassName,packageName",
        // matching getTAG, and the referrer is the TAG of the activity the application reports as
        // below this one.
        String name=getLocalClassName()+","+getPackageName();
        HashMap<String,String> id=new HashMap<>();
        id.put("NewsId",name);
        String pak=((BaseActivity)myApplication.getBelowCurrentActivity()).getTAG();
        TAController.pageStartRecord(pak,null,id,null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the pageStartRecord call in onResume.
        TAController.pageStopRecord();
    }

    @Override
    public String getTAG(){
        String name=   getLocalClassName()+","+getPackageName();
        return name;
    }

}
