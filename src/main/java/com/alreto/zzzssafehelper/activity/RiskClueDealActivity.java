/*
 * Shows one risk clue, passed in the intent as a Risk under "Hidden", and lets the user act on it
 * in one of two modes chosen from the risk's status and rectifier id. In photo mode the user adds
 * remarks and picked images and sends status "3"; in assign mode the user picks a unit, a person
 * from that unit and a deadline, and sends status "4". On creation the screen loads every unit
 * with its users, and all server replies come back to one MessageHandler that switches on msg.what
 * (4 for units, 9 for the status change, 5 for the safer-user step). After a successful change it
 * refreshes other screens through their static instance fields, then closes itself and the detail
 * screen. Picked photos live in the shared SelectedImages.images list, which this screen empties
 * when destroyed.
 */
package com.alreto.zzzssafehelper.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.alreto.zzzssafehelper.domain.User;
import com.alreto.zzzssafehelper.net.HttpMultipartThread;
import com.alreto.zzzssafehelper.net.HttpRequestTask;
import com.alreto.zzzssafehelper.fragment.WorkFragment;
import com.alreto.zzzssafehelper.util.AppUtils;
import com.alreto.zzzssafehelper.util.CommonParams;
import com.alreto.zzzssafehelper.util.MessageHandler;
import com.alreto.zzzssafehelper.photo_picker.GalleryActivity;
import com.alreto.zzzssafehelper.photo_picker.PhotoPickerActivity;
import com.alreto.zzzssafehelper.photo_picker.util.ImageItem;
import com.alreto.zzzssafehelper.photo_picker.util.SelectedImages;
import com.alreto.zzzssafehelper.widget.DatePickerDialog;
import com.alreto.zzzssafehelper.widget.MyGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiskClueDealActivity extends BaseActivity  {

    /**
     * User id of the person chosen in the designate dialog; null until a pick is made and reset to
     * null whenever the unit text changes, so the submit check forces a fresh pick after switching
     * units.
     */
    private String selectedUserId;

    /**
     * Index of the chosen unit into both unitNames and usersByUnit; it stays 0 until the unit
     * dialog sets it.
     */
    private int selectedUnitIndex;

    TextView titleTextView;

    ImageView titleBackImageView;

    EditText qrxxEditText;

    EditText rectifyPeopleEditText;

    EditText organizationEditText;

    EditText timeEditText;

    TextView qrxxWarningTextView;

    Button submitButton;

    Button designateButton;

    Button organizationButton;

    Button timeButton;

    TextView unitNameTextView;

    /**
     * Starts as the stored app user, then follows the person field or the designate dialog; its
     * name is sent as rectifyPeople when assigning.
     */
    User currentUser;

    // 图片部分
    MyGridView imageGridView;

    /**
     * The risk being handled; its status, rectifyuserid and qrrid decide the mode, the button
     * label and which follow-up request a reply triggers.
     */
    Risk risk;

    /**
     * Created only in photo mode, so it is null in assign mode.
     */
    PhotoGridAdapter imageAdapter;

    /**
     * Maps each trimmed user name to its User across all loaded units; when two users share a
     * name, the later put replaces the earlier one, so typed names resolve to that last user.
     */
    TreeMap<String, User> userMapByName = new TreeMap<>();

    /**
     * Runs parallel to unitNames: entry i holds the users of unit i, in server order. The
     * unit-list reply appends to both lists together and clears neither, which keeps the index
     * pairing.
     */
    ArrayList<ArrayList<User>> usersByUnit = new ArrayList<>();

    ArrayList<String> unitNames = new ArrayList<>();

    /**
     * Set in onCreate so that other screens can reach this one; cleared in onDestroy.
     */
    public static RiskClueDealActivity instance = null;

    private TextView riskDescTextView;

    /**
     * Empties the shared image list so the next screen that uses it starts with no photos. The
     * instance field is cleared only if it still points here, so a newer instance that has already
     * registered itself is left in place.
     */
    @Override
    protected void onDestroy() {
        SelectedImages.images.clear(); // 清空Array
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Only the photo picker is started with request code 1, and only in photo mode, where
     * imageAdapter exists; a result code of 1 redraws the grid from the shared image list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            switch (requestCode) {
            case 1:
                imageAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    }

    /**
     * The order matters: the risk must be read before initViews reads its fields, the handler must
     * exist before any request replies to it, and initViews creates the progress dialog that
     * loadUnitSaferList shows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_clue_deal);

        this.risk = (Risk) getIntent().getSerializableExtra("Hidden");

        initHandler();

        instance = this;

        this.currentUser = UserStore.getUser(context);

        initViews();

        loadUnitSaferList();
    }

    /**
     * Every reply first dismisses the shared progress dialog. Then it parses the JSON, whose
     * "result" of "ok" means success and whose "msg" is shown in a toast. A JSONException abandons
     * the rest of that reply after printing the trace.
     */
    private void initHandler() {
        handler = new MessageHandler(context) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                progressDialog.dismiss();
                String jsonString = null;
                switch (msg.what) {
                // Rebuilds the name map from a flat user list; the map is cleared before filling,
                // so names from an earlier load do not remain.
                case 0: // 人员列表
                    jsonString = (String) msg.obj;
                    try {
                        JSONObject jb = new JSONObject(jsonString);
                        String result = jb.getString("result");
                        String mes = jb.getString("msg");
                        if ("ok".equals(result)) {
                            JSONArray usersArray = jb.getJSONArray("datalist");
                            userMapByName.clear();

                            for (int i = 0; i < usersArray.length(); i++) {
                                JSONObject obj = usersArray.getJSONObject(i);
                                User user = new User();
                                user.name = obj.getString("othername").trim();
                                user.userid = obj.getString("userid");
                                userMapByName.put(user.name, user);
                            }
                        } else {
                            Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Fills unitNames and usersByUnit with one entry per unit, and refills the name
                // map from scratch with every user of every unit.
                case 4: // 加载各单位的人员
                    jsonString = (String) msg.obj;
                    try {
                        JSONObject jb = new JSONObject(jsonString);
                        String result = jb.getString("result");
                        String mes = jb.getString("msg");
                        if ("ok".equals(result)) {
                            JSONArray datalist = jb.getJSONArray("datalist");
                            userMapByName.clear();
                            for (int i = 0; i < datalist.length(); i++) {
                                JSONObject obj = datalist.getJSONObject(i);
                                JSONArray usersArray = obj.getJSONArray("users");
                                String unitName = obj.getString("unitname").trim();
                                obj.getInt("id");
                                unitNames.add(unitName);
                                ArrayList<User> userList = new ArrayList<User>();
                                for (int j = 0; j < usersArray.length(); j++) {
                                    JSONObject userJson = usersArray.getJSONObject(j);
                                    User user = new User();
                                    user.name = userJson.getString("othername").trim();
                                    user.userid = userJson.getString("userid");
                                    userMapByName.put(user.name, user);
                                    userList.add(user);
                                }
                                usersByUnit.add(userList);
                            }
                        } else {
                            Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Reply to sendSaferUserHandle. On success it refreshes the risk list, closes this
                // screen and the detail screen, and refreshes the work fragment if it is attached;
                // the server message is shown whether or not the call succeeded.
                case 5: // 安全员处理结果
                    jsonString = (String) msg.obj;
                    try {
                        JSONObject jb = new JSONObject(jsonString);
                        String result = jb.getString("result");
                        String mes = jb.getString("msg");
                        if ("ok".equals(result)) {
                            if (RiskListActivity.instance != null) {
                                RiskListActivity.instance.onRefresh();
                            }
                            RiskClueDealActivity.this.finish();
                            if (RiskClueDedailActivity.instance != null) {
                                RiskClueDedailActivity.instance.finish();
                            }
                            if (WorkFragment.instance != null && WorkFragment.instance.isAdded()) {
                                WorkFragment.instance.refresh();
                            }
                        }

                        Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // On success this either chains to sendSaferUserHandle, whose reply then arrives
                // as case 5, or closes the screens at once. Since && binds tighter than ||, the
                // chain runs for status "4" when either the user has role 3 and the risk has no
                // rectifier, or qrrid equals rectifyuserid. For example, status "4", role 3 and an
                // empty rectifyuserid chain; status "3" never does.
                case 7:
                    jsonString = (String) msg.obj;
                    try {
                        JSONObject jb = new JSONObject(jsonString);
                        String result = jb.getString("result");
                        String mes = jb.getString("msg");
                        if ("ok".equals(result)) {

                            if ("4".equals(risk.status)
                                    && (UserStore.getUser(context).roleid == 3 && TextUtils.isEmpty(risk.rectifyuserid)
                                            || risk.qrrid.equals(risk.rectifyuserid))) {
                                sendSaferUserHandle();
                            } else {
                                if (RiskCluesListActivity.instance != null) {
                                    RiskCluesListActivity.instance.onRefresh();
                                }
                                RiskClueDealActivity.this.finish();
                                if (RiskClueDedailActivity.instance != null) {
                                    RiskClueDedailActivity.instance.finish();
                                }
                                if (WorkFragment.instance != null && WorkFragment.instance.isAdded()) {
                                    WorkFragment.instance.refresh();
                                }

                                Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Reply to submitStatus for both assign and photo submissions. This case catches
                // any Exception, not only JSONException.
                case 9: // 提交状态
                    jsonString = (String) msg.obj;
                    try {
                        JSONObject jb = new JSONObject(jsonString);
                        String result = jb.getString("result");
                        String mes = jb.getString("msg");
                        if ("ok".equals(result)) {
                            Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
                            if (RiskListActivity.instance != null) {
                                RiskListActivity.instance.onRefresh();
                            }
                            RiskClueDealActivity.this.finish();
                            if (RiskClueDedailActivity.instance != null) {
                                RiskClueDedailActivity.instance.finish();
                            }
                            if (WorkFragment.instance != null && WorkFragment.instance.isAdded()) {
                                WorkFragment.instance.refresh();
                            }

                        } else {
                            Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
                }
            }
        };
    }

    // 提交整改状态 (type 1: 指派整改  2: 提交整改结果)
    private void submitStatus(String status, int type) {
        progressDialog.setMessage(getString(R.string.loadingAddMessage));
        ArrayList<NameValuePair> ps = new ArrayList<NameValuePair>();
        ps.add(new BasicNameValuePair("id", String.valueOf(this.risk.lid)));
        ps.add(new BasicNameValuePair("status", status));
        // Adds the parameters that CommonParams supplies to every request before the type-specific
        // ones are appended.
        CommonParams.append(this, ps);
        if (type == 1) {
            ps.add(new BasicNameValuePair("findtimeend", timeEditText.getText().toString()));
            progressDialog.show();
            // Adds the risk, school, user, remark and chosen rectifier; the submit check has
            // already made sure a unit, a person and a deadline are set.
            addRectifyParams(ps);
            HttpRequestTask task = new HttpRequestTask(context, handler, 9,
                    "http://server.example/api/android/yhcl/change", ps);
            task.start();
        } else if (type == 2) {
            progressDialog.show();
            ps.add(new BasicNameValuePair("userid", UserStore.getUser(context).userid));
            ps.add(new BasicNameValuePair("riskid", risk.id + ""));
            ps.add(new BasicNameValuePair("schoolid", UserStore.getUser(context).schoolid));
            ps.add(new BasicNameValuePair("rectifyRemark", qrxxEditText.getText().toString().trim()));

            // Each picked image is sent under its own key with its file path, numbered from zero:
            // two images give files0 and files1.
            ArrayList<NameValuePair> addImageKeyValues = new ArrayList<>();
            for (int i = 0; i < SelectedImages.images.size(); i++) {
                addImageKeyValues.add(new BasicNameValuePair("files" + i, SelectedImages.images.get(i).imagePath));
            }

            HttpMultipartThread thread = new HttpMultipartThread(context, handler, 9,
                    "http://server.example/api/android/yhcl/change", ps, addImageKeyValues);

            thread.start();
        }
    }

    // 添加整改信息
    private void addRectifyParams(ArrayList<NameValuePair> ps) {
        ps.add(new BasicNameValuePair("riskid", risk.id + ""));
        ps.add(new BasicNameValuePair("schoolid", UserStore.getUser(context).schoolid));
        ps.add(new BasicNameValuePair("userid", UserStore.getUser(context).userid));
        ps.add(new BasicNameValuePair("qrxx", qrxxEditText.getText().toString().trim()));
        ps.add(new BasicNameValuePair("rectifyPeople", currentUser.name));
        ps.add(new BasicNameValuePair("rectifyUserId", selectedUserId));
    }

    /**
     * Sent only from case 7, after a successful change when the confirm-mode test there holds; its
     * reply is handled as case 5.
     */
    private void sendSaferUserHandle() {
        progressDialog.setMessage(getString(R.string.loadingAddMessage));
        progressDialog.show();
        ArrayList<NameValuePair> ps = new ArrayList<NameValuePair>();
        ps.add(new BasicNameValuePair("riskid", risk.id + ""));
        ps.add(new BasicNameValuePair("schoolid", UserStore.getUser(context).schoolid));
        ps.add(new BasicNameValuePair("userid", UserStore.getUser(context).userid));
        HttpRequestTask task = new HttpRequestTask(context, handler, 5,
                "http://server.example/api/android/yhcl/saferUserHandle", ps);
        task.start();
    }

    // 加载各单位的人员
    private void loadUnitSaferList() {
        progressDialog.setMessage(getString(R.string.loadingMessage));
        progressDialog.show();
        ArrayList<NameValuePair> ps = new ArrayList<NameValuePair>();
        ps.add(new BasicNameValuePair("schoolid", UserStore.getUser(context).schoolid));
        HttpRequestTask task = new HttpRequestTask(context, handler, 4,
                "http://server.example/api/android/safer/getAllUnitSaferList", ps);
        task.start();
    }

    private void initViews() {
        // One progress dialog is shared by every request on this screen and is dismissed by the
        // handler when any reply arrives.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false); // 设置点击屏幕的时候不会消失

        this.titleTextView = (TextView) findViewById(R.id.titleNameTV);
        this.titleBackImageView = (ImageView) findViewById(R.id.titleBackIV);

        this.titleTextView.setText(getIntent().getStringExtra("titleName"));
        this.titleBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.unitNameTextView = (TextView) findViewById(R.id.unitName);
        riskDescTextView = (TextView) findViewById(R.id.risk_desc);
        riskDescTextView.setText(this.risk.risktitle);
        this.unitNameTextView.setText(this.risk.unitname);

        this.submitButton = (Button) findViewById(R.id.submitBtn);
        // The label changes under the same test as case 7. This is not the same test that chooses
        // photo mode below (empty rectifier or rectifier equal to the current user), so photo mode
        // can keep the layout's default label.
        if ("4".equals(this.risk.status)
                && (UserStore.getUser(context).roleid == 3 && TextUtils.isEmpty(this.risk.rectifyuserid)
                        || this.risk.qrrid.equals(this.risk.rectifyuserid))) {
            this.submitButton.setText("确 认");
        }
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = "";
                // Confirm mode (the photo mode below) needs no unit, person or deadline; otherwise
                // all three are checked in this order, each stopping with its own toast.
                if ("4".equals(risk.status) && (TextUtils.isEmpty(risk.rectifyuserid)
                        || risk.rectifyuserid.equals(UserStore.getUser(context).userid))) {
                    message = "确认该巡查已整改完成了吗？";
                } else {
                    if (organizationEditText.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), "请选择机构！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (selectedUserId == null) {
                        Toast.makeText(getApplicationContext(), "请选择指派人员！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (timeEditText.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), "请选择截止时间！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    message = "确认指派该巡查吗？";
                }
                // Nothing is sent until the user confirms; the cancel button just closes the
                // dialog.
                new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The photo mode's test: status "4" and either no rectifier or
                                // the current user as rectifier. A match sends status "3" with
                                // photos; anything else assigns with status "4".
                                if ("4".equals(risk.status) && (TextUtils.isEmpty(risk.rectifyuserid)
                                        || risk.rectifyuserid.equals(UserStore.getUser(context).userid))) {
                                    submitStatus("3", 2);
                                } else {
                                    submitStatus("4", 1);
                                }
                            }
                        }).setNegativeButton("取消", null).show();
            }
        });

        // 以下为整改信息相关控件
        this.qrxxWarningTextView = (TextView) findViewById(R.id.qrxxWarning);
        this.qrxxEditText = (EditText) findViewById(R.id.qrxxET);
        this.rectifyPeopleEditText = (EditText) findViewById(R.id.rectifyPeopleET);
        this.organizationEditText = (EditText) findViewById(R.id.organizationET);
        this.timeEditText = (EditText) findViewById(R.id.timeET);

        this.designateButton = (Button) findViewById(R.id.designateBtn);
        this.organizationButton = (Button) findViewById(R.id.organizationBtn);
        this.timeButton = (Button) findViewById(R.id.timeBtn);

        // 图片选择相关
        this.imageGridView = (MyGridView) findViewById(R.id.hidImgGridView);
        // Photo mode hides the unit, person and deadline rows and shows the image grid; assign
        // mode does the reverse and wires the pickers. Only the chosen mode's listeners are set.
        if ("4".equals(this.risk.status)
                && (TextUtils.isEmpty(this.risk.rectifyuserid) || risk.rectifyuserid.equals(UserStore.getUser(context).userid))) {

            findViewById(R.id.rectifyLayout).setVisibility(View.GONE);
            findViewById(R.id.organizationLayout).setVisibility(View.GONE);
            findViewById(R.id.timeLayout).setVisibility(View.GONE);
            imageGridView.setVisibility(View.VISIBLE);

            // 整改照片
            int imageItemWidth = (IntPrefsStore.getInt(context, "MOBILE_SIZE_W", 720)
                    - AppUtils.dip2px(context, 10.0F) - AppUtils.dip2px(context, 2.0F) * 5) / 4;
            // The adapter shows the shared SelectedImages.images list, so changes made to that
            // list appear after notifyDataSetChanged.
            imageAdapter = new PhotoGridAdapter(context, SelectedImages.images, true, true, imageItemWidth);
            imageAdapter.setListener(new PhotoGridAdapter.PhotoGridListener() {
                @Override
                public void onAddClick() {
                    Intent intent = new Intent(context, PhotoPickerActivity.class);
                    startActivityForResult(intent, 1);
                }

                @Override
                public void onItemClick(ImageItem imageItem, int position) {
                    // Passes the tapped index so the gallery opens on that picture; with no
                    // images, nothing opens.
                    if (SelectedImages.images.size() > 0) {
                        Intent intent = new Intent(context, GalleryActivity.class);
                        intent.putExtra("ID", position);// 传递图片的位置
                        startActivity(intent);
                    }
                }

                @Override
                public void onDeleteClick(ImageItem imageItem, int position) {
                    // Removing from the shared list takes the photo out of the next multipart
                    // upload as well as out of the grid.
                    SelectedImages.images.remove(imageItem);
                    imageAdapter.notifyDataSetChanged();
                }
            });
            imageGridView.setAdapter(imageAdapter);
        } else {
            findViewById(R.id.rectifyLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.organizationLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.timeLayout).setVisibility(View.VISIBLE);
            imageGridView.setVisibility(View.GONE);

            qrxxEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Shows how many of 20 characters remain: 5 typed characters show "15". The
                    // counter is not a limit and goes negative past 20.
                    qrxxWarningTextView.setText("" + (20 - s.length()));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            rectifyPeopleEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A typed name resolves first to a loaded user, then to the app's own user,
                    // and otherwise to a new User with only a name. selectedUserId is left
                    // unchanged either way, so it still holds the last dialog pick.
                    if (userMapByName.containsKey(s.toString().trim())) {
                        currentUser = userMapByName.get(s.toString().trim());
                    } else {
                        if (AppUtils.isCurrentUserName(s.toString().trim())) {
                            currentUser = UserStore.getUser(context);
                        } else {
                            currentUser = new User();
                            currentUser.name = s.toString().trim();
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            organizationEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Setting the person text to empty runs that field's watcher synchronously,
                    // which replaces currentUser with a blank User; the next line then sets it to
                    // null. Any unit change therefore clears the person, the current user and the
                    // chosen id.
                    rectifyPeopleEditText.setText("");
                    currentUser = null;
                    selectedUserId = null;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            designateButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 先判断机构，未加载机构时不读取人员列表
                    if (organizationEditText.getText().toString().equals("")
                            || getUserNames().length == 0) {
                        toast = Toast.makeText(context, "没有其他人员,请选择机构！", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        new AlertDialog.Builder(context).setTitle("指派人员")
                                .setItems(getUserNames(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which indexes both the name array and the unit's user
                                        // list because getUserNames builds the array from that
                                        // same list in the same order.
                                        String userName = getUserNames()[which];
                                        ArrayList<User> selectedUserList = usersByUnit.get(selectedUnitIndex);
                                        currentUser = selectedUserList.get(which);
                                        selectedUserId = currentUser.userid;
                                        rectifyPeopleEditText.setText(userName);
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                }
            });

            organizationButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (unitNames.size() == 0) {
                        toast = Toast.makeText(context, "没有其他机构！", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        new AlertDialog.Builder(context).setTitle("指派机构")
                                .setItems(getUnitNames(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The index is stored before the text is set; setting the
                                        // text then runs the unit watcher, which clears any person
                                        // picked for the previous unit.
                                        selectedUnitIndex = which;
                                        organizationEditText.setText(unitNames.get(which));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                }
            });

            timeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Calendar c = Calendar.getInstance();
                    new DatePickerDialog(RiskClueDealActivity.this, new DatePickerDialog.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based, so 1 is appended to it. Month and day are
                            // padded to two digits: monthOfYear 1 and dayOfMonth 5 give "-02-05"
                            // after the year. The month check uses < 9 because the raw value 8
                            // already becomes month 9.
                            String month = monthOfYear + 1 + "";
                            String day = dayOfMonth + "";
                            if (monthOfYear < 9) {
                                month = "0" + month;
                            }
                            if (dayOfMonth < 10) {
                                day = "0" + dayOfMonth;
                            }
                            timeEditText.setText("" + year + "-" + month + "-" + day);
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), "0", "",
                            AppUtils.formatNow("yyyy-MM-dd").toString().trim()).show();
                }
            });
        }
    }

    /**
     * Returns the names of the chosen unit's users in list order. selectedUnitIndex must be a
     * valid index into usersByUnit: with no units loaded, get(0) throws IndexOutOfBoundsException.
     */
    private String[] getUserNames() {
        ArrayList<User> selectedUserList = usersByUnit.get(selectedUnitIndex);
        String[] userNames = new String[selectedUserList.size()];

        for (int i = 0; i < selectedUserList.size(); i++) {
            userNames[i] = selectedUserList.get(i).name;
        }

        return userNames;
    }

    /**
     * Copies the unit names into an array in list order, so the index the unit dialog returns is
     * also an index into unitNames and usersByUnit.
     */
    private String[] getUnitNames() {
        String[] units = new String[unitNames.size()];

        for (int i = 0; i < unitNames.size(); i++) {
            units[i] = unitNames.get(i).toString();
        }

        return units;
    }
}
