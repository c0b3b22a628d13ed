/*
 * Collects the user's education entry (school, level, major and study period) during sign-up. It
 * prefills from the first education record of the cached user, or from a default level with a
 * period derived from the birth year. School and major are typed in a separate edit activity and
 * come back through onActivityResult under request codes 1 and 2, while level and period come from
 * dialog fragments. Each input path re-evaluates isDataCompleted to enable the next button. submit
 * posts the entry on a worker thread and moves on to JobDesireActivity on a 200 response.
 */
package com.example.android.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.fragment.EduLevelDialogFragment;
import com.example.android.fragment.YearDialogFragment;
import com.example.android.listener.OnDataInputListener;
import com.example.android.ui.CommonCompletableEditActivity;
import com.example.android.ui.EpinBaseActivity;
import com.example.android.utils.Utility;
import com.example.jobAndroid.R;
import com.hyphenate.common.api.UserApiImpl;
import com.hyphenate.common.data.IdentityCache;
import com.hyphenate.common.data.holder.user.UserData;
import com.hyphenate.common.model.RequestInfo;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.model.ResponseId;
import com.hyphenate.common.model.user.EducateExperience;
import com.hyphenate.common.model.user.User;
import com.hyphenate.common.utils.SharedPreUtil;
import com.hyphenate.common.utils.progress.NormalProgressDialog;

public class EducationActivity extends EpinBaseActivity {
    public TextView tv_school;
    public TextView tv_level;
    public TextView tv_major;
    public TextView tv_duration;
    public TextView tv_next;
    public LinearLayout ll_major;
    public Button bt_next;
    public Button bt_return;

    /**
     * Cached user from UserData; initData, submit and back all read it, and submit edits its first
     * education entry in place so the id returned by the server stays attached to that entry.
     */
    public User user;

    /**
     * Set once the user picks a period in the year dialog; from then on refreshDurationByLevel
     * leaves tv_duration alone, so changing the level no longer overwrites the chosen years.
     */
    public boolean manualSetDuration = false;
    /**
     * Placeholder for any derived year earlier than 1990; refreshDurationByLevel appends the same
     * text as a literal.
     */
    public static final String BEFORE_1990 = "1990以前";


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When the base class reports isResuming, onCreate stops right after super, so no layout,
        // views or listeners are set up in this call.
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_education);
        initData();
        // Stores registration status 2 under a key built from the user's uuid; skipped when the
        // user, its info or the uuid is missing.
        if (user != null && user.getUserInfo() != null && !TextUtils.isEmpty(user.getUserInfo().getUuid())) {
            SharedPreUtil.putInt(this, "user_reg_status_" + user.getUserInfo().getUuid(), 2);
        }
        setClickEvents();
    }

    private void initData() {
        tv_school = findViewById(R.id.tv_school);
        tv_level = findViewById(R.id.tv_level);
        tv_major = findViewById(R.id.tv_major);
        tv_duration = findViewById(R.id.tv_duration);
        tv_next = findViewById(R.id.tv_next);
        bt_next = findViewById(R.id.bt_next);
        bt_return = findViewById(R.id.bt_return);
        ll_major = findViewById(R.id.ll_major);

        // With no user or no education entries, the form starts at the default level with a
        // derived period; if user is null, the birthday lookup in refreshDurationByLevel throws
        // inside its try and the period stays blank.
        user = UserData.INSTANCE.getUser(this);
        if (user == null || user.getEducateExperience().isEmpty()) {
            tv_level.setText("本科 • 全日制");
            refreshDurationByLevel();
        } else {
            // Only the first education entry is shown here, and it is the same entry that submit
            // later edits.
            EducateExperience edu = user.getEducateExperience().get(0);
            tv_school.setText(edu.getSchoolName());
            tv_major.setText(edu.getMajorName());
            String startTime = edu.getStartTime();
            String endTime = edu.getEndTime();
            // The stored period is shown only when both start and end are non-empty; this branch
            // derives no default, so tv_duration can stay blank.
            if (startTime != null && endTime != null && !startTime.isEmpty() && !endTime.isEmpty()) {
                tv_duration.setText(edu.getStartTime() + "-" + edu.getEndTime());
            }
            // The label is built from the stored degree id plus the full-time index; submit later
            // derives both back from this text.
            tv_level.setText(EduLevelDialogFragment.getLevelValueById(edu.getEduDegree(), edu.getFullTimeInIndex()));
            if (edu.getEduDegree() == 1 || edu.getEduDegree() == 3) {
                // levels 1 and 3 need no major
                ll_major.setVisibility(View.GONE);
            }
        }

        // The button starts off here; elsewhere only a level change can disable it again, other
        // inputs only enable it.
        bt_next.setEnabled(isDataCompleted());
    }

    /**
     * Checks raw text without trimming, so a value made of spaces counts as filled here even
     * though checkDataCompletion rejects it; the major counts only when the level requires one.
     */
    private boolean isDataCompleted() {
        boolean result = !tv_school.getText().toString().isEmpty() && !tv_level.getText().toString().isEmpty() && !tv_duration.getText().toString().isEmpty();

        if (!isMajorRequired()) {
            return result;
        }
        return result && !tv_major.getText().toString().isEmpty();
    }

    /**
     * Maps the current level text to its id; ids 1 and 3 mean no major is needed, and every other
     * id requires one.
     */
    private boolean isMajorRequired() {
        int id = EduLevelDialogFragment.getLevelIdByValue(tv_level.getText().toString());
        return !(id == 1 || id == 3);
    }

    /**
     * Derives a default study period from the birth year and the level, unless the user has
     * already picked one by hand.
     */
    private void refreshDurationByLevel() {
        if (manualSetDuration)
            return;

        String level = tv_level.getText().toString();
        System.out.println("level:" + level);
        if (!level.isEmpty()) {
            // Keeps only the level name before the separator, e.g. "大专 • 全日制" gives "大专"; labels
            // without " • " are split on "·" instead.
            String value = level.contains(" • ") ? level.split(" • ")[0] : level.split("·")[0];
            int initialYear = 0;
            int finalYear = 0;

            try {
                // The birth year is the part of the birthday before the first dot, e.g.
                // "2000.05.01" gives 2000; a missing birthday or a non-numeric year throws, and
                // the empty catch leaves the period unchanged.
                initialYear = Integer.valueOf(user.getUserInfo().getBirthday().split("\\.")[0]);
                int age = -1;

                // Starting age per level; any name not listed, such as the default "本科", leaves
                // age at -1 and falls to the default branch.
                switch (value) {
                    case "初中及以下":
                        age = 12;
                        break;
                    case "中专/中技":
                        age = 15;
                        break;
                    case "高中":
                        age = 15;
                        break;
                    case "大专":
                        age = 18;
                        break;
                    case "硕士":
                        age = 22;
                        break;
                    case "博士":
                        age = 25;
                        break;
                }


                // Each listed age is added to the birth year and the span is three years, e.g.
                // birth year 2000 with "硕士" gives 2022-2025.
                switch (age) {
                    case 15:
                        initialYear += 15;
                        finalYear = initialYear + 3;
                        break;
                    case 12:
                        initialYear += 12;
                        finalYear = initialYear + 3;
                        break;
                    case 25:
                        initialYear += 25;
                        finalYear = initialYear + 3;
                        break;
                    case 22:
                    case 18:
                        initialYear += age;
                        finalYear = initialYear + 3;
                        break;
                    default:
                        // 本科 and unrecognized levels: four years from age 18
                        initialYear += 18;
                        // For example, birth year 2000 gives 2018-2022.
                        finalYear = initialYear + 4;
                        break;
                }

                StringBuilder builder = new StringBuilder();

                // Years before 1990 become the placeholder, so birth year 1970 with "本科" yields
                // "1990以前-1992"; submit later splits on "-", and the placeholder contains no
                // hyphen.
                if (initialYear < 1990) {
                    builder.append("1990以前");
                } else {
                    builder.append(initialYear);
                }

                builder.append("-");

                if (finalYear < 1990) {
                    builder.append("1990以前");
                } else {
                    builder.append(finalYear);
                }

                tv_duration.setText(builder);

            } catch (Exception e) {

            }
        }


    }

    private void setClickEvents() {
        // The school is typed in CommonCompletableEditActivity with the current text prefilled and
        // limit 35; the result comes back as request code 1.
        tv_school.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) {
                return;
            }
            Intent intent = new Intent(this, CommonCompletableEditActivity.class);
            intent.putExtra("type", "学校");
            intent.putExtra("hint", "输入学校名称");
            intent.putExtra("name", tv_school.getText().toString());
            intent.putExtra("limit", 35);
            intent.putExtra("esIndex", "epin_keyword_school");
            startActivityForResult(intent, 1);
        });

        tv_level.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this, true)) {
                return;
            }
            EduLevelDialogFragment dialogFragment = new EduLevelDialogFragment();
            dialogFragment.setName("学历");
            dialogFragment.setInitValue(tv_level.getText().toString());
            dialogFragment.show(getSupportFragmentManager(), null);
            // The listener is attached after show. On each pick it reruns the derived period
            // (skipped once the period was set by hand), toggles the major row and recomputes the
            // button state, which is the only path that can disable the button.
            dialogFragment.setOnDataInputListener((OnDataInputListener<String>) data -> {
                tv_level.setText(data);
                refreshDurationByLevel();
                ll_major.setVisibility(isMajorRequired() ? View.VISIBLE : View.GONE);
                bt_next.setEnabled(isDataCompleted());
            });
        });

        // The major uses the same edit screen with limit 20 and comes back as request code 2.
        tv_major.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this, true)) {
                return;
            }
            Intent intent = new Intent(this, CommonCompletableEditActivity.class);
            intent.putExtra("type", "专业");
            intent.putExtra("hint", "请输入专业名称");
            intent.putExtra("name", tv_major.getText().toString());
            intent.putExtra("limit", 20);
            intent.putExtra("esIndex", "epin_keyword_major");
            startActivityForResult(intent, 2);
        });

        tv_duration.setOnClickListener(v -> {
            YearDialogFragment dialogFragment = new YearDialogFragment();
            dialogFragment.setName("时间段");
            dialogFragment.setValue(tv_duration.getText().toString());
            dialogFragment.show(getSupportFragmentManager(), null);
            // Picking a period marks it as manual and can only enable the next button, never
            // disable it.
            dialogFragment.setOnDataInputListener((OnDataInputListener<String>) data -> {
                tv_duration.setText(data);
                manualSetDuration = true;
                if (isDataCompleted()) {
                    bt_next.setEnabled(true);
                }
            });
        });

        // Submits without checkDataCompletion, relying on the button being enabled only once
        // isDataCompleted holds.
        bt_next.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(this)) {
                return;
            }
            submit();

        });

        // The text link stays clickable whatever the button state, so it validates first and
        // points the user at the first missing field.
        tv_next.setOnClickListener(v -> {
            if (Utility.isFastDoubleClick()) {
                return;
            }
            if (!checkDataCompletion()) {
                return;
            }
            submit();
        });

        bt_return.setOnClickListener(v -> back(null));
    }

    /**
     * Fields are checked in on-screen order, and only the first empty one is shaken and toasted;
     * values are trimmed, so input made only of whitespace fails.
     */
    private boolean checkDataCompletion() {
        if (tv_school.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_school, this);
            Utility.showToastMsg("请输入学校名称", this);
            return false;
        }

        if (tv_level.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_level, this);
            Utility.showToastMsg("请选择学历", this);
            return false;
        }

        if (isMajorRequired() && tv_major.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_major, this);
            Utility.showToastMsg("请填写专业名称", this);
            return false;
        }

        if (tv_duration.getText().toString().trim().isEmpty()) {
            Utility.shakeDeprecated(tv_duration, this);
            Utility.showToastMsg("请选择时间段", this);
            return false;
        }

        return true;
    }

    private void submit() {
        // The loading dialog stays up until the response returns; the request itself runs on a new
        // thread.
        NormalProgressDialog.showLoading(this, "正在保存...");

        new Thread(() -> {

            EducateExperience edu;

            // Reuses the first entry, or creates and appends one when the list is empty, so this
            // form always edits the first entry.
            if (user.getEducateExperience().isEmpty()) {
                edu = new EducateExperience();
                user.getEducateExperience().add(edu);
            } else {
                edu = user.getEducateExperience().get(0);
            }


            edu.setEduDegree(EduLevelDialogFragment.getLevelIdByValue(tv_level.getText().toString()));
            edu.setFullTime(EduLevelDialogFragment.getFullTimeByValue(tv_level.getText().toString()));
            edu.setSchoolName(tv_school.getText().toString());

            // When no major is required, a reused entry keeps its previous major name.
            if (isMajorRequired()) {
                edu.setMajorName(tv_major.getText().toString());
            }

            // The period text is split on "-", so "2018-2022" stores start 2018 and end 2022.
            String timestamp = tv_duration.getText().toString();
            edu.setStartTime(timestamp.split("-")[0]);
            edu.setEndTime(timestamp.split("-")[1]);

            // The request carries the user's uuid, the cached token and the edited entry.
            RequestInfo<EducateExperience> body = new RequestInfo<EducateExperience>();
            body.setUuid(user.getUserInfo().getUuid());
            body.setToken(IdentityCache.INSTANCE.getToken(this));
            body.setRequestBody(edu);

            ResponseBody resBody = UserApiImpl.getInstance().postEducateExperience(body, this);

            NormalProgressDialog.stopLoading();
            // Returns without further handling when authenticationValid rejects the response code.
            if (!Utility.authenticationValid(this, resBody.getCode())) {
                return;
            }
            // Non-200 codes show the server message on the UI thread and stay on this screen; on
            // success the returned id is written to the first entry before JobDesireActivity
            // starts.
            if (resBody.getCode() != 200) {

                runOnUiThread(() -> Utility.showToastMsg(resBody.getMessage(), this));

            } else {
                Intent it = new Intent(this, JobDesireActivity.class);
                ResponseId out = (ResponseId) resBody.getData();
                // 教育经历赋值id
                user.getEducateExperience().get(0).setId(out.getId());
                startActivity(it);
            }

        }).start();
    }

    @Override
    public void back(View v) {
        if (!Utility.isValidClick()) {
            return;
        }

        Intent it;

        // Identity 2 always goes back to UserInfoActivity; other users go to
        // WorkExperienceActivity when a work-year value is set and does not start with "无工作", and
        // to UserInfoActivity otherwise.
        if (user.getUserInfo().getIdentity() == 2) {
            it = new Intent(this, UserInfoActivity.class);
        } else {
            if (!TextUtils.isEmpty(user.getUserInfo().getWorkYear()) && !user.getUserInfo().getWorkYear().startsWith("无工作")) {
                it = new Intent(this, WorkExperienceActivity.class);
            } else {
                it = new Intent(this, UserInfoActivity.class);
            }
        }
        // This screen is finished after the previous step starts, with a slide-right transition.
        startActivity(it);
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * 监听用户填写信息页面
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // Both edit screens return their text under "name"; results other than RESULT_OK are
        // ignored.
        String name = data.getStringExtra("name");
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // School result: the text turns black and the button may be enabled, never
                    // disabled.
                    tv_school.setText(name);
                    tv_school.setTextColor(Color.BLACK);
                    if (isDataCompleted()) {
                        bt_next.setEnabled(true);
                    }
                    break;
                case 2:
                    // Major result, handled the same way as the school.
                    tv_major.setText(name);
                    tv_major.setTextColor(Color.BLACK);
                    if (isDataCompleted()) {
                        bt_next.setEnabled(true);
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        // Reloads the cached user when it is unset, e.g. after onCreate returned early on
        // isResuming, before the base class's onResume runs.
        if (user == null) {
            user = UserData.INSTANCE.getUser(this);
        }
        super.onResume();
    }
}
