/*
 * Logs a user in with a phone number and an SMS code. The number arrives as the "phoneNumber"
 * Intent extra, and a code is requested as soon as the screen is created. The next button is
 * enabled only while the input holds exactly SMS_CODE_LENGTH characters. On resume, the
 * CodeInstall callback fills mInviteCode and mShareUserId, which login() sends along with the
 * code. A successful login stores the user's id, token and number, opens StartSharedActivity,
 * posts FINISH_LOGIN_KEY on EventBus and finishes.
 */
package com.jw2013.sharecat.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jw2013.sharecat.R;
import com.jw2013.sharecat.base.BaseActivity;
import com.jw2013.sharecat.base.MyApplication;
import com.jw2013.sharecat.db.SharedPreferencesUtils;
import com.jw2013.sharecat.http.Api;
import com.jw2013.sharecat.http.HttpRequester;
import com.jw2013.sharecat.http.request.LoginRequest;
import com.jw2013.sharecat.http.request.SmsCodeRequest;
import com.jw2013.sharecat.http.response.LoginResponse;
import com.jw2013.sharecat.http.response.SharedCodeResponse;
import com.jw2013.sharecat.http.response.SmsCodeResponse;
import com.jw2013.sharecat.share.view.StartSharedActivity;
import com.jw2013.sharecat.utils.Config;
import com.jw2013.sharecat.utils.EventMessage;
import com.jw2013.sharecat.utils.Utils;
import com.project.codeinstallsdk.CodeInstall;
import com.project.codeinstallsdk.inter.ReceiptCallBack;
import com.project.codeinstallsdk.model.Transfer;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerificationCodeActivity extends BaseActivity {
    private static final String TAG = "VerificationCodeActivity";
    private EditText mSmsCodeInput;
    private String mPhoneNumber;//保存获取验证码的手机号码
    /**
     * Static, so one Api reference is shared by every instance and reassigned on each onCreate;
     * initData() and login() both read it.
     */
    private static Api mApi;
    private static final int SMS_CODE_LENGTH = 4;// 短信验证码长度
    /**
     * Both fields stay "" until the delayed CodeInstall callback in onResume runs, so a login sent
     * before then carries empty strings.
     */
    private String mShareUserId = "";
    private String mInviteCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);
        // Must run before initData(), which enqueues the SMS request through mApi at once.
        mApi = HttpRequester.getInstance().get();
        initView();
        initData();
    }

    @Override
    protected void initView() {
        RelativeLayout mBackBtn = findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Read before initData() runs, because the SMS request sends this value; it is null if the
        // extra is absent.
        mPhoneNumber = getIntent().getStringExtra("phoneNumber");
        final LinearLayout mNextStepBt = findViewById(R.id.next_step);
        mSmsCodeInput = findViewById(R.id.verification_coee_input);
        mSmsCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button state is recomputed on every edit, so deleting one digit from a
                // 4-digit code turns it gray and disabled again.
                if (s.length() == SMS_CODE_LENGTH) {
                    mNextStepBt.setEnabled(true);
                    mNextStepBt.setBackground(MyApplication.getContext().getResources().
                            getDrawable(R.drawable.button_blue_shadow));
                } else {
                    mNextStepBt.setEnabled(false);
                    mNextStepBt.setBackground(MyApplication.getContext().getResources().
                            getDrawable(R.drawable.button_gray_shadow));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mNextStepBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(mSmsCodeInput.getText());
            }
        });
    }

    @Override
    protected void initData() {
        // Runs once per onCreate, so each time the screen opens another SMS is requested for the
        // same number.
        SmsCodeRequest request = new SmsCodeRequest();
        request.phoneNumber = mPhoneNumber;
        Call<SmsCodeResponse> call = mApi.getSms(request);
        call.enqueue(new Callback<SmsCodeResponse>() {
            @Override
            public void onResponse(Call<SmsCodeResponse> call, Response<SmsCodeResponse> response) {
                SmsCodeResponse body = response.body();
                if (body == null) {
                    getCodeonFailure();
                    return;
                }
                // Only a positive error code counts as a failure here; 0 or a negative code leaves
                // the user on the screen to type the code.
                if (body.getErrorCode() > 0) {
                    // Uses the server's message when present, otherwise the fixed failure text,
                    // then leaves the screen, since there is no code to enter.
                    Toast.makeText(VerificationCodeActivity.this, TextUtils.isEmpty(body.message)
                            ? "获取验证码失败" : body.message, Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(Call<SmsCodeResponse> call, Throwable t) {
                Log.d(TAG, String.valueOf(t.getMessage()));
                getCodeonFailure();
            }
        });
    }

    /**
     * Shared by the null-body and network-failure paths: shows the fixed failure text and leaves
     * the screen.
     */
    private void getCodeonFailure() {
        Toast.makeText(VerificationCodeActivity.this, "获取验证码失败", Toast.LENGTH_LONG).show();
        onBackPressed();
    }

    private void login(CharSequence verifyCode) {
        // The numeric channel is sent as a string in appStoreNo, e.g. 3 becomes "3".
        int channel = Utils.getChannel(this);
        String senderId = SharedPreferencesUtils.getSenderId();
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.code = verifyCode.toString();
        loginRequest.phoneNumber = mPhoneNumber;
        loginRequest.shareUserId = mShareUserId;
        // channelNo carries the invite channel that CodeInstall reported, not the app-store
        // channel.
        loginRequest.channelNo = mInviteCode;
        loginRequest.appStoreNo = channel + "";
        loginRequest.senderId = senderId;
        Call<LoginResponse> call = mApi.login(loginRequest);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                LoginResponse body = response.body();
                // A null body or a positive error code shows a toast and keeps the screen, so the
                // user can retry with the same input.
                if (body == null) {
                    Toast.makeText(VerificationCodeActivity.this, "请求失败，请重试", Toast.LENGTH_LONG).show();
                    return;
                }
                if (body.getErrorCode() > 0) {
                    Toast.makeText(VerificationCodeActivity.this, body.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                // Cleared on any non-error response, even when no user follows, in which case the
                // screen simply stays open.
                mSmsCodeInput.setText("");
                Utils.hideKeyboard(VerificationCodeActivity.this, mSmsCodeInput);
                // Credentials are saved before StartSharedActivity starts, so that screen can read
                // them from SharedPreferencesUtils.
                if (body.getUser() != null) {
                    SharedPreferencesUtils.setUserId(body.getUser().getUserId());
                    SharedPreferencesUtils.setUserToken(body.getUser().getToken());
                    SharedPreferencesUtils.setPhoneNumber(body.getUser().getPhoneNumber());
                    Intent intent = new Intent(VerificationCodeActivity.this, StartSharedActivity.class);
                    startActivity(intent);
                    Utils.hideKeyboard(VerificationCodeActivity.this, mSmsCodeInput);
                    // Lets listeners for FINISH_LOGIN_KEY close earlier login screens before this
                    // one finishes itself.
                    EventMessage eventMessage = new EventMessage(Config.FINISH_LOGIN_KEY, "");
                    EventBus.getDefault().post(eventMessage);
                    VerificationCodeActivity.this.finish();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Toast.makeText(VerificationCodeActivity.this, "请求失败，请重试", Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the lookup below is re-requested each time and may overwrite
        // the invite fields.
        CodeInstall.init(this);
        Handler mHandler = new Handler();
        // The lookup waits 1000 ms after init; a login tapped within that window goes out without
        // the invite data.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CodeInstall.getInstall(new ReceiptCallBack() {
                    @Override
                    public void onResponse(Transfer transfer) {
                        if (transfer != null) {
                            // Stores whatever channel number the transfer holds, replacing the ""
                            // default.
                            mInviteCode = transfer.getChannelNo();
                            String pbData = transfer.getPbData();
                            // The pass-through data is JSON that Gson maps onto
                            // SharedCodeResponse, and only its share user id is kept.
                            if (pbData != null) {
                                SharedCodeResponse sharedCodeResponse =
                                        new Gson().fromJson(pbData, SharedCodeResponse.class);
                                if (sharedCodeResponse != null) {
                                    mShareUserId = sharedCodeResponse.getShare_user_id();
                                }
                            }
                        }
                    }
                });
            }
        }, 1000);
    }
}
