/*
 * Checks Storage for a saved user at start and, when one exists, forwards to MainActivity and
 * finishes. Otherwise it sets up two input fields with clear buttons and a login button. login
 * validates the fields and POSTs them to the login endpoint. On success it saves the returned data
 * object as the user and forwards the same way; on failure it shows the server's message or a
 * default failure text.
 */
package learn.com.gaosi.studentapp.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import learn.com.gaosi.R;
import learn.com.gaosi.application.Constants;
import learn.com.gaosi.listener.MyOnFocusChangeListener;
import learn.com.gaosi.studentapp.main.MainActivity;
import learn.com.gaosi.util.HttpCallBack;
import learn.com.gaosi.util.MyOkHttpUtil;

import okhttp3.ResponseBody;

/**
 * The launcher: goes straight on to MainActivity when a user is stored, otherwise asks for phone
 * and password and logs in through the node API.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_tel;
    private EditText et_password;
    private ImageView iv_tel_clear;
    private ImageView iv_password_clear;
    private Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return is needed because finish inside openMain does not stop onCreate; without it
        // the layout and views would still be set up.
        if (!TextUtils.isEmpty(Storage.getUser(this))) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        et_tel = findViewById(R.id.et_tel);
        et_password = findViewById(R.id.et_password);
        iv_tel_clear = findViewById(R.id.iv_tel_clear);
        iv_password_clear = findViewById(R.id.iv_password_clear);
        btn_login = findViewById(R.id.btn_login);

        et_tel.setOnFocusChangeListener(new MyOnFocusChangeListener(et_tel, findViewById(R.id.line_tel), iv_tel_clear));
        et_password.setOnFocusChangeListener(new MyOnFocusChangeListener(et_password, findViewById(R.id.line_password), iv_password_clear));
        iv_tel_clear.setOnClickListener(this);
        iv_password_clear.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_tel_clear:
                et_tel.setText("");
                break;
            case R.id.iv_password_clear:
                et_password.setText("");
                break;
            case R.id.btn_login:
                login();
                break;
            default:
                break;
        }
    }

    private void login() {
        // The phone number is trimmed, but the password is sent exactly as typed, spaces included.
        String tel = et_tel.getText().toString().trim();
        String password = et_password.getText().toString();
        // The phone is checked first, so with both fields empty only the phone prompt shows.
        if (TextUtils.isEmpty(tel)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("tel", tel);
        params.put("password", password);
        MyOkHttpUtil.requestPOST(Constants.ApiServer + "api/native/login", params, new HttpCallBack(this) {
            @Override
            public void onSuccess(ResponseBody body) {
                String message = "登录失败";
                try {
                    JSONObject res = JSONObject.parseObject(body.string());
                    // status is read as text, so both a numeric 1 and the string "1" match.
                    if ("1".equals(res.getString("status"))) {
                        // Only the data object is stored, as a JSON string, in the same Storage
                        // that onCreate checks on the next launch.
                        Storage.saveUser(LoginActivity.this, res.getJSONObject("data").toJSONString());
                        // The activity start goes through runOnUiThread, as does the failure
                        // toast, so both run on the main thread whichever thread calls onSuccess.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openMain();
                            }
                        });
                        // Returning here skips the failure toast.
                        return;
                    }
                    // An empty or missing message keeps the default text.
                    if (!TextUtils.isEmpty(res.getString("message"))) {
                        message = res.getString("message");
                    }
                } catch (Exception e) {
                    // A body that is not JSON, or a status of 1 with no data object, throws and
                    // ends with the default failure text.
                    e.printStackTrace();
                }
                showFailure(message);
            }
        });
    }

    private void showFailure(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen from the back stack, so pressing back in MainActivity
        // does not return to it.
        finish();
    }
}
