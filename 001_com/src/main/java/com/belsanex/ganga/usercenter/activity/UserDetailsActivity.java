/*
 * Shows the current user's nickname, gender and age for editing. Each edit is written to
 * SFUserInfoHelper as soon as it happens. The save button then uploads the stored info and handles
 * the result. A success closes the screen, and a failure shows a message matched to the returned
 * code.
 */
package com.belsanex.ganga.usercenter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.belsanex.ganga.usercenter.SFUserInfoHelper;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.utils.AndroidUtils;
import com.belsanex.ganga.usercenter.utils.LogHelper;
import com.belsanex.ganga.usercenter.utils.NoDoubleClickListener;
import com.belsanex.ganga.usercenter.utils.ResourceUtils;

/**
 * 用户信息详情，包括用户昵称，性别，年龄等
 */

public class UserDetailsActivity extends Activity {

    /**
     * Clear icon inside the nickname field; the text watcher keeps it visible only while the field
     * holds text.
     */
    private ImageView mClearNickname;
    private EditText mNickname;

    private Spinner mGenderValue;
    private Spinner mAgeValue;

    private Button mSaveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout, and every view below, is looked up by resource name at runtime through
        // ResourceUtils rather than through generated R ids.
        View contentView = View.inflate(this, ResourceUtils.getLayoutId(this, "belsanex_userdetails"), null);
        setContentView(contentView);

        // 返回键点击事件
        ResourceUtils.findViewByName(this, contentView, "btn_back").setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                finish();
            }
        });

        // 清除昵称按钮
        mClearNickname = (ImageView) ResourceUtils.findViewByName(this, contentView, "clear_nickname");
        // This listener reads mNickname, which is assigned a few lines below; that is valid
        // because clicks can only arrive after onCreate has finished.
        mClearNickname.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                mNickname.setText("");
            }
        });

        // 用户昵称文本框
        mNickname = (EditText) ResourceUtils.findViewByName(this, contentView, "nickname_input");
        // The initial nickname is set before the watcher is attached, so loading it does not call
        // modifyUserNickname.
        mNickname.setText(UserInfo.getNickName());
        mNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 根据昵称输入框是否输入内容，隐藏或者显示输入框中删除按钮
                if (s.length() > 0) {
                    mClearNickname.setVisibility(View.VISIBLE);
                } else {
                    mClearNickname.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 修改用户昵称，将用户输入的昵称置为配置文件中用户昵称
                SFUserInfoHelper.instance().modifyUserNickname(s.toString());
            }
        });

        // 用户性别
        mGenderValue = (Spinner) ResourceUtils.findViewByName(this, contentView, "gender_selector");
        final String[] genderList = getResources().getStringArray(ResourceUtils.getArrayId(this, "sf_gender_list"));
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                genderList);
        genderAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
        mGenderValue.setAdapter(genderAdapter);
        // Gender is stored as an index into sf_gender_list, so the order of that array defines
        // what each stored value means.
        mGenderValue.setSelection(UserInfo.getUserGender());
        mGenderValue.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int postion, long id) {
                try {
                    // 设置用户性别列表选择
                    SFUserInfoHelper.instance().modifyUserGender(postion);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 用户年龄
        mAgeValue = (Spinner) ResourceUtils.findViewByName(this, contentView, "age_selector");
        final String[] ageList = getResources().getStringArray(ResourceUtils.getArrayId(this, "sf_age_list"));
        ArrayAdapter<String> ageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                ageList);
        ageAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
        mAgeValue.setAdapter(ageAdapter);
        mAgeValue.setSelection(UserInfo.getUserAge());
        mAgeValue.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int postion, long id) {
                try {
                    // 设置用户年龄列表选择
                    int age = Integer.valueOf(ageList[postion]);
                    SFUserInfoHelper.instance().modifyUserAge(age);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 保存按钮
        mSaveButton = (Button) ResourceUtils.findViewByName(this, contentView, "btn_save");
        mSaveButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                AndroidUtils.log("UserDetailsActivity onNoDoubleClick: btn_save");
                // Field edits are already stored locally; the upload to the server happens only
                // here.
                uploadDate();
            }
        });

    }

    /**
     * @param name 资源名称
     * @return 资源 id
     */
    protected int getResourceId(String name) {
        // Resolves a resource id by name through ResourceUtils, in the same way as the lookups in
        // onCreate.
        return ResourceUtils.getResourceId(this, name);
    }

    /**
     * 上传用户信息到服务器
     */
    private void uploadDate() {
        // The listener's result flag decides success; on failure param carries a code that selects
        // which message is shown.
        SFUserInfoHelper.instance().UploadInfo(UserDetailsActivity.this, new SFUserInfoHelper.SynListener() {
            @Override
            public void RequestResult(boolean result, Object param) {
                LogHelper.log("uploadDate #result=" + result + " #param=" + param);
                if (result) {
                    // 保存成功
                    Toast.makeText(UserDetailsActivity.this, "保存成功", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // The failure codes are matched as strings: "networkerror" for a connection
                    // problem and "2" for a rejected nickname; any other value falls to the
                    // generic message.
                    if (param.equals("networkerror")) { // 网络异常
                        Toast.makeText(UserDetailsActivity.this, ResourceUtils.getString(UserDetailsActivity.this,
                                "sf_network_error"), Toast.LENGTH_LONG).show();
                    } else if (param.equals("2")) {// 提示用户昵称中包含敏感词汇
                        // Clearing the field also fires the text watcher, which stores an empty
                        // nickname and hides the clear icon.
                        mNickname.setText("");
                        Toast.makeText(UserDetailsActivity.this, "昵称中包含敏感词汇，请重新填写", Toast.LENGTH_LONG)
                                .show();
                    } else { // 保存失败
                        Toast.makeText(UserDetailsActivity.this, "保存失败", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
    }
}
