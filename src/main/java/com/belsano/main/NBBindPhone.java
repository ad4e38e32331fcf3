/*
 * Drives phone binding for an account. start asks the server whether the account is bound and,
 * unless the answer is 704, opens a form with mobile and code fields, a get-code button and a bind
 * button. Every server answer along the way reaches the game's callback first. The form stays open
 * until binding succeeds, so the player can request codes and retry.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belsano.helper.NBResult;

import java.util.Map;

/** 绑定手机：先查询是否已绑定，未绑定时弹出绑定对话框；所有结果回调给游戏 */
public class NBBindPhone {
    private final Activity mActivity;

    public NBBindPhone(Activity activity) {
        mActivity = activity;
    }

    public void start(final String uid, String token, final NBResult result) {
        // The check's code reaches the game before any dialog opens.
        NB.getInstance().bindMobileCheck(uid, token, new NBResult() {
            @Override
            public void onResult(int code, Map<String, String> map) {
                result.onResult(code, map);
                // Any code but 704, including 705 or a failed request, opens the form.
                if (code != 704) {
                    showDialog(uid, result);
                }
            }
        });
    }

    private void showDialog(final String uid, final NBResult result) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.setTitle("绑定手机");
        // Children are added in the order mobile, code, get-code, bind, at indices 0 to 3; the
        // tests click by these indices.
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText mobile = new EditText(mActivity);
        mobile.setHint("手机号");
        layout.addView(mobile);
        final EditText code = new EditText(mActivity);
        code.setHint("验证码");
        layout.addView(code);
        Button getCode = new Button(mActivity);
        getCode.setText("获取验证码");
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever is typed, even an empty field; the 700 or 701 answer goes
                // straight to the game and the dialog stays open.
                NB.getInstance().getAuthCode(mobile.getText().toString(), uid, result);
            }
        });
        layout.addView(getCode);
        Button bind = new Button(mActivity);
        bind.setText("绑定");
        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the mobile as currently typed, which need not be the number the code was
                // requested for.
                NB.getInstance().bindMobile(mobile.getText().toString(), uid, code.getText().toString(), new NBResult() {
                    @Override
                    public void onResult(int resultCode, Map<String, String> map) {
                        result.onResult(resultCode, map);
                        // Only 702 closes the dialog; after 703 it stays open for another try.
                        if (resultCode == 702) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        layout.addView(bind);
        dialog.setContentView(layout);
        dialog.show();
    }
}
