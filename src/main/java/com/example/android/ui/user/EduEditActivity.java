/*
 * Lets the user add, edit or delete one education entry in the cached user's education list. The
 * intent extras "edit" and "position" choose the mode. In edit mode the fields are filled from the
 * entry at that index. In add mode a default level is shown and a duration is derived from the
 * user's birthday. School, major and school experience are typed in separate editor activities
 * whose results come back through onActivityResult, while level and duration come from dialog
 * fragments. Saving validates the fields, then a worker thread posts the entry, changing the
 * cached list in place and rolling it back on failure; success finishes with RESULT_OK.
 */
package com.example.android.ui.user;

import android.content.Intent;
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
import com.example.android.ui.CommonEditActivity;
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
import com.hyphenate.common.utils.progress.NormalProgressDialog;

public class EduEditActivity extends EpinBaseActivity {
    public static final String TAG = "EduEdit";
    /**
     * Taken from UserData when the screen starts. Its education list is read and changed in place
     * by submit, not copied, so edits stay on this same object.
     */
    public User user;
    public TextView tv_school, tv_level, tv_major, tv_duration, tv_experience, tv_save;
    public Button bt_remove, bt_return, bt_save;
    public LinearLayout ll_major;

    /**
     * Label written in place of a year whenever a derived start or end year falls before 1990.
     */
    public static final String BEFORE_1990 = "1990以前";

    /**
     * Becomes true once the user picks a duration in the dialog. From then on, changing the level
     * no longer overwrites the duration.
     */
    public boolean manualSetDuration = false;
    /**
     * Read from the "edit" extra and stays false when the intent carries no extras.
     */
    public boolean isEdit;
    /**
     * Index into the user's education list. It stays -1 in add mode and is only read on the edit
     * and delete paths.
     */
    public int position = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class flag isResuming is set, this returns right after super, so no
        // layout, views or listeners are set up.
        if (isResuming.get()) {
            return;
        }
        setContentView(R.layout.activity_edu_edit);
        initData();
        setClickEvents();
    }

    private void initData() {
        tv_school = findViewById(R.id.tv_school);
        tv_level = findViewById(R.id.tv_level);
        tv_major = findViewById(R.id.tv_major);
        tv_duration = findViewById(R.id.tv_duration);
        tv_experience = findViewById(R.id.tv_experience);
        bt_return = findViewById(R.id.bt_return);
        bt_save = findViewById(R.id.bt_save);
        bt_remove = findViewById(R.id.bt_remove);
        tv_save = findViewById(R.id.tv_save);
        ll_major = findViewById(R.id.ll_major);

        // If this is null, neither branch below runs and the views keep their layout defaults.
        user = UserData.INSTANCE.getUser(this);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            isEdit = intent.getExtras().getBoolean("edit");
        }

        if (user != null) {
            if (isEdit) {
                // Remove is offered only when more than one entry exists, so the last remaining
                // entry cannot be deleted from here.
                if (user.getEducateExperience().size() > 1) {
                    bt_remove.setVisibility(View.VISIBLE);
                } else {
                    bt_remove.setVisibility(View.GONE);
                }

                // 当已有教育经历时，编辑此经历。
                position = intent.getExtras().getInt("position");
                // The position extra is used directly as a list index, so it must lie within the
                // list's bounds.
                EducateExperience educateExperience = user.getEducateExperience().get(position);
                tv_school.setText(educateExperience.getSchoolName());
                tv_major.setText(educateExperience.getMajorName());
                // Builds the level text from the degree id and the full-time index. On save,
                // getLevelIdByValue and getFullTimeByValue parse this same text back.
                tv_level.setText(EduLevelDialogFragment.getLevelValueById(educateExperience.getEduDegree(), educateExperience.getFullTimeInIndex()));
                // Degrees 1 and 3 are the ids that isMajorRequired exempts, so the major row is
                // hidden for them.
                if (educateExperience.getEduDegree() == 1 || educateExperience.getEduDegree() == 3) {
                    ll_major.setVisibility(View.GONE);
                }
                // Start and end are joined with "-" so that submit can split them back apart.
                tv_duration.setText(educateExperience.getStartTime() + "-" + educateExperience.getEndTime());
                tv_experience.setText(educateExperience.getSchoolExperience());
                findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
            } else {
                // 否则，新增经历。
                tv_level.setText("本科 • 全日制");
                // manualSetDuration is still false at this point, so the duration is filled from
                // the birthday and the default level.
                refreshDurationByLevel();
                bt_remove.setVisibility(View.GONE);
            }
        }
    }


    private void setClickEvents() {
        // 点击学校
        tv_school.setOnClickListener(v -> {

            // When Utility.isValidClick returns false, the click is dropped and no editor opens.
            if (!Utility.isValidClick()) {
                return;
            }

            Intent intent = new Intent(this, CommonCompletableEditActivity.class);
            intent.putExtra("type", "学校");
            intent.putExtra("hint", "输入学校名称");
            intent.putExtra("name", tv_school.getText().toString());
            intent.putExtra("limit", 35);
            intent.putExtra("esIndex", "epin_keyword_school");
            // Request code 1 maps to the school case in onActivityResult. The current text and a
            // 35-character limit are passed to the editor.
            startActivityForResult(intent, 1);


        });

        // 点击学历
        tv_level.setOnClickListener(v -> {
            if (!Utility.isValidClick()) {
                return;
            }

            EduLevelDialogFragment educateLevelDialogFragment = new EduLevelDialogFragment();
            educateLevelDialogFragment.setName("学历");
            educateLevelDialogFragment.setInitValue(tv_level.getText().toString());
            educateLevelDialogFragment.show(getSupportFragmentManager(), null);
            educateLevelDialogFragment.setOnDataInputListener((OnDataInputListener<String>) data -> {
                // The chosen text replaces the level. The duration is then recomputed, which does
                // nothing in edit mode or after a manual pick. The major row is shown only if the
                // new level needs a major.
                tv_level.setText(data);
                // 如果没有手动设置过时间段并且新增一段经历
                refreshDurationByLevel();

                ll_major.setVisibility(isMajorRequired() ? View.VISIBLE : View.GONE);
            });
        });

        // 点击专业
        tv_major.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(EduEditActivity.this)) {
                return;
            }

            Intent intent = new Intent(this, CommonCompletableEditActivity.class);
            intent.putExtra("type", "专业");
            intent.putExtra("hint", "填写专业名称");
            intent.putExtra("name", tv_major.getText().toString());
            intent.putExtra("limit", 20);
            intent.putExtra("esIndex", "epin_keyword_major");
            // Request code 2 maps to the major case in onActivityResult, with a 20-character
            // limit.
            startActivityForResult(intent, 2);


        });

        // 点击时间段
        tv_duration.setOnClickListener(v -> {

            YearDialogFragment yearDialogFragment = new YearDialogFragment();
            yearDialogFragment.setName("时间段");
            yearDialogFragment.setValue(tv_duration.getText().toString());
            yearDialogFragment.show(getSupportFragmentManager(), null);
            yearDialogFragment.setOnDataInputListener((OnDataInputListener<String>) data -> {
                tv_duration.setText(data);
                // Marks the duration as chosen by hand, so later level changes keep it.
                manualSetDuration = true;
            });

        });


        // 点击在校经历
        tv_experience.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(EduEditActivity.this)) {
                return;
            }


            Intent intent = new Intent(this, CommonEditActivity.class);
            intent.putExtra("type", "在校经历");
            intent.putExtra("name", tv_experience.getText().toString());
            intent.putExtra("limit", 300);
            intent.putExtra("hint", "请输入在校经历，例如：主要课程，荣誉证书，实践活动等");
            // allowEmpty lets the experience be cleared, and checkDataCompletion never checks this
            // field.
            intent.putExtra("allowEmpty", true);
            startActivityForResult(intent, 3);
        });


        // bt_save and tv_save run the same steps. isFastDoubleClick drops rapid repeats, and
        // submit only starts after every required field passes.
        bt_save.setOnClickListener(v -> {
            if (Utility.isFastDoubleClick()) {
                return;
            }
            if (checkDataCompletion()) {
                // 保存
                submit();
            }
        });

        tv_save.setOnClickListener(v -> {
            if (Utility.isFastDoubleClick()) {
                return;
            }
            if (checkDataCompletion()) {
                // 保存
                submit();
            }
        });

        bt_return.setOnClickListener(v -> {
            finish();
        });

        // Deletes the entry at position through submit(true) without validating the fields.
        bt_remove.setOnClickListener(v -> {
            if (!Utility.isValidClickWithNetWorkCheck(EduEditActivity.this)) {
                return;
            }
            // 删除
            submit(true);
        });
    }

    /**
     * Guesses a start and end year from the birth year plus a typical starting age for the level.
     * Example: birthday "2000.05.01" with level "本科 • 全日制" gives 2000+18=2018 and 2018+4=2022, so
     * the duration becomes "2018-2022".
     */
    private void refreshDurationByLevel() {
        // Edited entries and durations picked by hand are never overwritten.
        if (manualSetDuration || isEdit) return;

        String level = tv_level.getText().toString();
        System.out.println("level:" + level);
        if (!level.isEmpty()) {
            // The level text has the form degree, separator, study mode, using either " • " or
            // "·". Only the degree part before the separator chooses the case below.
            if (level.contains(" • ")) {
                level = level.split(" • ")[0];
            } else {
                level = level.split("·")[0];
            }
            try {
                // Takes the year as the text before the first dot of the birthday. A missing
                // birthday or a non-numeric year throws and lands in the empty catch, which leaves
                // the duration unchanged.
                int beginYear = Integer.valueOf(user.getUserInfo().getBirthday().split("\\.")[0]);
                int endYear;

                int plusYear;
                int studyYears = 3;
                // plusYear is added to the birth year to get the start year, and studyYears is the
                // length of study. Unknown levels fall back to 18 and 4, the same as "本科".
                switch (level) {
                    case "初中及以下":
                        plusYear = 12;
                        break;
                    case "中专/中技":
                        plusYear = 15;
                        break;
                    case "高中":
                        plusYear = 15;
                        break;
                    case "本科":
                        plusYear = 18;
                        studyYears = 4;
                        break;
                    case "大专":
                        plusYear = 18;
                        break;
                    case "硕士":
                        plusYear = 22;
                        break;
                    case "博士":
                        plusYear = 25;
                        break;
                    default:
                        plusYear = 18;
                        studyYears = 4;
                }

                beginYear += plusYear;
                endYear = beginYear + studyYears;

                // 如果开始时间在1990年前
                StringBuilder durationBuilder = new StringBuilder();
                // Example: birth year 1965 with "本科" gives a start of 1983 and an end of 1987,
                // both before 1990, so both sides show BEFORE_1990.
                if (beginYear < 1990) {
                    durationBuilder.append(BEFORE_1990);
                } else {
                    durationBuilder.append(beginYear);
                }
                durationBuilder.append("-");
                // 如果结束时间在1990年前
                if (endYear < 1990) {
                    durationBuilder.append(BEFORE_1990);
                } else {
                    durationBuilder.append(endYear);
                }
                tv_duration.setText(durationBuilder);
            } catch (Exception e) {
                // 生日缺失或格式不对时不自动填写时间段
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent leaves every field unchanged.
        if (data == null) {
            return;
        }
        String result = data.getStringExtra("name");
        // Only RESULT_OK writes a value, and the request code picks the field. Cancelled or
        // unknown codes change nothing.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1:
                        tv_school.setText(result);
                        break;
                    case 2:
                        tv_major.setText(result);
                        break;
                    case 3:
                        tv_experience.setText(result);
                        break;
                }
                break;
            case RESULT_CANCELED:
                break;
        }

    }

    private void submit() {
        submit(false);
    }

    /**
     * Checks the fields in order: school, level, major (only when required), then duration. The
     * first empty field shakes and its message is shown as a toast. Returns true only when all
     * checks pass. The experience field is never checked.
     */
    private boolean checkDataCompletion() {
        boolean result = false;
        String message = "";
        if (((TextUtils.isEmpty(tv_school.getText().toString().trim())))) {
            Utility.shakeDeprecated(tv_school, this);
            message = "请输入学校名称";
        } else if (TextUtils.isEmpty(tv_level.getText().toString().trim())) {
            Utility.shakeDeprecated(tv_level, this);
            message = "请选择学历";
        } else if (isMajorRequired() && TextUtils.isEmpty((tv_major.getText().toString().trim()))) {
            Utility.shakeDeprecated(tv_major, this);
            message = "请填写专业名称";
        } else if (TextUtils.isEmpty(tv_duration.getText().toString().trim())) {
            Utility.shakeDeprecated(tv_duration, this);
            message = "请选择时间段";
        } else {
            result = true;
        }
        if (!result) {
            Utility.showToastMsg(message, this);
        }
        return result;
    }

    /**
     * Parses the level id from the current level text. Every id except 1 and 3 needs a major name.
     */
    private boolean isMajorRequired() {
        return EduLevelDialogFragment.getLevelIdByValue(tv_level.getText().toString()) != 1
                && EduLevelDialogFragment.getLevelIdByValue(tv_level.getText().toString()) != 3;
    }

    /**
     * Copies the seven editable fields but not the id, so a snapshot can be restored onto the same
     * server entry.
     */
    private static void copyFields(EducateExperience from, EducateExperience to) {
        to.setEduDegree(from.getEduDegree());
        to.setFullTime(from.isFullTime());
        to.setSchoolName(from.getSchoolName());
        to.setMajorName(from.getMajorName());
        to.setStartTime(from.getStartTime());
        to.setEndTime(from.getEndTime());
        to.setSchoolExperience(from.getSchoolExperience());
    }

    private void showErrorToast(String msg) {
        // submit runs on a worker thread, and Android toasts must be shown from the UI thread, so
        // the toast is posted there.
        runOnUiThread(() -> Utility.showToastMsg(msg, this));
    }

    /**
     * Shows a loading dialog, then does the network work on a new thread. With delete true it
     * removes the entry at position. Otherwise it creates or updates an entry from the current
     * view texts.
     */
    private void submit(boolean delete) {
        NormalProgressDialog.showLoading(this, "正在保存...");
        new Thread(() -> {
            if (delete) {
                EducateExperience educateExperience = user.getEducateExperience().get(position);
                // Sends the user's uuid, the cached token and the entry's server id, and gets back
                // a success flag.
                boolean flag = UserApiImpl.getInstance().deleteEduExp(user.getUserInfo().getUuid(), IdentityCache.INSTANCE.getToken(EduEditActivity.this), educateExperience.getId(), EduEditActivity.this);
                // The dialog is closed before the result is checked, so it closes on both success
                // and failure.
                NormalProgressDialog.stopLoading();

                if (flag) {
                    // The cached list is changed only after the server confirms the delete.
                    user.getEducateExperience().remove(educateExperience);
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showErrorToast("删除教育经历失败");
                }
            } else {
                EducateExperience educateExperienceToSubmit;
                EducateExperience previous = null;
                if (isEdit) {
                    // 修改此项
                    educateExperienceToSubmit = user.getEducateExperience().get(position);
                    // The cached entry is changed in place; a failed save restores these values.
                    previous = new EducateExperience();
                    // Snapshot of the entry's values taken before the view texts overwrite it.
                    copyFields(educateExperienceToSubmit, previous);
                } else {
                    educateExperienceToSubmit = new EducateExperience();
                    // A new entry is added to the cached user's list before the request is sent.
                    // It is removed again if the request fails, and it gets its id only on
                    // success.
                    user.getEducateExperience().add(educateExperienceToSubmit);
                }
                // Degree id and full-time flag are both parsed back from the level text built by
                // the level dialog.
                educateExperienceToSubmit.setEduDegree(EduLevelDialogFragment.getLevelIdByValue(tv_level.getText().toString()));
                educateExperienceToSubmit.setFullTime(EduLevelDialogFragment.getFullTimeByValue(tv_level.getText().toString()));
                educateExperienceToSubmit.setSchoolName(tv_school.getText().toString());
                // When no major is required, the entry's major name is not touched and keeps any
                // earlier value.
                if (isMajorRequired()) {
                    educateExperienceToSubmit.setMajorName(tv_major.getText().toString());
                }
                // Example: "2018-2022" splits into start "2018" and end "2022". The text needs a
                // "-" for time[1] to exist.
                String[] time = tv_duration.getText().toString().split("-");
                educateExperienceToSubmit.setStartTime(time[0]);
                educateExperienceToSubmit.setEndTime(time[1]);
                educateExperienceToSubmit.setSchoolExperience(tv_experience.getText().toString());

                RequestInfo<EducateExperience> requestInfo = new RequestInfo<>();
                requestInfo.setUuid(user.getUserInfo().getUuid());
                requestInfo.setToken(IdentityCache.INSTANCE.getToken(EduEditActivity.this));
                requestInfo.setRequestBody(educateExperienceToSubmit);
                final ResponseBody<ResponseId> responseBody = UserApiImpl.getInstance().postEducateExperience(requestInfo, this);
                NormalProgressDialog.stopLoading();
                // Success requires both a non-null response and code 200; anything else takes the
                // rollback branch.
                if (responseBody != null && responseBody.getCode() == 200) {
                    if (!isEdit) {
                        // Only a new entry takes the id returned by the server. An edited entry
                        // already has its id.
                        educateExperienceToSubmit.setId(responseBody.getData().getId());
                    }
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Undoes the local change on failure: a new entry is removed from the list,
                    // and an edited one gets its snapshot values back.
                    if (!isEdit) {
                        user.getEducateExperience().remove(educateExperienceToSubmit);
                    } else {
                        copyFields(previous, educateExperienceToSubmit);
                    }
                    showErrorToast("保存教育经历失败");
                }
            }
        }).start();
    }
}
