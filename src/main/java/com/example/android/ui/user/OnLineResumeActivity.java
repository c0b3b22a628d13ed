/*
 * Shows the signed-in user's online resume and sends each section to its own editor screen.
 * onCreate binds the views and calls initData, which fills the header line, the lists and the
 * certificate labels from UserData and attaches the click handlers. Each editor is started with a
 * request code from 1 to 7, and onActivityResult uses that code to rebuild only the matching
 * section when the editor returns RESULT_OK with data. onResume reloads the summary line and the
 * work title, then calls checkUnCompletedItem to badge empty sections. Each badge stays until the
 * user opens that editor once, which is stored per user in SharedPreUtil.
 */
package com.example.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dpizarro.autolabel.library.AutoLabelUI;
import com.example.android.adapter.ResumeDesireAdapter;
import com.example.android.adapter.ResumeEduAdapter;
import com.example.android.adapter.ResumeProjectAdapter;
import com.example.android.adapter.ResumeWorkAdapter;
import com.example.android.fragment.EduLevelDialogFragment;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.CommonUtil;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.constants.UserRole;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.user.Certification;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.ImageLoaderUtils;
import com.hyphenate.common.utils.SharedPreUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import r.a.a.BadgeView;

public class OnLineResumeActivity extends EpinBaseActivity {

    /**
     * View references bound once in onCreate; the handlers and refresh methods below read them and
     * never rebind them.
     */
    public TextView tv_name, tv_basic, tv_adv, tv_work_title, tv_edu_title, tv_project_title, tv_desire_title
            , tv_project_placeholder, tv_work_exp_placeholder, tv_certificates_title;
    public ListView lv_desire, lv_work_exp, lv_edu_exp, lv_project_exp;
    public Button bt_back;
    /**
     * Kept as fields so onResume can call notifyDataSetChanged; the edu and project adapters are
     * local to their init methods.
     */
    public ResumeWorkAdapter    workAdapter;
    public ResumeDesireAdapter  jobAdapter;
    public AutoLabelUI          al_certificates;
    public LinearLayout         ll_advantage, ll_certificates, ll_basic, ll_hobbies;
    public TextView             tv_hobbies_info;
    /**
     * Working copy of the user's certificates, shown by refreshCertificates and sent to the
     * certificate editor as "oldValue"; onActivityResult replaces it with the list the editor
     * returns.
     */
    public ArrayList<Certification> certificates;

    /**
     * Key prefixes for SharedPreUtil flags; each one is followed by the user's uuid, so every
     * account keeps its own "already opened" flag per section.
     */
    public static final String CERTIFICATE_CLICKED       = "certificate_checked-";
    public CircleImageView        cv_head;
    public static final String    PROJECT_EXPERIENCE_CLICKED = "project_experience_checked-";
    public static final String    WORK_EXPERIENCE_CLICKED    = "work_experience_checked-";
    /**
     * Badges are created on the first call to checkUnCompletedItem and reused on later resumes.
     */
    public BadgeView workBadgeView;
    public BadgeView projectBadgeView;
    public BadgeView certificateBadgeView;

    /**
     * Runs on every resume. Education is left out on purpose, as the comment below says. Work,
     * project and certificates each get the same test: the section is empty and its editor has
     * never been opened for this uuid.
     */
    private void checkUnCompletedItem(User user) {
        //edu这里不要求一定要填写
        if(workBadgeView == null){
            workBadgeView = new BadgeView(this);
        }
        if(projectBadgeView == null){
            projectBadgeView = new BadgeView(this);
        }
        if(certificateBadgeView == null){
            certificateBadgeView = new BadgeView(this);
        }

        // Both conditions must hold; once the work editor has been opened, the flag keeps the
        // badge off even if the list stays empty.
        if(user.getWorkExperience().size() <=0 &&
                !SharedPreUtil.getBoolean(this, WORK_EXPERIENCE_CLICKED + user.getUserInfo().getUuid())){
           // Count -1 is set and the badge is attached to the section title at the right edge,
           // centred vertically, with horizontal margin 4 and vertical margin 30.
           workBadgeView.setBadgeCount(-1).
                   setTargetView(tv_work_title).
                   setBadgeGravity(Gravity.END | Gravity.CENTER_VERTICAL).
                   setBadgeMarginHorizontal(4, true).
                   setBadgeMarginVertical(30, true);
        }else{
            // Count 0 is set whenever the section has entries or the flag is present, which
            // replaces a badge set on an earlier resume.
            workBadgeView.setBadgeCount(0);
        }

        if(user.getProjectExperience().size() <=0 &&
                !SharedPreUtil.getBoolean(this, PROJECT_EXPERIENCE_CLICKED + user.getUserInfo().getUuid())){
            projectBadgeView.setBadgeCount(-1).
                    setTargetView(tv_project_title).
                    setBadgeGravity(Gravity.END | Gravity.CENTER_VERTICAL).
                    setBadgeMarginHorizontal(4, true).
                    setBadgeMarginVertical(30, true);
        }else{
            projectBadgeView.setBadgeCount(0);
        }

        // Certificates come from the field rather than from the User, so the check also covers a
        // list returned by the editor that was not read back from UserData.
        if((certificates == null || certificates.isEmpty())
        && !SharedPreUtil.getBoolean(this, CERTIFICATE_CLICKED + user.getUserInfo().getUuid())){
            certificateBadgeView.setBadgeCount(-1).
                    setTargetView(tv_certificates_title).
                    setBadgeGravity(Gravity.END | Gravity.CENTER_VERTICAL).
                    setBadgeMarginHorizontal(4, true).
                    setBadgeMarginVertical(30, true);
        }else{
            certificateBadgeView.setBadgeCount(0);
        }
    }

    /**
     * Expects the birthday as "year.month", with at least two dot-separated parts. Example: with
     * stored "Y.8", the current year Y+25 and the current month 3, 3-8 is negative, so the age is
     * 25-1 = 24, shown as "24岁".
     */
    private String getAge(int currentYear, int currentMonth, String userAge) {
       int age = currentYear - Integer.valueOf(userAge.split("\\.")[0]);
       if (currentMonth - Integer.valueOf(userAge.split("\\.")[1]) < 0) {
           age = age - 1;
       }
       return age + "岁";
    }

    /**
     * For the student role the text comes from CommonUtil.getWorkYearDisplay. For other roles, an
     * empty value or one starting with "无工作" gives a graduation label, "1990以前" gives the 30-plus
     * label, and any other value is read as "year.month" and turned into full years.
     */
    private String getWorkYear(int currentYear, int currentMonth, String userWorkYear) {
        int graduateYear = UserData.INSTANCE.getUser(this).getGraduatedYear(true);
        if (UserRole.getUserRole(UserData.INSTANCE.getUser(this).getUserInfo().getIdentity()) == UserRole.STUDENT) {
            return CommonUtil.getWorkYearDisplay(graduateYear, userWorkYear);
        } else {
            if (TextUtils.isEmpty(userWorkYear) || userWorkYear.startsWith("无工作")) {
                // A graduation year of -1 is shown as the before-1990 label instead of a year.
                return graduateYear == -1? "1990前毕业":graduateYear + "年毕业";
            }else if("1990以前".equals(userWorkYear)){
              return "30年以上经验";
            }
            else {
                // The same month correction as in getAge. Example: start "Y.5", current year Y+4,
                // current month 3 gives 4-1 = 3 and "3年经验".
                int workYear = currentYear - Integer.valueOf(userWorkYear.split("\\.")[0]);
                if (currentMonth - Integer.valueOf(userWorkYear.split("\\.")[1]) < 0) {
                    workYear = workYear - 1;
                }

                // Anything of 30 years or more is capped at the same label used for "1990以前".
                if (workYear >= 30) {
                   return "30年以上经验";
                }

                // Zero full years, for example a start date within the last twelve months, shows
                // "1年以内" rather than "0年经验".
                if (workYear == 0) {
                   return "1年以内";
                }
                return workYear + "年经验";
            }
        }
    }

    /**
     * Returns the largest eduDegree code in the list and 0 for an empty list; refreshBasicInfo
     * turns the code into text through EduLevelDialogFragment.getDegreeByLevelId.
     */
    private int getMaxDegreeCode(List<com.hyphenate.common.model.user.EducateExperience> eduExperience){
        int maxDegree = 0;
       for(com.hyphenate.common.model.user.EducateExperience experience: eduExperience){
           maxDegree = Math.max(maxDegree, experience.getEduDegree());
       }
       return maxDegree;
    }

    /**
     * Fills every section once and wires the click handlers. The handlers read the User fetched
     * here to enforce the per-section limits: three desires, five jobs, three schools, five
     * projects.
     */
    private void initData() {
        final User user = UserData.INSTANCE.getUser(this);
        tv_name.setText(user.getUserInfo().getName());
        bt_back.setOnClickListener(view -> {
            finish();
        });

        refreshBasicInfo(user);
        tv_adv.setText(user.getUserInfo().getAdvantage());//显示自我评价
        // Business users get R.string.work_title and every other role gets the intern variant;
        // onResume repeats this so the title follows a role change.
        tv_work_title.setText(getString(UserRole.getUserRole(user.getUserInfo().getIdentity()) == UserRole.BUSINESS_MAN?
                R.string.work_title:R.string.work_title_intern));

        initDesireList();
        initEduList();
        initWorkList();
        initProjectList();
        initHeaderImage();
        initCertificates();

        /**
         * 点击自我评价条,跳转到自我评价编辑页面
         */
        ll_advantage.setOnClickListener(v -> {
            Intent intent = new Intent(this, MyAdvantageActivity.class);
            intent.putExtra("edit", true);
            // Request codes 1 to 7 are the same numbers onActivityResult switches on; a new editor
            // needs a new code in both places.
            startActivityForResult(intent, 1);
        });

        //添加求职期望
        tv_desire_title.setOnClickListener(v -> {
           int size = user.getJobDesire().size();
           if(size >= 3){
               Utility.showToastMsg("最多可以添加三个求职期望", this);
           }else {
               Intent intent = new Intent(this, JobDesireEditActivity.class);
               startActivityForResult(intent, 2);
           }
        });

        //添加工作经历
        tv_work_title.setOnClickListener(v -> {
            int size = user.getWorkExperience().size();
            if(size >= 5){
                Utility.showToastMsg("最多可以添加五份工作经历", this);
            }else {
                Intent intent = new Intent(this, WorkExperienceEditActivity.class);
                intent.putExtra("userRole", user.getUserInfo().getIdentity());
                startActivityForResult(intent, 3);
                // The flag is written when the editor is launched, not when it saves, so the work
                // badge is cleared from the next resume even if the user cancels.
                SharedPreUtil.putBoolean(this, WORK_EXPERIENCE_CLICKED + user.getUserInfo().getUuid(), true);
            }
        });

        //添加教育经历
        tv_edu_title.setOnClickListener(v -> {
           int size = user.getEducateExperience().size();
           if(size >= 3){
               Utility.showToastMsg("最多可以添加三份教育经历", getApplicationContext());
           }else {
               Intent intent = new Intent(this, EduEditActivity.class);
               startActivityForResult(intent, 4);
           }
        });

        //添加项目经历
        tv_project_title.setOnClickListener(v -> {
            int size = user.getProjectExperience().size();
            if(size >= 5){
                Utility.showToastMsg("最多可以添加五份项目经历", this);
            }else {
                Intent intent = new Intent(this, ProjectExperienceEditActivity.class);
                startActivityForResult(intent, 5);
                SharedPreUtil.putBoolean(this, PROJECT_EXPERIENCE_CLICKED + user.getUserInfo().getUuid(), true);
            }
        });

        //添加或者修改技能证书
        ll_certificates.setOnClickListener(v -> {
            // Taps repeated within 1500 ms are ignored so the certificate editor does not open
            // twice.
            if(Utility.isFastDoubleClick(1500)){
                return;
            }
            Intent intent = new Intent(this, CertificateActivity.class);
            // A non-null list is sent as "oldValue" so the editor opens in edit mode; without it
            // the editor adds new certificates.
            if(certificates != null) {//是修改!否则就是新增
                Bundle bundle = new Bundle();
                bundle.putSerializable("oldValue", certificates);
                intent.putExtras(bundle);
            }
            startActivityForResult(intent, 6);
            SharedPreUtil.putBoolean(this, CERTIFICATE_CLICKED + user.getUserInfo().getUuid(), true);
        });

        //基本信息编辑和头像编辑
        ll_basic.setOnClickListener(v -> {
            if(!Utility.isValidClick())return;
            Intent intent  = new Intent(this, UserInfoEditActivity.class);
            intent.putExtra("edit", true);
            startActivityForResult(intent, 7);
        });
    }

    /**
     * Appends the stored certificates to the field, creating the list if it is still null, then
     * redraws the labels. It is called only from initData.
     */
    private void initCertificates(){
        List<Certification> certificateList = UserData.INSTANCE.getUser(this).getCertification();
        if(certificates == null){
            certificates = new ArrayList<>();
        }

        for(Certification certificate: certificateList){
            certificates.add(certificate);
        }
        refreshCertificates();
    }

    private void initHeaderImage() {
        User user = UserData.INSTANCE.getUser(this);
        if (user != null && user.getUserInfo() != null) {
            ImageLoaderUtils.loadHeadUser(user.getUserInfo().getHeadImg(), cv_head, user.getUserInfo().getGender());
        }
    }

    /**
     * When the trimmed hobbies text is empty, ll_hobbies keeps its layout visibility.
     */
    private void initHobbies(){
        String hobbies = UserData.INSTANCE.getUser(this).getUserInfo().getHobbies().trim();
        if(hobbies.length() != 0){
            ll_hobbies.setVisibility(View.VISIBLE);
            tv_hobbies_info.setText(hobbies);
        }
    }

    /**
     * 给我的求职期望添加展示行
     */
    private void initDesireList() {
        // The adapter gets the list from getJobDesireInCopy, and the click position is sent to the
        // editor as "position" together with "edit"=true.
        jobAdapter = new ResumeDesireAdapter(this, UserData.INSTANCE.getUser(this).getJobDesireInCopy());
        lv_desire.setAdapter(jobAdapter);
        Utility.setListViewHeightBasedOnChildren(lv_desire);
        lv_desire.setOnItemClickListener((parent, view, position, id) -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) return;
            Intent intent = new Intent(this, JobDesireEditActivity.class);
            intent.putExtra("edit", true);
            intent.putExtra("position", position);
            startActivityForResult(intent, 2);
        });
    }

    /**
     * 给我的工作经历添加展示行
     */
    private void initWorkList() {
        // The stored work list is sorted in place before getWorkExperienceInCopy hands the adapter
        // its list, so the shown rows and the "position" extra follow that sort order.
        Collections.sort(UserData.INSTANCE.getUser(this).getWorkExperience());
        workAdapter = new ResumeWorkAdapter(this, UserData.INSTANCE.getUser(this).getWorkExperienceInCopy());
        lv_work_exp.setAdapter(workAdapter);
        // Sizes the ListView to all of its rows.
        Utility.setListViewHeightBasedOnChildren(lv_work_exp);

        lv_work_exp.setOnItemClickListener((parent, view, position, id) -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) return;
            Intent intent = new Intent(this, WorkExperienceEditActivity.class);
            intent.putExtra("edit", true);
            intent.putExtra("position", position);
            intent.putExtra("userRole", UserData.INSTANCE.getUser(this).getUserInfo().getIdentity());
            startActivityForResult(intent, 3);
            SharedPreUtil.putBoolean(this, WORK_EXPERIENCE_CLICKED + UserData.INSTANCE.getUser(this).getUserInfo().getUuid(), true);
        });

        // The placeholder stays in the layout but shrinks to text size 6 when there are entries
        // and uses 15 when the list is empty.
        if(lv_work_exp.getAdapter().getCount() > 0) {
            tv_work_exp_placeholder.setTextSize(6);
        } else {
            tv_work_exp_placeholder.setTextSize(15);
        }
    }

    /**
     * 给我的教育经历添加展示行
     */
    private void initEduList() {
        Collections.sort(UserData.INSTANCE.getUser(this).getEducateExperience());
       ResumeEduAdapter eduAdapter = new ResumeEduAdapter(this, UserData.INSTANCE.getUser(this).getEducateExperienceInCopy());
        lv_edu_exp.setAdapter(eduAdapter);
        Utility.setListViewHeightBasedOnChildren(lv_edu_exp);

        lv_edu_exp.setOnItemClickListener((parent, view, position, id) -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) return;
            Intent intent = new Intent(this, EduEditActivity.class);
            intent.putExtra("edit", true);
            intent.putExtra("position", position);
            startActivityForResult(intent, 4);
        });
    }

    /**
     * 给我的项目经历添加展示行
     */
    private void initProjectList() {
        Collections.sort(UserData.INSTANCE.getUser(this).getProjectExperience());
        ResumeProjectAdapter projectAdapter = new ResumeProjectAdapter(this, UserData.INSTANCE.getUser(this).getProjectExperienceInCopy());
        lv_project_exp.setAdapter(projectAdapter);
        Utility.setListViewHeightBasedOnChildren(lv_project_exp);

        lv_project_exp.setOnItemClickListener((parent, view, position, id) -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) return;
            Intent intent = new Intent(this, ProjectExperienceEditActivity.class);
            intent.putExtra("edit", true);
            intent.putExtra("position", position);
            startActivityForResult(intent, 5);
        });
        // Unlike the work placeholder, the project placeholder is hidden entirely when any project
        // exists.
        if(lv_project_exp.getAdapter().getCount() > 0) {
            tv_project_placeholder.setVisibility(View.GONE);
        } else {
            tv_project_placeholder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes only the avatar and name; it is used after the basic-info editor (code 7) returns,
     * while the age, degree and experience line waits for onResume.
     */
    private void refreshBasicInfo(){
        initHeaderImage();
        tv_name.setText(UserData.INSTANCE.getUser(this).getUserInfo().getName());
    }

    private void refreshBasicInfo(User user){
        final Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR); //获取当前年月
        // Calendar.MONTH is zero-based, so 1 is added to compare against the 1-12 month stored
        // after the dot.
        int month = ca.get(Calendar.MONTH) + 1;

        String userWorkYear = user.getUserInfo().getWorkYear();
        String userBirth = user.getUserInfo().getBirthday();
        String userAge = getAge(year, month, userBirth);
        String userDegee = EduLevelDialogFragment.getDegreeByLevelId(getMaxDegreeCode(user.getEducateExperience()));
        String workYearResult = getWorkYear(year, month, userWorkYear);
        // Joins three parts with " • ", for example "24岁 • degree text • 3年经验".
        tv_basic.setText(userAge + " • " + userDegee + " • " + workYearResult);
    }

    /**
     * 给我的技能证书添加展示行
     */
    private void refreshCertificates(){
        // Clears the labels before adding one per certificate so a replaced list does not leave
        // old labels behind.
        al_certificates.clear();
        for(Certification certification: certificates){
            al_certificates.addLabel(certification.getName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor usually returns no Intent, so nothing is refreshed; any result that
        // carries data but is not RESULT_OK is also ignored by the switch.
        if (data == null) {
            return;
        }

        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1://自我评价
                        tv_adv.setText(UserData.INSTANCE.getUser(this).getUserInfo().getAdvantage());
                        break;
                    case 2://期望职位
                        initDesireList();
                        break;
                    case 3://工作经历
                        initWorkList();
                        break;
                    case 4://教育经历
                        initEduList();
                        break;
                    case 5://项目经历
                        initProjectList();
                        break;
                    case 6:
                        // The editor returns the full new list under "certificates", and it
                        // replaces the field instead of being merged.
                        certificates = (ArrayList<Certification>) data.getSerializableExtra("certificates");
                        refreshCertificates();
                        break;
                    case 7:
                        refreshBasicInfo();
                        // The work list is rebuilt after a basic-info edit because a role change
                        // switches the work section between work and internship.
                        initWorkList();
                        break;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any view is bound when the base class's isResuming flag is set, so
        // initData does not run in that case.
        if (isResuming.get()) return;
        setContentView(R.layout.activity_my_online_resume);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_basic = (TextView) findViewById(R.id.tv_basic);
        tv_adv = (TextView) findViewById(R.id.tv_adv_info);
        tv_desire_title = (TextView) findViewById(R.id.tv_desire_title);
        tv_work_title = (TextView) findViewById(R.id.tv_work_title);
        tv_edu_title = (TextView) findViewById(R.id.tv_edu_title);
        tv_project_title = (TextView) findViewById(R.id.tv_project_title);
        tv_project_placeholder = (TextView) findViewById(R.id.tv_project_placeholder);
        tv_work_exp_placeholder = (TextView) findViewById(R.id.tv_work_exp_placeholder);
        tv_certificates_title = (TextView) findViewById(R.id.tv_certificates_title);
        al_certificates = (AutoLabelUI) findViewById(R.id.al_certificates);
        lv_desire = (ListView) findViewById(R.id.lv_desire);
        lv_work_exp = (ListView) findViewById(R.id.lv_work_exp);
        lv_edu_exp = (ListView) findViewById(R.id.lv_edu_exp);
        lv_project_exp = (ListView) findViewById(R.id.lv_project_exp);
        bt_back = (Button) findViewById(R.id.bt_back);
        ll_advantage = (LinearLayout) findViewById(R.id.ll_advantage);
        ll_certificates = (LinearLayout) findViewById(R.id.ll_certificates);
        ll_basic = (LinearLayout) findViewById(R.id.ll_basic);
        // The avatar view uses the R.id.recruit_header_url id.
        cv_head = (CircleImageView) findViewById(R.id.recruit_header_url);
        initData();
    }

    //导出按钮的点击事件处理
    public void onExport(View view){
        // Both navigation handlers pass true to isValidClickWithNetWorkCheck and start their
        // screen without expecting a result.
        if(!Utility.isValidClickWithNetWorkCheck(this, true))return;
        Intent intent = new Intent(this, OnLineResumeExportActivity.class);
        startActivity(intent);
    }

    //预览按钮的点击事件处理
    public void onPreview(View view){
        if(!Utility.isValidClickWithNetWorkCheck(this, true))return;
        Intent intent = new Intent(this, OnLineResumePreviewActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same early return as in onCreate; otherwise each resume redraws the summary line,
        // the work title and the badges.
        if (isResuming.get()) return;

        if(workAdapter != null){
            workAdapter.notifyDataSetChanged();
        }

        if(jobAdapter != null){
            jobAdapter.notifyDataSetChanged();
        }
        User user = UserData.INSTANCE.getUser(this);
        refreshBasicInfo(user);
        tv_work_title.setText(getString(UserRole.getUserRole(user.getUserInfo().getIdentity()) == UserRole.BUSINESS_MAN?
                R.string.work_title:R.string.work_title_intern));

        checkUnCompletedItem(user);
    }
}
