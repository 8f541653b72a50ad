/*
 * Closes out a reported risk. The screen shows the risk passed in the "Hidden" extra and collects
 * a completion description, a date fixed to today and photos, then uploads them together as one
 * multipart request. Photos live in the static SelectedImages.images list: the grid adapter
 * displays it, the picker result refreshes the grid and onDestroy empties it. onCreate builds the
 * reply handler before initViews wires the submit button, and the upload thread reports back to
 * that handler with message code 0. On an "ok" reply the handler refreshes or closes other open
 * screens through their static instances and finishes this one.
 */
package com.alreto.zzzssafehelper.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.adapter.PhotoGridAdapter;
import com.alreto.zzzssafehelper.base.BaseActivity;
import com.alreto.zzzssafehelper.data.IntPrefsStore;
import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.domain.Risk;
import com.alreto.zzzssafehelper.net.HttpMultipartThread;
import com.alreto.zzzssafehelper.fragment.WorkFragment;
import com.alreto.zzzssafehelper.util.AppUtils;
import com.alreto.zzzssafehelper.util.MessageHandler;
import com.alreto.zzzssafehelper.photo_picker.GalleryActivity;
import com.alreto.zzzssafehelper.photo_picker.PhotoPickerActivity;
import com.alreto.zzzssafehelper.photo_picker.util.ImageItem;
import com.alreto.zzzssafehelper.photo_picker.util.SelectedImages;
import com.alreto.zzzssafehelper.widget.MyGridView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RiskRemoveActivity extends BaseActivity {
    /**
     * Set in onCreate, so other screens can reach the open instance; cleared in onDestroy.
     */
    public static RiskRemoveActivity instance = null;

    TextView titleNameTV, leadPersonTV, checkPersonTV;
    ImageView titleBackView;
    Risk risk;
    TextView riskFinishDetailTV, unitNameTV, riskTitleTV;
    EditText finishDetailET, finishDayET;
    MyGridView imageGridView;
    PhotoGridAdapter imageAdapter;
    private TextView managePersonET;
    private Button submitBtn;

    /**
     * Reached only through the confirm dialog on the submit button. initViews fills the date field
     * with today's date and disables it, so in practice only an empty description triggers the
     * required-fields toast. The progress dialog shown here is dismissed by the handler from
     * onCreate when the thread posts its reply.
     */
    private void submitRisk() {
        String riskFinishDetail = finishDetailET.getText().toString().trim();
        String riskFinishDay = finishDayET.getText().toString().trim();
        if (AppUtils.isEmpty(riskFinishDetail) || AppUtils.isEmpty(riskFinishDay)) {
            toast = Toast.makeText(context, "请完善必填项！", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        progressDialog.setMessage(getString(R.string.loadingAddMessage));
        progressDialog.show();
        ArrayList<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("id", risk.id));
        params.add(new BasicNameValuePair("riskFinishDetail", riskFinishDetail));
        params.add(new BasicNameValuePair("riskFinishDay", riskFinishDay));
        params.add(new BasicNameValuePair("riskState", "9"));
        params.add(new BasicNameValuePair("schoolid", UserStore.getUser(context).schoolid));
        params.add(new BasicNameValuePair("userid", UserStore.getUser(context).userid));

        // Each picked image becomes a file part named by its position, so two photos are sent as
        // "addImage0" and "addImage1". An empty photo list sends the form with no files.
        ArrayList<NameValuePair> fileList = new ArrayList<>();
        for (int i = 0; i < SelectedImages.images.size(); i++) {
            fileList.add(new BasicNameValuePair("addImage" + i, SelectedImages.images.get(i).imagePath));
        }

        // Code 0 is the msg.what the handler in onCreate matches. The handler field is read at
        // click time, after onCreate has assigned it.
        HttpMultipartThread thread = new HttpMultipartThread(context, handler, 0,
                "http://server.example/app/android/risk/processRisk", params, fileList);
        thread.start();
    }

    private void initViews() {
        // Not cancelable, so the user cannot dismiss the spinner while the upload runs; only the
        // reply handler closes it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        titleNameTV = (TextView) findViewById(R.id.titleNameTV);
        titleBackView = (ImageView) findViewById(R.id.titleBackIV);

        titleNameTV.setText(getIntent().getStringExtra("titleName"));
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        checkPersonTV = (TextView) findViewById(R.id.checkPersonET);
        managePersonET = (TextView) findViewById(R.id.managePersonEt);
        leadPersonTV = (TextView) findViewById(R.id.leadPersonET);
        if (risk != null) {
            checkPersonTV.setText(risk.riskcheckperson);
            leadPersonTV.setText(risk.riskleadperson);
            managePersonET.setText(risk.riskmanageperson);
        }

        /************* 完成情况 ************/

        submitBtn = (Button) findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setTitle("提示")
                        .setMessage("确定对该隐患进行销号吗？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitRisk();
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });

        riskFinishDetailTV = (TextView) findViewById(R.id.risk_finish_detail_t);
        unitNameTV = (TextView) findViewById(R.id.unitname);
        riskTitleTV = (TextView) findViewById(R.id.risktitle);
        unitNameTV.setText(risk.unitname);
        riskTitleTV.setText(risk.risktitle);

        finishDetailET = (EditText) findViewById(R.id.riskFinishDetailET);
        finishDayET = (EditText) findViewById(R.id.riskFinishDayET);
        // Pre-filled and then disabled, so the submitted date is always the day initViews ran.
        finishDayET.setText(AppUtils.formatNow("yyyy-MM-dd"));
        finishDayET.setEnabled(false);

        /************ 上传图片 ************/
        imageGridView = (MyGridView) findViewById(R.id.imgGridView);
        // 720 is the fallback when no width was stored under "MOBILE_SIZE_W".
        int displayWidth = IntPrefsStore.getInt(context, "MOBILE_SIZE_W", 720);
        int screenPadding = AppUtils.dip2px(context, 20f);
        int imageSpacing = AppUtils.dip2px(context, 2f);
        int imageColumns = 4;

        // Splits the width left after side padding and five gaps across four columns. For example,
        // if dip2px gives 40 and 4, the cell width is (720 - 40 - 4 * 5) / 4 = 165 pixels.
        int displayImageWidth = (displayWidth - screenPadding - imageSpacing * (imageColumns + 1)) / imageColumns;
        // The adapter is handed the shared static list itself, so removals below and additions
        // made elsewhere appear after notifyDataSetChanged.
        imageAdapter = new PhotoGridAdapter(context, SelectedImages.images, true, true, displayImageWidth);
        imageAdapter.setListener(new PhotoGridAdapter.PhotoGridListener() {
            @Override
            public void onAddClick() {
                Intent it = new Intent(context, PhotoPickerActivity.class);
                // Request code 1 is the one onActivityResult checks before refreshing the grid.
                startActivityForResult(it, 1);
            }

            @Override
            public void onItemClick(ImageItem item, int position) {
                if (SelectedImages.images.size() > 0) {
                    //打开预览
                    Intent intent = new Intent(context,
                            GalleryActivity.class);
                    // The preview screen receives the tapped index under "ID".
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }

            @Override
            public void onDeleteClick(ImageItem item, int position) {
                // Removes the photo from the shared list directly, which also drops it from the
                // next upload.
                SelectedImages.images.remove(item);
                imageAdapter.notifyDataSetChanged();
            }
        });
        imageGridView.setAdapter(imageAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grid is refreshed only when result code 1 arrives together with request code 1; any
        // other result leaves it as it was.
        switch (resultCode) {
            case 1:
                switch (requestCode) {
                    case 1:
                        imageAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_remove);
        risk = (Risk) getIntent().getSerializableExtra("Hidden");
        instance = this;
        // Created before initViews, so the handler field is set before any submit click can start
        // the upload thread.
        handler = new MessageHandler(context) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The spinner is dismissed first, for both a parsed reply and a parse failure.
                RiskRemoveActivity.this.progressDialog.dismiss();
                switch (msg.what) {
                    case 0:
                        String resultJson = (String) msg.obj;
                        try {
                            JSONObject json = new JSONObject(resultJson);
                            // Both "result" and "msg" are required. If either is missing,
                            // getString throws, the screen stays open and a failure toast appears.
                            String resutl = json.getString("result");
                            String reason = json.getString("msg");
                            // On "ok" this refreshes the work fragment only if it is attached,
                            // closes the risk detail screen, refreshes the risk list and finishes
                            // this screen. The server's "msg" is toasted afterwards whether or not
                            // the result was ok.
                            if ("ok".equals(resutl)) {//提交成功，刷新相关页面并返回
                                if (WorkFragment.instance != null && WorkFragment.instance.isAdded()) {
                                    WorkFragment.instance.refresh();
                                }
                                if (RiskClueDedailActivity.instance != null) {
                                    RiskClueDedailActivity.instance.finish();
                                }
                                if (RiskListActivity.instance != null) {
                                    RiskListActivity.instance.onRefresh();
                                }
                                RiskRemoveActivity.this.finish();
                            }
                            Toast.makeText(RiskRemoveActivity.this.context, reason, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(RiskRemoveActivity.this.context, "提交失败,请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        };
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Empties the shared photo list, so the next screen that uses it starts with no photos.
        SelectedImages.images.clear();
        // Clears the static only if it still points to this instance, so a newer instance opened
        // in the meantime keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
