/*
 * Stand-in for the operate-center SDK (the maker's sign-in, billing and gift service is not rebuilt here).
 * init() starts it with the last built OperateCenterConfig, destroy() ends it. validateGiftCode() shows a plain
 * dialog for the code; with no gift server here, only a code that a test's own call registered is valid.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class SingleOperateCenter {
    private static final SingleOperateCenter INSTANCE = new SingleOperateCenter();
    // gift code -> {card id, card type id}
    private static final Map<String, String[]> GIFT_CODES = new HashMap<>();

    OperateCenterConfig builtConfig;
    private OperateCenterConfig config;

    public interface OnInitListener {
        void onInitFinished();
    }

    public interface OnGiftCodeValidatedListener {
        void onValidated(String cardID, String cardTypeId);
    }

    public static SingleOperateCenter getInstance() {
        return INSTANCE;
    }

    // For tests only: there is no gift server, so no code is valid until registered here.
    public static void registerGiftCode(String code, String cardID, String cardTypeId) {
        GIFT_CODES.put(code, new String[]{cardID, cardTypeId});
    }

    public void init(Context context, OnInitListener listener) {
        config = builtConfig;
        if (listener != null) {
            listener.onInitFinished();
        }
    }

    public void validateGiftCode(final Activity activity, final OnGiftCodeValidatedListener listener) {
        if (config == null) {
            throw new IllegalStateException("SingleOperateCenter not initialised");
        }
        final EditText codeField = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle("Gift code")
                .setView(codeField)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] card = GIFT_CODES.get(codeField.getText().toString().trim());
                        if (card == null) {
                            Toast.makeText(activity, "Invalid gift code", Toast.LENGTH_SHORT).show();
                        } else {
                            listener.onValidated(card[0], card[1]);
                        }
                    }
                })
                .show();
    }

    public void destroy() {
        config = null;
    }
}
