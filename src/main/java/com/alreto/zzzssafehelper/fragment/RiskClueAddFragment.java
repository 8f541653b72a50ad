/*
 * Runs a hazard-reporting screen with two flows: a patrol record sent by save() and a detailed
 * hazard report sent by submitIssueRisk(). The step on show is chosen by toggling the visibility
 * of sibling layouts. onActivityCreated builds the views and starts background HTTP requests, and
 * their JSON replies come back through one MessageHandler that routes them by msg.what to parsers,
 * which fill lists, pickers and defaults. The patrol record's title, areas and open limit live in
 * currentRisk, kept as a one-entry draft in ListCache: it is written on typing, on area picks and
 * in onStop, and read back in onResume. Both photo grids edit the shared static
 * SelectedImages.images list, which is cleared after a successful submit.
 */
package com.alreto.zzzssafehelper.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.activity.RiskCommitSuccActivity;
import com.alreto.zzzssafehelper.activity.SelectedCheckAreaActivity;
import com.alreto.zzzssafehelper.adapter.PhotoGridAdapter;
import com.alreto.zzzssafehelper.base.BaseFragment;
import com.alreto.zzzssafehelper.data.IntPrefsStore;
import com.alreto.zzzssafehelper.data.ListCache;
import com.alreto.zzzssafehelper.data.LocationHelper;
import com.alreto.zzzssafehelper.data.PrefsHelper;
import com.alreto.zzzssafehelper.data.TypeRiskStore;
import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.domain.MeshRegion;
import com.alreto.zzzssafehelper.domain.Risk;
import com.alreto.zzzssafehelper.domain.TextBundle;
import com.alreto.zzzssafehelper.domain.TypeRisk;
import com.alreto.zzzssafehelper.domain.Unit;
import com.alreto.zzzssafehelper.domain.User;
import com.alreto.zzzssafehelper.net.HttpMultipartThread;
import com.alreto.zzzssafehelper.net.HttpRequestTask;
import com.alreto.zzzssafehelper.photo_picker.GalleryActivity;
import com.alreto.zzzssafehelper.photo_picker.PhotoPickerActivity;
import com.alreto.zzzssafehelper.photo_picker.util.ImageItem;
import com.alreto.zzzssafehelper.photo_picker.util.SelectedImages;
import com.alreto.zzzssafehelper.util.AppUtils;
import com.alreto.zzzssafehelper.util.CommonParams;
import com.alreto.zzzssafehelper.util.DateOffsetUtils;
import com.alreto.zzzssafehelper.util.LogUtil;
import com.alreto.zzzssafehelper.util.MessageHandler;
import com.alreto.zzzssafehelper.util.SpeechJsonParser;
import com.alreto.zzzssafehelper.util.ToastUtil;
import com.alreto.zzzssafehelper.widget.MyGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the two voice buttons and the today/back-fill switch go through onClick; every other view
 * gets its own anonymous listener in initViews.
 */
public class RiskClueAddFragment extends BaseFragment implements View.OnClickListener {

    TextView fillCheckTitleView,fillCheckDateView,switchTodayView;
    LinearLayout fillCheckLayout;
    //上一次记录的位置信息
    BDLocation currentLocation;
    /**
     * Created in initLocation and stopped in onDestroy, so onDestroy relies on onActivityCreated
     * having run.
     */
    LocationHelper locationHelper;

    TextView riskTitleLabel;
    TextView riskDetailsLabel;
    TextView checkPersonLabel;
    TextView managePersonLabel;
    TextView leadPersonLabel;
    TextView served1Label;

    EditText titleInput;
    EditText detailInput;
    EditText checkPersonInput;
    EditText managePersonInput;
    EditText leadPersonInput;
    EditText served1Input;
    ImageView managerArrowView;
    TextView processDayText;
    RadioGroup gradeGroup;
    RadioGroup processWayGroup;
    TextView primaryTypeView;
    TextView secondaryTypeView;
    private View defaultManagerLayout;
    private View dispatchManagerLayout;
    private TextView dispatchManagerText;
    private RecognizerDialog voiceDialog;
    private SpeechRecognizer speechRecognizer;
    /**
     * Position chosen in the problem-type dialog. It indexes checkTypeNames and checkTypeIds
     * together, so both lists must stay in the same order. It starts at 0, matching the first name
     * that handleCheckAreaResponse shows by default.
     */
    private int selectedCheckTypeIndex;

    TypeRisk primaryType;
    TypeRisk secondaryType;
    /**
     * Static handle set in initData to the most recently created instance; nothing in this class
     * clears it.
     */
    public static RiskClueAddFragment instance = null;

    /**
     * Callback for the host: onClick invokes it when the switch button reads "补录", leaving the
     * choice of date to whoever implements it.
     */
    public interface OnSwitchTodayListener {
        void onSwitchToday();
    }

    OnSwitchTodayListener switchListener;

    private TextView checkUnitView;
    private TextView issueInputView;
    private View checkContentLayout;
    private View issueContentLayout;
    private LinearLayout issueButtonLayout;
    private Button backButton;
    private Button nextButton;
    private MyGridView issueImageGrid;
    private PhotoGridAdapter issueImageAdapter;
    private View issueContentNextLayout;
    private Button issueSubmitButton;
    private Button issuePreButton;
    private LinearLayout issueNextButtonLayout;
    private View topContentLayout;
    private View topContentLineLayout;
    /**
     * Unit the detailed report is filed against. initViews seeds it with the user's own unit, and
     * the unit dialog or the activity result replaces it. Its id is sent as riskAtUnitId and used
     * to load that unit's officers.
     */
    private Unit selectedUnit;
    private TextView voiceIssueLayout;
    private LinearLayout voiceCruiseInputLayout;
    private TextView patrolSafeNameView;

    MessageHandler messageHandler;
    ProgressDialog progressDialog;
    Toast toast;
    TextView titleWarningView;
    EditText riskTitleInput,areaInput,checkTypeInput;
    TextView riskTitleHint;
    MyGridView imageGrid;
    PhotoGridAdapter imageAdapter;
    Button submitButton;
    CheckBox noRiskCheckBox;
    EditText openLimitInput;
    String[] openLimitOptions;

    ListCache<Risk> riskCache;
    List<Risk> riskList;
    /**
     * Draft record for the patrol form. Only risktitle, qyid, qymc and openLimit are read or
     * written here. It is replaced by the draft loaded in restoreDraft, and by a blank Risk after
     * a successful save.
     */
    Risk currentRisk;
    //区域列表
    ArrayList<MeshRegion> checkAreaList = new ArrayList<MeshRegion>();
    /**
     * Areas currently chosen. The list is handed to the area picker so it can show the current
     * selection, and it is rebuilt from the draft's comma-separated id and name strings.
     */
    ArrayList<MeshRegion> selectedAreaList = new ArrayList<MeshRegion>();
    /**
     * Merged view of the selection: id and name hold the comma-joined ids and names of
     * selectedAreaList, so two areas give "id1,id2". save() and submitIssueRisk() split id on
     * commas to count the areas.
     */
    MeshRegion selectedArea = new MeshRegion();

    //公开权限默认设置为 1-仅学校可见，2-公开
    String defaultOpenLimit = "1";
    /**
     * Code sent as isOpen. applyOpenLimit maps the label "仅学校可见" to "1", "公开" to "2" and anything
     * else to defaultOpenLimit.
     */
    String openLimitCode = defaultOpenLimit;
    /**
     * Recomputed on every save() from the checkbox: "1" when the nothing-to-report box is ticked,
     * "0" otherwise.
     */
    String noRiskCode = "0";
    /**
     * Follows gradeRG: "1", "2" or "3".
     */
    String riskGrade = "1";
    /**
     * Label sent verbatim as riskProcessWay. The value "下发" also switches the visible manager
     * field and the safeUser parameters in submitIssueRisk.
     */
    String processWay = "自行处理";

    ArrayList<TypeRisk> primaryTypes = new ArrayList<TypeRisk>();
    ArrayList<TypeRisk> secondaryTypes = new ArrayList<TypeRisk>();
    /**
     * Officers parsed from JSON: hint holds userid, value the display name and label the
     * safelevel. patrolSafeOfficers is filled from reply 4 and appended to without clearing;
     * dispatchSafeOfficers is cleared and refilled by each reply 2.
     */
    ArrayList<TextBundle> patrolSafeOfficers = new ArrayList<TextBundle>();
    ArrayList<TextBundle> dispatchSafeOfficers = new ArrayList<TextBundle>();
    /**
     * Empty until an officer is picked from the patrol list. While either the id or the name is
     * empty, save() falls back to CommonParams.addDefaultSafeUser.
     */
    private String patrolUserId = "";
    private String patrolUserName = "";
    /**
     * Seeded from the stored safe_userid and safe_username preferences in initViews, then
     * overwritten by the first officer of each reply 2 or by the dispatch picker.
     */
    private String dispatchUserId = "";
    private String dispatchUserName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the view lookups wait until onActivityCreated, so every view
        // field is null before then.
        return inflater.inflate(R.layout.fragment_add_risk_clue, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // In the fragment lifecycle onResume comes after onActivityCreated, so the views used by
        // refreshFormFromDraft already exist. The draft is reloaded each time the screen returns,
        // including after the area picker closes.
        restoreDraft();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Persists the draft whenever the fragment leaves the screen, so a title typed before
        // switching apps is kept.
        saveDraft();
    }

    @Override
    public void onDestroy() {
        // Stops the updates started by initLocation during onActivityCreated.
        locationHelper.stop();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match the startActivityForResult calls: 1 is the photo picker of the
        // patrol grid, 2 the picker of the issue grid and 3 the area picker. For the photo pickers
        // the grids only redraw; nothing is read from data.
        if (resultCode == 1 && requestCode == 1) {
            imageAdapter.notifyDataSetChanged();
        }
        if (resultCode==1 && requestCode==2) {
            issueImageAdapter.notifyDataSetChanged();
        }
        // A RESULT_OK reply on code 2 carries a Unit in the "unit" extra. It becomes the report's
        // unit, and that unit's officers are reloaded through reply 2.
        if (resultCode== Activity.RESULT_OK && requestCode==2){
            selectedUnit = (Unit) data.getSerializableExtra("unit");
            checkUnitView.setText(selectedUnit.name);
            loadUnitLeaderUsers();
        }

        if (resultCode==1 && requestCode==3) {
            // Picking two areas with ids "4" and "9" and names "East" and "West" makes
            // selectedArea "4,9" / "East,West" and copies both strings into the draft.
            selectedAreaList = data.getParcelableArrayListExtra("selected_data");
            selectedArea.id = joinMeshIds(selectedAreaList);
            selectedArea.name = joinMeshNames(selectedAreaList);
            areaInput.setText(selectedArea.name);
            currentRisk.qyid = selectedArea.id;
            currentRisk.qymc = selectedArea.name;
            // save() rejects more than one area unless the nothing-to-report box is ticked, so a
            // multi-area pick ticks and freezes the box; a single area unlocks it again. Ticking
            // fires the checkbox listener, which fixes the title text.
            if(selectedAreaList!=null && selectedAreaList.size()>1){
                noRiskCheckBox.setChecked(true);
                noRiskCheckBox.setEnabled(false);
            }else{
                noRiskCheckBox.setChecked(false);
                noRiskCheckBox.setEnabled(true);
            }

            // Stores the new area at once. onActivityResult runs before onResume, so the following
            // reload reads these values back instead of an older draft.
            saveDraft();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voice_cruise_input:
                startTitleVoice();
                break;
            case R.id.voice_issue_layout:
                startDetailVoice();
                break;
            case R.id.switchTodayBtn:
                // The button label doubles as the mode. "补录" means the screen is in today mode, so
                // the host is asked to start back-filling; any other label means back-fill mode,
                // and the click returns to today.
                if ("补录".equals(switchTodayView.getText().toString().trim())) {
                    if (switchListener != null) {
                        switchListener.onSwitchToday();
                    }
                    break;
                }
                applyFillCheckDate("");
                break;
            default:
                break;
        }
    }

    /**
     * Joins the ids with commas in list order, so ids "4" and "9" give "4,9". A null list and an
     * empty list both give "". The separator is added whenever the buffer already holds text.
     */
    private String joinMeshIds(List<MeshRegion> meshRegions){
        if (meshRegions==null){
            Log.d(getClass().getSimpleName(),">>>>>>>>begin meshRegions =null");
            return  "";
        }else{
            Log.d(getClass().getSimpleName(), ">>>>>>>>begin meshRegions =" + meshRegions.toString());
            StringBuffer meshIds = new StringBuffer();
            for (int i=0;i<meshRegions.size();i++){
                if (!TextUtils.isEmpty(meshIds)){
                    meshIds.append(",");
                }
                meshIds.append(meshRegions.get(i).id);
            }
            Log.d(getClass().getSimpleName(), ">>>>>>>>end meshIds Str=" + meshIds.toString());
            return meshIds.toString();
        }
    }
    /**
     * Same joining as joinMeshIds, applied to names, so both strings line up position by position;
     * refreshFormFromDraft later splits them back in parallel.
     */
    private String joinMeshNames(List<MeshRegion> meshRegions){
        if (meshRegions==null){
            Log.d(getClass().getSimpleName(),">>>>>>>>begin meshRegions =null");
            return  "";
        }else{
            Log.d(getClass().getSimpleName(), ">>>>>>>>begin meshRegions =" + meshRegions.toString());
            StringBuffer meshNames = new StringBuffer();
            for (int i=0;i<meshRegions.size();i++){
                if (!TextUtils.isEmpty(meshNames)){
                    meshNames.append(",");
                }
                meshNames.append(meshRegions.get(i).name);
            }
            Log.d(getClass().getSimpleName(), ">>>>>>>>end meshNames Str=" + meshNames.toString());
            return meshNames.toString();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler must exist before any request starts, because every HttpRequestTask below
        // receives it.
        initMessageHandler();

        // initData runs before initViews because the view listeners and the title watcher write
        // into currentRisk and riskCache.
        initData();
        initViews(getView());
        // Fires reply 4 without a progress dialog, which is why the handler leaves the dialog
        // alone for replies 2 and 4.
        loadLeaderUsers();

        // Must follow initViews: setting primaryTypeView's text triggers its watcher, which loads
        // the sub-types of the type chosen here.
        loadPrimaryTypes();
        showPatrolUserName();
        // Starts in today mode, with the nothing-to-report box unchecked and enabled.
        applyFillCheckDate("");
        loadCheckAreas();
        initLocation();
        initSpeech();
    }

    /**
     * Creates one recognizer and one dialog that both voice buttons share; configureSpeech sets
     * the recognizer's parameters again before each dictation.
     */
    private void initSpeech(){
        // 初始化识别无UI识别对象 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        speechRecognizer = SpeechRecognizer.createRecognizer(getContext(), initListener);
        // 初始化识别UI对象
        voiceDialog = new RecognizerDialog(getContext(), initListener);

    }

    /**
     * Only the latest non-null location is kept. A null location leaves the previous value in
     * place, and save() omits coordinates while none has arrived.
     */
    private void initLocation(){
        locationHelper = new LocationHelper(getActivity());
        locationHelper.start(new LocationHelper.LocationCallback() {
            @Override
            public void onLocationReceived(BDLocation location) {
                if (location != null) {
                    LogUtil.debug("RiskClueAddFragment", "经度：" +
                            location.getLongitude() + "\n纬度：" +
                            location.getLatitude() + "\n海拔：" +
                            location.getAltitude() + "\n地址：" +
                            location.getAddress().address);
                    currentLocation = location;
                } else {
                    LogUtil.debug("RiskClueAddFragment","定位失败！amapLocation != null");
                }
            }
        });
    }

    /**
     * Sets the static instance and creates the draft cache and an empty current record;
     * restoreDraft later replaces that record if a draft exists.
     */
    private void initData(){
        instance = this;

        riskCache = new ListCache<>(getActivity());
        riskList = new ArrayList<Risk>();
        currentRisk = new Risk();
    }

    private void initViews(View view){

        // Shared by the blocking requests. It cannot be dismissed by back or by outside touches,
        // so only the message handler's dismiss closes it.
        progressDialog =  new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);// cancel取消不显示
        progressDialog.setCanceledOnTouchOutside(false);// 点击取消不消失
        // fill check layout
        fillCheckTitleView = (TextView) view.findViewById(R.id.fillCheckTitle);
        fillCheckDateView = (TextView) view.findViewById(R.id.fillCheckDate);
        fillCheckLayout = (LinearLayout)view.findViewById(R.id.fillCheckLayout);
        switchTodayView = (TextView) view.findViewById(R.id.switchTodayBtn);
        switchTodayView.setOnClickListener(this);

        voiceCruiseInputLayout = (LinearLayout) view.findViewById(R.id.voice_cruise_input);
        voiceCruiseInputLayout.setOnClickListener(this);
        voiceIssueLayout = (TextView) view.findViewById(R.id.voice_issue_layout);
        voiceIssueLayout.setOnClickListener(this);

        // manager part
        defaultManagerLayout = view.findViewById(R.id.defalult_managerlay);
        dispatchManagerLayout = view.findViewById(R.id.xiafa_managerlay);
        dispatchManagerText = (TextView) view.findViewById(R.id.xiafa_managePersonEt);
        // The report unit starts as the user's own school id and unit name.
        selectedUnit = new Unit();
        selectedUnit.id = UserStore.getUser(getActivity()).schoolid;
        selectedUnit.name =UserStore.getUser(getActivity()).unitName;
        dispatchUserId = PrefsHelper.getString(getContext(),"safe_userid","");
        dispatchUserName = PrefsHelper.getString(getContext(),"safe_username","");
        dispatchManagerText.setText(dispatchUserName);

        // The two checks run in this order, so a user with lower units (isHasSon 1) sees the
        // dispatch option even when unitGrade is "0".
        if ("0".equals(UserStore.getUser(getActivity()).unitGrade)) { //unitGrade 为 0 时去掉 "下发" 选项
            view.findViewById(R.id.processWayRB3).setVisibility(View.GONE);
        }
        if(UserStore.getUser(getActivity()).isHasSon == 1) // 有下级机构，显示 “下发”
            view.findViewById(R.id.processWayRB3).setVisibility(View.VISIBLE);

        checkUnitView = (TextView) view.findViewById(R.id.whocheck_desc);
        User user = UserStore.getUser(getActivity());
        checkUnitView.setText(user.unitName);
        checkUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With isHasSon 0 there are no other units to choose. Otherwise loadUnits fetches
                // them, and handleUnitsResponse shows the picker.
                if (UserStore.getUser(getActivity()).isHasSon == 0) {
                    toast = Toast.makeText(getActivity(), "没有其他可选机构！", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    loadUnits();
                }
            }
        });

        topContentLayout = view.findViewById(R.id.top_content_lay);
        topContentLineLayout = view.findViewById(R.id.top_content_line_lay);
        checkContentLayout = view.findViewById(R.id.check_content_lay);
        issueContentLayout = view.findViewById(R.id.issue_content_lay);
        issueContentNextLayout = view.findViewById(R.id.issue_content_next_lay);
        issueInputView = (TextView) view.findViewById(R.id.issue_input);
        // The entry point to the detailed report is hidden for roleid 1 and 5 and for users whose
        // hasBind is false.
        if(1==user.roleid || 5==user.roleid || !user.hasBind){
            issueInputView.setVisibility(View.GONE);
        }
        // Step one of the detailed report: hides the patrol form and its submit button, and shows
        // the issue fields with back and next buttons.
        issueInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkContentLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                issueContentLayout.setVisibility(View.VISIBLE);
                issueButtonLayout.setVisibility(View.VISIBLE);
                issueContentNextLayout.setVisibility(View.GONE);
                issueNextButtonLayout.setVisibility(View.GONE);
                topContentLineLayout.setVisibility(View.GONE);
            }
        });

        patrolSafeNameView = (TextView) view.findViewById(R.id.xuncha_safename);
        patrolSafeNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A list of one entry or fewer is treated as having nothing to choose. Picking an
                // entry sets the patrol officer id and name that save() later sends.
                if(patrolSafeOfficers.size()<=1){
                    toast = Toast.makeText(getContext(), "对不起，没有其他安全员可选择！", Toast.LENGTH_SHORT);
                    toast.show();
                }else{
                    new AlertDialog.Builder(getContext()).setTitle("安全员选择").setItems(safeOfficerNames(patrolSafeOfficers), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            patrolUserId = patrolSafeOfficers.get(which).hint;
                            patrolUserName = patrolSafeOfficers.get(which).value;
                            patrolSafeNameView.setText(patrolUserName);
                        }
                    }).setNegativeButton("取消", null).show();
                }
            }
        });

        submitButton = (Button) view.findViewById(R.id.addrisk_submitBtn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        //对未隐患相关的按钮处理
        issueButtonLayout = (LinearLayout) view.findViewById(R.id.issue_btn_lay);
        backButton = (Button) view.findViewById(R.id.back_btn);
        nextButton = (Button) view.findViewById(R.id.next_Btn);
        // Returns from step one to the patrol form, restoring the submit button and the top
        // divider.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkContentLayout.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                issueContentLayout.setVisibility(View.GONE);
                issueButtonLayout.setVisibility(View.GONE);
                issueNextButtonLayout.setVisibility(View.GONE);
                issueContentNextLayout.setVisibility(View.GONE);
                topContentLineLayout.setVisibility(View.VISIBLE);
            }
        });
        // Step two: hides the top section and shows the remaining issue fields with the previous
        // and submit buttons.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topContentLayout.setVisibility(View.GONE);
                topContentLineLayout.setVisibility(View.GONE);

                checkContentLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                issueContentLayout.setVisibility(View.GONE);
                issueButtonLayout.setVisibility(View.GONE);
                issueNextButtonLayout.setVisibility(View.VISIBLE);
                issueContentNextLayout.setVisibility(View.VISIBLE);
            }
        });

        // Looked up after the listeners above are attached; this works because those listeners
        // only read the field when clicked.
        issueNextButtonLayout = (LinearLayout) view.findViewById(R.id.issue_next_btn_lay);
        issuePreButton = (Button) view.findViewById(R.id.issue_pre_btn);
        issueSubmitButton = (Button) view.findViewById(R.id.issue_comitBtn);
        // Goes back from step two to step one. topContentLineLayout is set visible and then hidden
        // again, so it ends hidden, as in step one.
        issuePreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topContentLayout.setVisibility(View.VISIBLE);
                topContentLineLayout.setVisibility(View.VISIBLE);
                issueContentLayout.setVisibility(View.VISIBLE);
                issueButtonLayout.setVisibility(View.VISIBLE);
                issueNextButtonLayout.setVisibility(View.GONE);
                issueContentNextLayout.setVisibility(View.GONE);
                topContentLineLayout.setVisibility(View.GONE);
            }
        });
        issueSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitIssueRisk();
            }
        });
        // All issue layouts start hidden, so the patrol form is the first screen shown.
        issueButtonLayout.setVisibility(View.GONE);
        issueContentLayout.setVisibility(View.GONE);
        issueContentNextLayout.setVisibility(View.GONE);
        issueNextButtonLayout.setVisibility(View.GONE);

        openLimitInput = (EditText) view.findViewById(R.id.openLimits);
        // roleid 3 may choose between school-only and public; every other role gets only the
        // school-only option.
        if(UserStore.getUser(getActivity()).roleid == 3){
            openLimitOptions = new String[]{"仅学校可见", "公开"};
        }else if(UserStore.getUser(getActivity()).roleid == 5){
            openLimitOptions = new String[]{"仅学校可见"};
        }
        else{
            openLimitOptions = new String[]{"仅学校可见"};
        }
        openLimitInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chosen index goes to applyOpenLimit, which sets both the code and the
                // draft's label.
                new AlertDialog.Builder(getActivity()).setTitle("公开权限").setItems(openLimitOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applyOpenLimit(which);
                    }
                })
                        .setNegativeButton("取消", null).show();


            }
        });

        noRiskCheckBox = (CheckBox) view.findViewById(R.id.noRiskBox);
        noRiskCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox is already checked when setText fires the title watcher, so the
                // fixed text is not written into the draft title. Unchecking restores the draft
                // title through refreshFormFromDraft.
                if(isChecked){
                    riskTitleInput.setText("今日无情况");
                    riskTitleInput.setEnabled(false);
                    riskTitleHint.setVisibility(View.VISIBLE);
                    issueInputView.setClickable(false);
                    voiceCruiseInputLayout.setClickable(false);

                }else{
                    refreshFormFromDraft();
                    riskTitleInput.setEnabled(true);
                    riskTitleHint.setVisibility(View.GONE);
                    issueInputView.setClickable(true);
                    voiceCruiseInputLayout.setClickable(true);
                }
            }
        });

        titleWarningView = (TextView) view.findViewById(R.id.riskTitleWarning);
        riskTitleInput = (EditText) view.findViewById(R.id.riskTitleET);
        riskTitleHint = (TextView) view.findViewById(R.id.riskTitleTV);
        riskTitleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Counts the remaining characters down from 50: with 12 characters typed it shows
                // "38". The counter itself does not stop input.
                titleWarningView.setText(""+ (50-s.length()));

                // While the box is unchecked, every change updates the draft title and stores the
                // draft.
                if(!noRiskCheckBox.isChecked()) {
                    currentRisk.risktitle = s.toString();
                    saveDraft();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        areaInput = (EditText) view.findViewById(R.id.qyET);
        checkTypeInput = (EditText) view.findViewById(R.id.checkTypeET);
        areaInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses request code 3; onActivityResult merges the returned list into selectedArea
                // and the draft.
                Intent intent = new Intent(getActivity(),SelectedCheckAreaActivity.class);
                intent.putExtra("check_area_data",checkAreaList);
                intent.putExtra("selected_data",selectedAreaList);
                startActivityForResult(intent,3);
            }
        });

        checkTypeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the picked index, which save() uses to read the matching id from
                // checkTypeIds.
                new AlertDialog.Builder(activity).setTitle("问题类型").setItems(checkTypeNamesArray(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedCheckTypeIndex = which;
                        checkTypeInput.setText(checkTypeNames.get(which));
                    }
                }).setNegativeButton("取消", null).show();
            }
        });


        imageGrid = (MyGridView) view.findViewById(R.id.hidImgGridView);
        // Cell width in pixels for a four-column grid: the stored screen width (720 if none),
        // minus a 10dp margin and five 2dp gaps, divided by 4. If dip2px turns 10dp into 20px and
        // 2dp into 4px, a 720px screen gives (720 - 20 - 20) / 4 = 170.
        int itemWidth = (IntPrefsStore.getInt(getActivity(),"MOBILE_SIZE_W",720) - AppUtils.dip2px(getActivity(),10)- AppUtils.dip2px(getActivity(),2)*5)/4;
        // Both grids wrap the same static SelectedImages.images list, so photos picked in one flow
        // also appear in the other and are submitted with it.
        imageAdapter = new PhotoGridAdapter(getActivity(), SelectedImages.images, true, true,itemWidth);
        imageAdapter.setListener(new PhotoGridAdapter.PhotoGridListener() {
            @Override
            public void onAddClick() {
                Intent intent = new Intent(getActivity(), PhotoPickerActivity.class);
                startActivityForResult(intent,1);
            }

            @Override
            public void onItemClick(ImageItem item, int position) {
                // Opens the gallery at the tapped position, passed as the "ID" extra.
                if (SelectedImages.images.size() > 0) {
                    Intent intent = new Intent(getActivity(), GalleryActivity.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }

            @Override
            public void onDeleteClick(ImageItem item, int position) {
                // Removes the photo from the shared list; the issue grid shows the change on its
                // next redraw.
                SelectedImages.images.remove(item);
                imageAdapter.notifyDataSetChanged();
            }
        });
        imageGrid.setAdapter(imageAdapter);

        riskTitleLabel = (TextView) view.findViewById(R.id.risk_title_t);
        riskDetailsLabel = (TextView) view.findViewById(R.id.risk_details_t);
        checkPersonLabel = (TextView) view.findViewById(R.id.check_person_t);
        managePersonLabel = (TextView) view.findViewById(R.id.manage_person_t);
        leadPersonLabel = (TextView) view.findViewById(R.id.lead_person_t);
        served1Label = (TextView) view.findViewById(R.id.served1_t);
        managerArrowView = (ImageView) view.findViewById(R.id.managerperson_arrow);
        primaryTypeView = (TextView) view.findViewById(R.id.typeHidden1);
        secondaryTypeView = (TextView) view.findViewById(R.id.typeHidden2);
        primaryTypeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the primary type hides the sub-type field. Any other text loads the
                // sub-types of primaryType, which the picker assigns before it sets the text.
                if(s.toString().trim().length()==0){
                    secondaryTypeView.setVisibility(View.GONE);
                }else{
                    secondaryTypeView.setVisibility(View.VISIBLE);
                    loadSecondaryTypes();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        primaryTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (primaryTypes.size() == 0) {
                    toast = Toast.makeText(getContext(), "对不起，没有该类型！", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    new AlertDialog.Builder(getContext()).setTitle("主类型").setItems(typeRiskNames(primaryTypes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            primaryType = primaryTypes.get(which);
                            primaryTypeView.setText(primaryType.name);
                        }
                    }).setNegativeButton("取消", null).show();
                }
            }
        });
        secondaryTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSecondaryTypeDialog();
            }
        });

        titleInput = (EditText) view.findViewById(R.id.titleET);
        detailInput = (EditText) view.findViewById(R.id.detailET);
        checkPersonInput = (EditText) view.findViewById(R.id.checkPersonET);
        managePersonInput = (EditText) view.findViewById(R.id.managePersonEt);
        leadPersonInput = (EditText) view.findViewById(R.id.leadPersonET);
        processDayText = (TextView) view.findViewById(R.id.processDayET);
        served1Input = (EditText) view.findViewById(R.id.served1ET);

        // Manager and lead default to names from preferences. submitIssueRisk sends the matching
        // stored ids only while these fields still equal those names.
        managePersonInput.setText(PrefsHelper.getString(getContext(), "safe_username", ""));
        leadPersonInput.setText(PrefsHelper.getString(getContext(), "ld_uername", ""));
        // roleid 5 cannot edit the manager, and its picker arrow is hidden.
        if ((UserStore.getUser(getContext())).roleid == 5) {
            managePersonInput.setEnabled(false);
            managerArrowView.setVisibility(View.GONE);
        } else {
            managePersonInput.setEnabled(true);
        }
        checkPersonInput.setText(UserStore.getUser(getContext()).name);
        // The rectification deadline defaults to today.
        processDayText.setText(AppUtils.formatNow("yyyy-MM-dd"));
        processDayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                new com.alreto.zzzssafehelper.widget.DatePickerDialog(getContext(), new com.alreto.zzzssafehelper.widget.DatePickerDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(DatePicker view, int year, int month, int day) {
                        // DatePicker months run from 0 to 11, so month + 1 is shown, and month < 9
                        // marks a shown month of one digit. For example, month 2 and day 7 become
                        // "03" and "07".
                        String monthStr = (month + 1) + "";
                        String dayStr = day + "";
                        if (month < 9) {
                            monthStr = "0" + monthStr;
                        }
                        if (day < 10) {
                            dayStr = "0" + dayStr;
                        }
                        processDayText.setText(year + "-" + monthStr + "-" + dayStr);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), "0", "", AppUtils.formatNow("yyyy-MM-dd").toString().trim()).show();

            }
        });

        gradeGroup = (RadioGroup) view.findViewById(R.id.gradeRG);
        processWayGroup = (RadioGroup) view.findViewById(R.id.processWayRG);
        gradeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The grade string sent with the detailed report follows the checked button.
                switch (checkedId) {
                    case R.id.gradeRB1:
                        riskGrade = "1";
                        break;
                    case R.id.gradeRB2:
                        riskGrade = "2";
                        break;
                    case R.id.gradeRB3:
                        riskGrade = "3";
                        break;
                }
            }
        });

        processWayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Self-handling and reporting up show the default manager field; dispatching shows
                // the officer chosen from the selected unit's list.
                switch (checkedId) {
                    case R.id.processWayRB1:
                        processWay = "自行处理";
                        defaultManagerLayout.setVisibility(View.VISIBLE);
                        dispatchManagerLayout.setVisibility(View.GONE);
                        break;
                    case R.id.processWayRB2:
                        processWay = "上报";
                        defaultManagerLayout.setVisibility(View.VISIBLE);
                        dispatchManagerLayout.setVisibility(View.GONE);
                        break;
                    case R.id.processWayRB3:
                        processWay = "下发";
                        defaultManagerLayout.setVisibility(View.GONE);
                        dispatchManagerLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        dispatchManagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This list is filled by reply 2 for the selected unit; picking an entry replaces
                // the dispatch id and name.
                if (dispatchSafeOfficers.size() == 0) {
                    toast = Toast.makeText(getContext(), "对不起，没有其他可选！", Toast.LENGTH_SHORT);
                    toast.show();
                }else{
                    new AlertDialog.Builder(getContext()).setTitle("选择整改人").setItems(safeOfficerNames(dispatchSafeOfficers), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TextBundle selectedOfficer = dispatchSafeOfficers.get(which);
                            dispatchUserId = selectedOfficer.hint;
                            dispatchUserName = selectedOfficer.value;
                            dispatchManagerText.setText(dispatchUserName);
                        }
                    }).setNegativeButton("取消", null).show();
                }
            }
        });

        issueImageGrid = (MyGridView) view.findViewById(R.id.issue_hidImgGridView);
        // Second grid on the same photo list, using request code 2 for its picker.
        issueImageAdapter = new PhotoGridAdapter(getActivity(), SelectedImages.images, true, true,itemWidth);
        issueImageAdapter.setListener(new PhotoGridAdapter.PhotoGridListener() {
            @Override
            public void onAddClick() {
                Intent intent = new Intent(getActivity(), PhotoPickerActivity.class);
                startActivityForResult(intent,2);
            }

            @Override
            public void onItemClick(ImageItem item, int position) {
                if (SelectedImages.images.size() > 0) {
                    Intent intent = new Intent(getActivity(), GalleryActivity.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }

            @Override
            public void onDeleteClick(ImageItem item, int position) {
                SelectedImages.images.remove(item);
                issueImageAdapter.notifyDataSetChanged();
            }
        });
        issueImageGrid.setAdapter(issueImageAdapter);

    }

    /**
     * 获取巡查区域及问题类型
     */
    private void loadCheckAreas() {
        // Reply 0 carries both the patrol areas and the problem types. The handler appends to
        // checkAreaList, checkTypeIds and checkTypeNames.
        progressDialog.setMessage(getString(R.string.loadingMessage));
        progressDialog.show();
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("schoolid", UserStore.getUser(getActivity()).schoolid));
        nameValuePairs.add(new BasicNameValuePair("userid", UserStore.getUser(getActivity()).userid));

        new HttpRequestTask(getActivity(), messageHandler, 0, "http://app-server.example/psaqyh/android/wgqy/getAllWg", nameValuePairs).start();
    }

    /**
     * 获取本机构及下级机构
     */
    private void loadUnits() {
        progressDialog.setMessage(getString(R.string.loadingMessage));
        progressDialog.show();
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("schoolid", UserStore.getUser(getActivity()).schoolid));

        // Reply 6 goes to handleUnitsResponse, which shows the unit picker.
        new HttpRequestTask(getActivity(), messageHandler, 6, "http://server.example/api/android/safer/getAllUnitSaferList", nameValuePairs).start();
    }

    /**
     * 提交隐患
     */
    private void submitIssueRisk() {
        // All fields are trimmed, so input of only whitespace counts as empty in the checks below.
        String riskTitle = titleInput.getText().toString().trim();
        String riskDetail = detailInput.getText().toString().trim();
        String riskCheckPerson = checkPersonInput.getText().toString().trim();
        String riskManagePerson = managePersonInput.getText().toString().trim();
        String riskLeadPerson = leadPersonInput.getText().toString().trim();
        String addDate = AppUtils.formatNow("yyyy-MM-dd");
        String processDay = processDayText.getText().toString().trim();
        String riskReserve = served1Input.getText().toString().trim();

        //校验有效区域
        if(!TextUtils.isEmpty(selectedArea.id)){
            String[] areas = selectedArea.id.split(",");
            if (areas != null && areas.length>1) {
                toast = Toast.makeText(getActivity(), "不能多个区域一并选择提交隐患", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
        }

        // For users whose unitGrade is not "0", the report must target a unit other than their own
        // school.
        if(!"0".equals(UserStore.getUser(getContext()).unitGrade) && selectedUnit.id.equals(UserStore.getUser(getContext()).schoolid)){
            toast = Toast.makeText(getContext(), "您不能给自己机构录入隐患！", Toast.LENGTH_SHORT);
            toast.show();
            return ;
        }

        if(selectedUnit==null || AppUtils.isEmpty(selectedUnit.id)){
            toast = Toast.makeText(getContext(), "请选择正确机构", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // Both types are preselected by loadPrimaryTypes and loadSecondaryTypes when the store has
        // entries, so this fails only when a level has none.
        if(primaryType == null || secondaryType == null){
            toast = Toast.makeText(getContext(), "请完整填写隐患类型", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // The checks follow the form's order and stop at the first empty field, naming it with
        // that field's hint string.
        if(AppUtils.isEmpty(riskTitle)){
            toast = Toast.makeText(getContext(), getString(R.string.risk_title_t_hint), Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        if(AppUtils.isEmpty(riskDetail)){
            toast = Toast.makeText(getContext(), getString(R.string.risk_details_t_hint), Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        if(AppUtils.isEmpty(riskCheckPerson)){
            toast = Toast.makeText(getContext(), getString(R.string.check_person_t_hint), Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        if(AppUtils.isEmpty(riskManagePerson)){
            toast = Toast.makeText(getContext(), getString(R.string.manage_person_t_hint), Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        if(AppUtils.isEmpty(riskLeadPerson)){
            toast = Toast.makeText(getContext(), getString(R.string.lead_person_t_hint), Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        if (AppUtils.isEmpty(riskReserve)) {
            toast = Toast.makeText(getContext(), getString(R.string.served1_t_hint), Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        progressDialog.setMessage(getString(R.string.loadingAddMessage));
        progressDialog.show();

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("schoolid", UserStore.getUser(getContext()).schoolid));
        nameValuePairs.add(new BasicNameValuePair("userid", UserStore.getUser(getContext()).userid));
        nameValuePairs.add(new BasicNameValuePair("username", UserStore.getUser(getContext()).loginName));
        nameValuePairs.add(new BasicNameValuePair("riskAtUnitId", selectedUnit.id));
        nameValuePairs.add(new BasicNameValuePair("riskFirstType", primaryType.id));
        nameValuePairs.add(new BasicNameValuePair("riskSecondeType", secondaryType.id));

        nameValuePairs.add(new BasicNameValuePair("riskGrade", riskGrade));
        nameValuePairs.add(new BasicNameValuePair("riskTitle", riskTitle));
        nameValuePairs.add(new BasicNameValuePair("riskDetail", riskDetail));
        nameValuePairs.add(new BasicNameValuePair("riskCheckPerson", riskCheckPerson));
        // When dispatching, the manager name comes from the picked officer rather than from the
        // text field.
        if("下发".equals(processWay)){
            nameValuePairs.add(new BasicNameValuePair("riskManagePerson", dispatchUserName));
        }else{
            nameValuePairs.add(new BasicNameValuePair("riskManagePerson", riskManagePerson));
        }
        nameValuePairs.add(new BasicNameValuePair("riskLeadPerson", riskLeadPerson));
        nameValuePairs.add(new BasicNameValuePair("riskAddDay", addDate));//format: yyyy-MM-dd
        nameValuePairs.add(new BasicNameValuePair("riskProcessDay", processDay));
        nameValuePairs.add(new BasicNameValuePair("riskProcessWay", processWay));
        nameValuePairs.add(new BasicNameValuePair("reserved1", riskReserve));
        nameValuePairs.add(new BasicNameValuePair("riskState", "1"));
        nameValuePairs.add(new BasicNameValuePair("qyid", selectedArea.id));
        // The patrol officer ids from preferences are attached only when the checker is the
        // logged-in user. The safe and lead ids below likewise go only when the field text still
        // matches the stored name, so an edited name is sent without ids.
        if(riskCheckPerson.equals(UserStore.getUser(getContext()).name)){
            nameValuePairs.add(new BasicNameValuePair("wgUserId", PrefsHelper.getString(getContext(), "xuncha_userid", "")));
            nameValuePairs.add(new BasicNameValuePair("wgUserName", PrefsHelper.getString(getContext(), "xuncha_username", "")));
        }
        if("下发".equals(processWay)){
            nameValuePairs.add(new BasicNameValuePair("safeUserId", dispatchUserId));
            nameValuePairs.add(new BasicNameValuePair("safeUserName", dispatchUserName));
        }else if(riskManagePerson.equals(PrefsHelper.getString(getContext(),"safe_username",""))){
            nameValuePairs.add(new BasicNameValuePair("safeUserId", PrefsHelper.getString(getContext(), "safe_userid", "")));
            nameValuePairs.add(new BasicNameValuePair("safeUserName", PrefsHelper.getString(getContext(), "safe_username", "")));
        }
        if(riskLeadPerson.equals(PrefsHelper.getString(getContext(), "ld_uername", ""))){
            nameValuePairs.add(new BasicNameValuePair("ldUserId", PrefsHelper.getString(getContext(), "ld_userid", "")));
            nameValuePairs.add(new BasicNameValuePair("ldUserName", PrefsHelper.getString(getContext(), "ld_uername", "")));
        }

        // Photos are uploaded as files named addImage0, addImage1 and so on, in list order.
        ArrayList<NameValuePair> fileList = new ArrayList<NameValuePair>();
        for(int i=0;i<SelectedImages.images.size();i++){
            fileList.add(new BasicNameValuePair("addImage"+i, SelectedImages.images.get(i).imagePath));
        }

        // Reply 7 goes to handleAddRiskResponse.
        new HttpMultipartThread(getContext(), messageHandler, 7, "http://app-server.example/psaqyh/android/risk/addNewRisk", nameValuePairs, fileList).start();
    }

    /**
     * Each recognition chunk carries a sequence number, sn. The chunk is stored under it and the
     * whole text is rebuilt from the map in insertion order, so a repeated sn replaces its earlier
     * text instead of adding to it. If the JSON cannot be parsed, sn stays null and the text is
     * stored under the null key.
     */
    private void onTitleVoiceResult(RecognizerResult recognizerResult){
        String result = SpeechJsonParser.parseIatResult(recognizerResult.getResultString());
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(recognizerResult.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        speechResults.put(sn, result);
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : speechResults.keySet()) {
            resultBuffer.append(speechResults.get(key));
        }

        // This setText fires the title watcher, so dictated text also reaches the draft while the
        // box is unchecked.
        riskTitleInput.setText(resultBuffer.toString());
        riskTitleInput.setSelection(riskTitleInput.length());

    }

    /**
     * Same assembly as onTitleVoiceResult, written into the detail field.
     */
    private void onDetailVoiceResult(RecognizerResult recognizerResult){
        String result = SpeechJsonParser.parseIatResult(recognizerResult.getResultString());
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(recognizerResult.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        speechResults.put(sn, result);
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : speechResults.keySet()) {
            resultBuffer.append(speechResults.get(key));
        }

        detailInput.setText(resultBuffer.toString());
        detailInput.setSelection(detailInput.length());
    }

    /**
     * 初始化监听器。
     */
    private InitListener initListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d("RiskClueAddFragment", "SpeechRecognizer init() code = " + code);
        }
    };

    /**
     * 听写UI监听器
     */
    private RecognizerDialogListener titleVoiceListener = new RecognizerDialogListener() {
        // isLast is not checked, so every partial result refreshes the field.
        public void onResult(RecognizerResult results, boolean isLast) {

            onTitleVoiceResult(results);

        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            ToastUtil.show(getContext(),"识别错误,请重试");
        }

    };

    /**
     * 听写UI监听器
     */
    private RecognizerDialogListener detailVoiceListener = new RecognizerDialogListener() {
        public void onResult(RecognizerResult results, boolean isLast) {

            onDetailVoiceResult(results);

        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            ToastUtil.show(getContext(),"识别错误,请重试");
        }

    };

    private void startTitleVoice(){
        try {
            // Parameters are reset and the previous dictation's chunks are dropped, so the field
            // is replaced by the new dictation rather than added to.
            configureSpeech();
            speechResults.clear();
            voiceDialog.setListener(titleVoiceListener);
            voiceDialog.show();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startDetailVoice(){
        try {
            configureSpeech();
            speechResults.clear();
            voiceDialog.setListener(detailVoiceListener);
            voiceDialog.show();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Checks run in this order: a title unless nothing-to-report, an area present, a single area
     * unless nothing-to-report, back-fill only as nothing-to-report, and a problem type. The first
     * failure shows a toast and stops the submit.
     */
    private void save() {

        String riskTitle = riskTitleInput.getText().toString().trim();

        //校验非无隐患正文
        if(!noRiskCheckBox.isChecked() && AppUtils.isEmpty(riskTitle)){
            toast = Toast.makeText(getActivity(), getString(R.string.risk_title_hint), Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        //校验有效区域
        if(TextUtils.isEmpty(selectedArea.id)){
            toast = Toast.makeText(getActivity(), "无巡查区域，不能提交", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        //校验单区域
        String [] areas = selectedArea.id.split(",");
        if (areas != null && areas.length>1 && !noRiskCheckBox.isChecked()) {
            toast = Toast.makeText(getActivity(), "多个区域提交，请选中今日无情况", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // Back-fill mode is recognised by the title label that applyFillCheckDate sets.
        if("补录日期".equals(fillCheckTitleView.getText().toString()) && !noRiskCheckBox.isChecked()){
            toast = Toast.makeText(getActivity(), "补录只能选中今日无情况", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        if ("".equals(checkTypeInput.getText().toString())){
            toast = Toast.makeText(getActivity(), "请选择问题类型", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        progressDialog.setMessage(getString(R.string.loadingAddMessage));
        progressDialog.show();

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("schoolid", UserStore.getUser(getActivity()).schoolid));
        nameValuePairs.add(new BasicNameValuePair("userid", UserStore.getUser(getActivity()).userid));
        nameValuePairs.add(new BasicNameValuePair("riskTitle", riskTitle));
        nameValuePairs.add(new BasicNameValuePair("riskDetail", ""));
        nameValuePairs.add(new BasicNameValuePair("qyid", selectedArea.id));
        nameValuePairs.add(new BasicNameValuePair("isOpen", openLimitCode));
        nameValuePairs.add(new BasicNameValuePair("coordinate", ""));
        // Reads the id at the dialog's index. With the default index 0 this is the first type
        // shown by handleCheckAreaResponse.
        nameValuePairs.add(new BasicNameValuePair("checkType", checkTypeIds.get(selectedCheckTypeIndex)));

        // A picked patrol officer is sent; otherwise CommonParams adds the default one.
        if( !TextUtils.isEmpty(patrolUserId) && !TextUtils.isEmpty(patrolUserName)){
            CommonParams.addSafeUser(getContext(), nameValuePairs, patrolUserId, patrolUserName);
        }else{
            CommonParams.addDefaultSafeUser(getContext(), nameValuePairs);
        }

        if(noRiskCheckBox.isChecked()){ //"今日无情况";
            noRiskCode = "1";
        }else{
            noRiskCode = "0";
        }
        nameValuePairs.add(new BasicNameValuePair("noRisk", noRiskCode));
        nameValuePairs.add(new BasicNameValuePair("receiveUserId", ""));
        // Coordinates are sent only once a location has arrived.
        if(currentLocation!=null){
            nameValuePairs.add(new BasicNameValuePair("longitude", currentLocation.getLongitude()+""));
            nameValuePairs.add(new BasicNameValuePair("latitude", currentLocation.getLatitude()+""));
        }
        ArrayList<NameValuePair> fileList = new ArrayList<>();
        // Photos are uploaded as files named files0, files1 and so on, in list order.
        for(int i=0;i<SelectedImages.images.size();i++){
            fileList.add(new BasicNameValuePair("files"+i, SelectedImages.images.get(i).imagePath));
        }

        // If the date field shows today, the record goes to the normal save endpoint with an empty
        // fillCheck. Any other date is sent as fillCheck to the back-fill endpoint. Both replies
        // arrive as message 5.
        if(DateOffsetUtils.formatToday("yyyy-MM-dd").equals(fillCheckDateView.getText().toString().trim())){
            nameValuePairs.add(new BasicNameValuePair("fillCheck", ""));
            new HttpMultipartThread(getActivity(), messageHandler, 5, "http://app-server.example/psaqyh/android/yhcj/save", nameValuePairs, fileList).start();
        }else{
            nameValuePairs.add(new BasicNameValuePair("fillCheck", fillCheckDateView.getText().toString().trim()));
            new HttpMultipartThread(getActivity(), messageHandler, 5, "http://app-server.example/psaqyh/android/yhcj/fillCheck", nameValuePairs, fileList).start();
        }
    }

    private void initMessageHandler(){
        messageHandler = new MessageHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Replies 2 and 4 come from requests that never show the dialog, so every other
                // reply dismisses it before being parsed.
                if (msg.what != 2 && msg.what != 4) { // 加载安全员时未显示进度框
                    progressDialog.dismiss();
                }
                switch (msg.what) {
                    case 0:
                        handleCheckAreaResponse(msg);
                        break;
                    case 5:
                        handleSaveRiskResponse(msg);
                        break;
                    case 4:
                        // Appends to the existing list without clearing it.
                        parseSafeOfficers(msg,patrolSafeOfficers);
                        break;
                    case 2://加载安全员数据
                        // Cleared first because each change of unit reloads this list; the first
                        // officer becomes the default assignee.
                        dispatchSafeOfficers.clear();
                        parseSafeOfficers(msg, dispatchSafeOfficers);
                        if(dispatchSafeOfficers.size()>0){
                            dispatchUserId = dispatchSafeOfficers.get(0).hint;
                            dispatchUserName = dispatchSafeOfficers.get(0).value;
                            dispatchManagerText.setText(dispatchUserName);
                        }
                        break;
                    case 7:
                        handleAddRiskResponse(msg);
                        break;
                    case 6:
                        handleUnitsResponse(msg);
                        break;
                }
            }
        };
    }

    /**
     * Parses reply 0. On "ok" it appends areas and problem types; otherwise the server's msg is
     * shown. A JSONException stops parsing where it happened and is only printed, leaving whatever
     * was appended so far.
     */
    private void handleCheckAreaResponse(Message msg){
        String result = (String) msg.obj;
        try {
            JSONObject jb = new JSONObject(result);
            String flag = jb.getString("result");
            String detailMsg = jb.getString("msg");

            if ("ok".equals(flag)) {
                JSONArray regionArray = jb.getJSONArray("wgqyList");
                for (int i = 0; i < regionArray.length(); i++) {
                    JSONObject aJb = regionArray.getJSONObject(i);
                    MeshRegion region = new MeshRegion();
                    region.name = aJb.getString("QYMC");
                    region.id = aJb.getString("ID");
                    if(aJb.has("USERIDS")){
                        region.userIds = aJb.getString("USERIDS");
                    }
                    checkAreaList.add(region);
                }

                // Defaults are applied only when no area name is set, so an area restored from the
                // draft is kept. The first area is used, unless an area's USERIDS contains the
                // user's id, in which case the first such area wins.
                if(checkAreaList.size()>0 && AppUtils.isEmpty(selectedArea.name)){
                    selectedArea.id = checkAreaList.get(0).id;
                    selectedArea.name = checkAreaList.get(0).name;
                    areaInput.setText(selectedArea.name);

                    //设置当前登陆人默认区域
                    for (MeshRegion meshRegion : checkAreaList) {
                        if(meshRegion.userIds.contains(UserStore.getUser(getActivity()).userid)){
                            selectedArea.id = meshRegion.id;
                            selectedArea.name = meshRegion.name;
                            areaInput.setText(selectedArea.name);
                            break;
                        }
                    }

                    // selectedAreaList then holds the selectedArea object itself, not a copy.
                    selectedAreaList.clear();
                    selectedAreaList.add(selectedArea);
                }

                // Ids and names are appended in the same loop, so their indexes stay aligned for
                // the picker and for save().
                JSONArray jsonArray = jb.getJSONArray("checkTypeList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject aJb = jsonArray.getJSONObject(i);
                    checkTypeIds.add(aJb.getString("ID"));
                    checkTypeNames.add(aJb.getString("TYPENAME"));
                }

                if (checkTypeNames.size() > 0) {
                    checkTypeInput.setText(checkTypeNames.get(0));
                }
            } else {
                Toast.makeText(getActivity(), detailMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses reply 6 into units and shows them in a picker. A result other than "ok" shows msg and
     * opens no picker.
     */
    private void handleUnitsResponse(Message msg){
        String result = (String) msg.obj;
        try {
            JSONObject jb = new JSONObject(result);
            if (!"ok".equals(jb.getString("result"))) {
                Toast.makeText(getActivity(), jb.getString("msg"), Toast.LENGTH_SHORT).show();
                return;
            }
            JSONArray unitArray = jb.getJSONArray("datalist");
            final ArrayList<Unit> units = new ArrayList<Unit>();
            // Names are filled in the same order as units, so the dialog index maps straight back
            // to a Unit.
            String[] unitNames = new String[unitArray.length()];
            for (int i = 0; i < unitArray.length(); i++) {
                Unit unit = new Unit();
                unit.id = unitArray.getJSONObject(i).getString("id");
                unit.name = unitArray.getJSONObject(i).getString("unitname").trim();
                units.add(unit);
                unitNames[i] = unit.name;
            }
            new AlertDialog.Builder(getContext()).setTitle("机构选择").setItems(unitNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedUnit = units.get(which);
                    checkUnitView.setText(selectedUnit.name);
                    loadUnitLeaderUsers();
                }
            }).setNegativeButton("取消", null).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parallel lists filled by handleCheckAreaResponse: the same index gives a type's name and its
     * id.
     */
    private ArrayList<String> checkTypeNames = new ArrayList<>();
    private ArrayList<String> checkTypeIds = new ArrayList<>();

    /**
     * Copies the names into an array for AlertDialog's setItems.
     */
    private String[] checkTypeNamesArray(){
        String [] names = new String[checkTypeNames.size()];
        for(int i=0;i<checkTypeNames.size();i++){
            names[i] = checkTypeNames.get(i).toString();
        }
        return names;
    }

    /**
     * Reply 7: on "ok" it refreshes WorkFragment when that fragment is attached, empties the
     * shared photo list and opens the success screen; the patrol draft is left untouched. A
     * malformed reply shows a network-error toast.
     */
    private void handleAddRiskResponse(Message msg){
        String result = (String)msg.obj;
        try {
            JSONObject json = new JSONObject(result);
            String resultStr = json.getString("result");
            String resultMsg = json.getString("msg");
            if ("ok".equals(resultStr)){
                if(WorkFragment.instance != null && WorkFragment.instance.isAdded()){
                    WorkFragment.instance.refresh();
                }
                SelectedImages.images.clear();
                Toast.makeText(getContext(), resultMsg, Toast.LENGTH_SHORT).show();
                openCommitSuccess();
            }else {
                Toast.makeText(getContext(), resultMsg, Toast.LENGTH_SHORT).show();
            }

        }catch (JSONException e){
            e.printStackTrace();
            Toast.makeText(getContext(),"网络异常，请稍后重试",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reply 5: on success it also resets currentRisk and stores that empty record, so the next
     * visit starts with a blank draft.
     */
    private void handleSaveRiskResponse(Message msg) {
        String result = (String) msg.obj;
        try {
            JSONObject jb = new JSONObject(result);
            String flag = jb.getString("result");
            String detailMsg = jb.getString("msg");

            if ("ok".equals(flag)) {
                if(WorkFragment.instance != null && WorkFragment.instance.isAdded()){
                    WorkFragment.instance.refresh();
                }
                SelectedImages.images.clear();

                currentRisk = new Risk();
                saveDraft();

                openCommitSuccess();
            } else {
                Toast.makeText(getActivity(), detailMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "提交失败,请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Display names in list order, so a dialog index maps back to the same officer.
     */
    private String[] safeOfficerNames(ArrayList<TextBundle> textBundles){
        String [] names = new String[textBundles.size()];
        for(int i=0;i<textBundles.size();i++){
            names[i] = textBundles.get(i).value;
        }
        return names;
    }

    /**
     * Finishes the host activity after starting the success screen, so going back does not return
     * to this form.
     */
    private void openCommitSuccess(){
        Intent intent = new Intent(getContext(),RiskCommitSuccActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    private String[] typeRiskNames(ArrayList<TypeRisk> types){
        String [] names = new String[types.size()];
        for(int i=0;i<types.size();i++){
            names[i] = types.get(i).name;
        }
        return names;
    }

    /**
     * The officer shown at start is the stored safe_username, while patrolUserId stays empty until
     * a pick is made.
     */
    private void showPatrolUserName(){
        patrolSafeNameView.setText(PrefsHelper.getString(getContext(),"safe_username",""));
    }

    /**
     * Types under parent "0" come from TypeRiskStore. The first is preselected, and setting its
     * name fires the watcher that loads its sub-types.
     */
    private void loadPrimaryTypes(){
        primaryTypes = TypeRiskStore.getTypesByParent(getContext(), "0");
        if(primaryTypes.size()>0){
            primaryType = primaryTypes.get(0);
            primaryTypeView.setText(primaryType.name);
        }
    }

    //保存草稿
    private void saveDraft(){
        // The list is cleared before adding, so the cache holds exactly one record, and its id is
        // "0" on every call.
        riskList.clear();
        currentRisk.id = "" + riskList.size();
        riskList.add(currentRisk);
        riskCache.save("risk_clue_add", riskList);
    }

    //读取草稿并刷新表单
    private void restoreDraft(){
        // An empty cache keeps the existing currentRisk; otherwise the first stored record becomes
        // the current one, and the form is refreshed from it.
        riskList.clear();
        riskList.addAll(riskCache.load("risk_clue_add", new Risk()));
        if(riskList.size()>0){
            currentRisk = riskList.get(0);
        }
        refreshFormFromDraft();
    }

    private void refreshFormFromDraft(){
        // While nothing-to-report is ticked, the fixed title stays in place.
        if(!noRiskCheckBox.isChecked()){
            riskTitleInput.setText(currentRisk.risktitle);
        }
        // With two options, the label stored in the draft (or the first option if none) is
        // restored; with one option, the first is applied. The field is disabled in both branches.
        if(openLimitOptions.length>1){
            applyOpenLimit(-1);
            openLimitInput.setEnabled(false);
        }else{
            applyOpenLimit(0);
            openLimitInput.setEnabled(false);
        }
        // The area is restored only when both the id and name strings are present. They are split
        // on commas in parallel, so "4,9" and "East,West" rebuild two regions.
        if(!AppUtils.isEmpty(currentRisk.qyid) && !AppUtils.isEmpty(currentRisk.qymc)){
            selectedArea.id = currentRisk.qyid;
            selectedArea.name = currentRisk.qymc;
            String[] ids = selectedArea.id.split(",");
            String[] names = selectedArea.name.split(",");
            selectedAreaList.clear();
            for(int i=0;i<ids.length;i++){
                MeshRegion region = new MeshRegion();
                region.id = ids[i];
                region.name = names[i];
                selectedAreaList.add(region);
            }
            areaInput.setText(selectedArea.name);
        }
    }

    /**
     * Shows the sub-types loaded for the current primary type; a pick sets secondaryType and its
     * label.
     */
    private void showSecondaryTypeDialog(){
        if(secondaryTypes.size()==0){
            toast = Toast.makeText(getContext(), "对不起，没有该类型！", Toast.LENGTH_SHORT);
            toast.show();
        }else{
            new AlertDialog.Builder(getContext()).setTitle("子类型").setItems(typeRiskNames(secondaryTypes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    secondaryType = secondaryTypes.get(which);
                    secondaryTypeView.setText(secondaryType.name);
                }
            }).setNegativeButton("取消", null).show();
        }
    }

    private void loadSecondaryTypes(){
        // Replaces the sub-type list for the current primary type and preselects its first entry.
        // With no sub-types, secondaryType keeps its previous value.
        secondaryTypes = TypeRiskStore.getTypesByParent(getContext(), primaryType.id);
        if(secondaryTypes.size()>0){
            secondaryType = secondaryTypes.get(0);
            secondaryTypeView.setText(secondaryType.name);
        }
    }

    /**
     * Stores the host callback used by the switch button; until it is set, a click in today mode
     * does nothing.
     */
    public synchronized void setSwitchListener(OnSwitchTodayListener switchListener) {
        this.switchListener = switchListener;
    }

    /**
     * A non-empty date string enters back-fill mode: the title reads "补录日期", the date field shows
     * the given date, and the box is forced on and locked, because save() accepts back-fill only
     * as nothing-to-report. An empty string returns to today's date and frees the box.
     */
    public void applyFillCheckDate(String fillCheckDateStr){
        if(!TextUtils.isEmpty(fillCheckDateStr)){
            fillCheckTitleView.setText("补录日期");
            fillCheckDateView.setText(fillCheckDateStr);
            switchTodayView.setText("今日");
            noRiskCheckBox.setChecked(true);
            noRiskCheckBox.setEnabled(false);
        }else{
            fillCheckTitleView.setText("今日日期");
            String todayStr = DateOffsetUtils.formatToday("yyyy-MM-dd");
            fillCheckDateView.setText(todayStr);
            switchTodayView.setText("补录");
            noRiskCheckBox.setChecked(false);
            noRiskCheckBox.setEnabled(true);
        }
    }

    /**
     * which is a dialog index, or -1 to restore the label saved in the draft (the first option
     * when none is saved). For example, roleid 3 picking index 1 gets "公开" and code "2". The
     * label, not the code, is stored in the draft.
     */
    private void applyOpenLimit(int which){
        String limitStr;
        if(which==-1){
            if(AppUtils.isEmpty(currentRisk.openLimit)){
                limitStr = openLimitOptions[0];
            }else{
                limitStr = currentRisk.openLimit;
            }
        }else{
            limitStr = openLimitOptions[which];
        }

        if (limitStr.equals("仅学校可见")) {
            openLimitCode = "1";
        } else if (limitStr.equals("公开")) {
            openLimitCode = "2";
        } else {
            openLimitCode = defaultOpenLimit;
        }
        openLimitInput.setText(limitStr);

        currentRisk.openLimit = limitStr;
    }

    /**
     * Appends officers only for an "ok" reply that has a data object; the caller decides whether
     * to clear the list first. A missing field inside an entry raises JSONException, which is
     * printed and ends the loop, keeping the entries already added.
     */
    public void parseSafeOfficers(Message msg, ArrayList<TextBundle> safeOfficers) {
        String result = (String) msg.obj;
        try {
            JSONObject jb = new JSONObject(result);
            String flag = jb.getString("result");
            String detailMsg = jb.getString("msg");
            JSONObject data = jb.optJSONObject("data");

            if ("ok".equals(flag) && data != null) {
                JSONArray safers = data.getJSONArray("safer");
                if(safers!=null){
                    for (int i = 0; i < safers.length(); i++) {
                        JSONObject jo = safers.getJSONObject(i);
                        TextBundle textBundle = new TextBundle();
                        textBundle.hint = jo.getString("userid");
                        textBundle.label = jo.getString("safelevel");
                        textBundle.value = jo.getString("othername");
                        safeOfficers.add(textBundle);
                    }
                }
            }else{
                Toast.makeText(getActivity(), detailMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the officers of the user's own school as reply 4, which fills the patrol officer list.
     */
    public void loadLeaderUsers(){
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("schoolid", UserStore.getUser(getActivity()).schoolid));

        new HttpRequestTask(getContext(), messageHandler, 4, "http://app-server.example/psaqyh/android/risk/getUserLdBySchoolId", nameValuePairs).start();
    }

    /**
     * Same endpoint for the selected unit, returned as reply 2, which refills the dispatch list
     * and its default assignee.
     */
    public void loadUnitLeaderUsers(){
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("schoolid", selectedUnit.id));

        new HttpRequestTask(getContext(), messageHandler, 2, "http://app-server.example/psaqyh/android/risk/getUserLdBySchoolId", nameValuePairs).start();
    }

    /**
     * Called before every dictation. Passing null for "params" first clears earlier settings; then
     * the engine, JSON results, Mandarin Chinese with punctuation and a wav recording path under
     * external storage are set.
     */
    public void configureSpeech(){
        // 清空参数
        speechRecognizer.setParameter("params", null);
        // 设置听写引擎
        speechRecognizer.setParameter("engine_type", engineType);
        // 设置返回结果格式
        speechRecognizer.setParameter("result_type", "json");

        speechRecognizer.setParameter("language", "zh_cn");

        speechRecognizer.setParameter("accent", "mandarin");

        speechRecognizer.setParameter("vad_bos", "4000");//设置语音前端点
        speechRecognizer.setParameter("vad_eos", "1000");//设置语音后端点

        speechRecognizer.setParameter("asr_ptt", "1");//设置标点符号
        // 设置音频保存格式和路径
        speechRecognizer.setParameter("audio_format","wav");
        speechRecognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/msc/iat.wav");
    }

    /**
     * Field initializers run when the object is built, before any method, so declaring these
     * fields after the code that uses them is fine.
     */
    private String engineType = "cloud";

    /**
     * LinkedHashMap keeps insertion order, which the voice handlers rely on to rebuild the text in
     * the order the chunks arrived.
     */
    private HashMap<String, String> speechResults = new LinkedHashMap<String, String>();


}
