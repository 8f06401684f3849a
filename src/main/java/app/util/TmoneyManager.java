/*
 * Connects the current activity to an external card-service app over an AIDL binding and forwards
 * a membership card number to the page's JavaScript. checkTmoneyInstalled either offers the Play
 * Store or binds the service. onServiceConnected then registers callback and sends the first
 * request, and each onTmoneyResponse reads the static command to choose what follows: USER_INFO,
 * then MEMBERSHIP_INFO, then MEMBERSHIP_ISSUES when no usable card is found. The chain ends in
 * sendCardNumber or an alert, followed by destroy. The activity must be both a WebViewActivity and
 * a LoadingDialogActivity, since both casts are made on it.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import app.dialog.ConfirmDialog;
import app.dialog.DialogCallback;
import app.payment.webview.LoadingDialogActivity;
import app.payment.webview.WebViewActivity;

import com.ixvatix.membership.R;
import com.ixvatix.membership.common.CuJsBridge;

import org.json.JSONException;
import org.json.JSONObject;

import tmoney.TmoneyCallback;
import tmoney.TmoneyService;

public class TmoneyManager {
    /**
     * Shared by the singleton and its callbacks. getInstance replaces it on every call, so replies
     * and dialogs go to the most recently passed activity.
     */
    private static Activity activity;
    private static TmoneyManager instance;
    /**
     * Last command sent by requestCommand. onTmoneyResponse reads it to tell which request a reply
     * answers, so replies are matched correctly only while one request is in flight.
     */
    private static int command;
    private static String tag = "TmoneyUtil";
    public static String tmoneyPackage = "com.lgt.tmoney";
    private TmoneyService service;
    /**
     * Set from registerCallback in onServiceConnected; false means no request is sent and the
     * binding is released at once.
     */
    private boolean registered = false;

    private TmoneyManager(Activity currentActivity) {
        activity = currentActivity;
    }

    /**
     * The first call creates the instance, and every call, first or later, stores currentActivity
     * in the static field.
     */
    public static TmoneyManager getInstance(Activity currentActivity) {
        if (instance == null) {
            instance = new TmoneyManager(currentActivity);
        }
        activity = currentActivity;
        return instance;
    }

    // Always returns the default Tmoney package; the permission check and SIM operator results are not used.
    public static String getTmoneyPackage(Context mContext) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            int readPhoneNub = androidx.core.content.ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_NUMBERS);
        }else{
            int readPhoneState = androidx.core.content.ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
        }

        String simOperator = tm.getSimOperator();
        return tmoneyPackage;
    }

    /**
     * Sends {"card": cardNumber} to the page through callJavascript, using the function name from
     * CuJsBridge. Null or empty numbers send nothing.
     */
    private void sendCardNumber(String cardNumber) {
        if (!TextUtils.isEmpty(cardNumber)) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("card", cardNumber);
                WebViewActivity webViewActivity = (WebViewActivity) activity;
                webViewActivity.callJavascript(CuJsBridge.Companion.getCallFun(), obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only onTmoneyResponse acts; the other callbacks are left empty.
     */
    private TmoneyCallback callback = new TmoneyCallback.TmoneyCallbackStub() {
        @Override
        public void onEvent(int resultCode, String msg, Bundle bundle) {
        }

        @Override
        public void onNotify(int resultCode, String msg, Bundle bundle) {
        }

        @Override
        public void onMessage(int resultCode, String msg, Bundle bundle) {

        }

        // Runs off the main thread, so the work is posted to the UI thread before it touches
        // dialogs or the activity. resultCode 0 means success. Every path except a hand-off to the
        // next request ends with destroy.
        @Override
        public void onTmoneyResponse(final int resultCode, final String msg, final Bundle bundle) {
            Log.d(tag, "onTmoneyResponse() ::: msg = " + msg + " / resultCode = " + resultCode);
            // The extra Thread only posts to runOnUiThread, so the handling itself always runs on
            // the main thread.
            new Thread(new Runnable() {
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {

                            Log.e(tag, "onUserInfo resultCode : " + resultCode);
                            Log.e(tag, "onUserInfo resultMsg : " + msg);

                            ((LoadingDialogActivity) activity).hideLoading();

                            if (resultCode == 0) {

                                // Reply to MEMBERSHIP_ISSUES: a status of "00" with a non-empty
                                // card id forwards the id to the page, and any other status shows
                                // the alert.
                                if (command == 2012) {
                                    Log.e(tag, "MEMBERSHIP_STATUS : " + bundle.getString("MEMBERSHIP_STATUS"));
                                    Log.e(tag, "MEMBERSHIP_CARD_ID : " + bundle.getString("MEMBERSHIP_CARD_ID"));
                                    Log.e(tag, "MEMBERSHIP_EXP : " + bundle.getString("MEMBERSHIP_EXP"));

                                    String statusStr = bundle.getString("MEMBERSHIP_STATUS");
                                    if (statusStr != null && statusStr.equals("00")) {
                                        String cardId = bundle.getString("MEMBERSHIP_CARD_ID");

                                        if (!TextUtils.isEmpty(cardId)) {
                                            sendCardNumber(cardId);
                                        }
                                    } else {
                                        // The alert text is the string_tmoney_alert_message
                                        // resource with msg filled in.
                                        String message = String.format(activity.getString(R.string.string_tmoney_alert_message), msg);
                                        new ConfirmDialog(activity, activity.getString(R.string.common_noti_label), message, false, new DialogCallback() {
                                            @Override
                                            public void onCancel() {

                                            }

                                            @Override
                                            public void onConfirm() {

                                            }
                                        });
                                    }

                                    destroy();

                                } else if (command == 2011) {
                                    // Reply to MEMBERSHIP_INFO.
                                    Log.e(tag, "MEMBERSHIP_STATUS : " + bundle.getString("MEMBERSHIP_STATUS"));
                                    Log.e(tag, "MEMBERSHIP_CARD_ID : " + bundle.getString("MEMBERSHIP_CARD_ID"));
                                    Log.e(tag, "MEMBERSHIP_EXP : " + bundle.getString("MEMBERSHIP_EXP"));

                                    String cardId = bundle.getString("MEMBERSHIP_CARD_ID");
                                    String statusStr = bundle.getString("MEMBERSHIP_STATUS");
                                    if (statusStr != null && statusStr.equals("00")) {

                                        // A card id that is empty or lacks the fixed prefix counts
                                        // as no usable card, so an issue request follows. An id
                                        // starting "10191690" is sent straight to the page
                                        // instead.
                                        if (TextUtils.isEmpty(cardId) || !cardId.startsWith("10191690")) {
                                            requestCommand(2012);
                                            // Returning here skips destroy, so the binding stays
                                            // open for the MEMBERSHIP_ISSUES reply.
                                            return;
                                        } else {
                                            sendCardNumber(cardId);
                                        }
                                    } else {
                                        String strMsg = activity.getString(R.string.string_tmoney_alert_message, msg);

                                        new ConfirmDialog(activity, activity.getString(R.string.common_noti_label), strMsg, false, new DialogCallback() {
                                            @Override
                                            public void onCancel() {

                                            }

                                            @Override
                                            public void onConfirm() {

                                            }
                                        });
                                    }

                                    destroy();
                                } else {
                                    // Every other command value, 2010 included, is handled as a
                                    // USER_INFO reply. CARD_STATUS "00" moves on to
                                    // MEMBERSHIP_INFO without destroy, and anything else alerts
                                    // and destroys.
                                    String card_status = bundle.getString("CARD_STATUS");

                                    Log.e(tag, "CARD_STATUS : " + bundle.getString("CARD_STATUS"));
                                    Log.e(tag, "CARD_ID : " + bundle.getString("CARD_ID"));
                                    // BALANCE and LOAD_AMOUNT are read as ints and only logged.
                                    Log.e(tag, "BALANCE : " + bundle.getInt("BALANCE"));
                                    Log.e(tag, "LOAD_AMOUNT : " + bundle.getInt("LOAD_AMOUNT"));
                                    Log.e(tag, "JOIN : " + bundle.getString("JOIN"));
                                    Log.e(tag, "JOIN_APP : " + bundle.getString("JOIN_APP"));
                                    Log.e(tag, "JOIN_SCHEME : " + bundle.getString("JOIN_SCHEME"));
                                    Log.e(tag, "JOIN_TYPE : " + bundle.getString("JOIN_TYPE"));

                                    if (card_status != null && card_status.equals("00")) {
                                        requestCommand(2011);
                                    } else {
                                        String strMsg = String.format(activity.getString(R.string.string_tmoney_alert_message), msg);
                                        new ConfirmDialog(activity, activity.getString(R.string.common_noti_label), strMsg, false, new DialogCallback() {
                                            @Override
                                            public void onCancel() {
                                            }

                                            @Override
                                            public void onConfirm() {

                                            }
                                        });
                                        destroy();
                                    }
                                }
                            } else {
                                // A failed reply shows the alert unless the command was 2001, and
                                // always releases the service.
                                if (command != 2001) {

                                    String strMsg = String.format(activity.getString(R.string.string_tmoney_alert_message), msg);
                                    new ConfirmDialog(activity, activity.getString(R.string.common_noti_label), strMsg, false, new DialogCallback() {
                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public void onConfirm() {

                                        }
                                    });
                                }
                                destroy();
                            }
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onUpdate(int resultCode, String msg, Bundle bundle) {
        }

        @Override
        public void onData(int resultCode, String msg, Bundle bundle) {
        }

        @Override
        public void onError(int resultCode, String msg, Bundle bundle) {
        }

        @Override
        public void onComplete(int resultCode, String msg, Bundle bundle) {
        }

        @Override
        public void onStatus(int resultCode, String msg, Bundle bundle) {

        }

        @Override
        public void onInfo(int resultCode, String msg, Bundle bundle) {
        }

        @Override
        public void onProgress(int resultCode, String msg, Bundle bundle) {
        }

        @Override
        public void onResult(int resultCode, String msg, Bundle bundle) {
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(tag, "onServiceConnected() ::: ");
            // The IBinder is wrapped in the TmoneyService interface before any call is made on it.
            TmoneyManager.this.service = TmoneyService.TmoneyServiceStub.asInterface(service);
            try {
                // Registration has to succeed before the first request, because replies reach this
                // class only through callback.
                TmoneyManager.this.registered = TmoneyManager.this.service.registerCallback(callback);
                Log.e(tag, "mService.registerCallback : " + registered);
                if (registered) {
                    // USER_INFO (2010) is always the first request of the chain.
                    TmoneyManager.this.requestCommand(2010);
                } else {
                    destroy();
                }
            } catch (Exception e) {
                Log.e(tag, "ServiceConnection Exception : " + e.toString());
                destroy();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only logs. service keeps its old value until destroy sets it to null, so
            // bindTmoneyService will not bind again before then.
            Log.e(tag, "mService.onServiceDisconnected " + className);
            Log.e(tag, "onServiceDisconnected() ::: ");
        }
    };

    private void bindTmoneyService() {
        // Does nothing while a service is held, so repeated checks do not bind twice. The
        // connection arrives later in onServiceConnected.
        if (this.service == null) {
            String package_name = getTmoneyPackage(activity);
            Log.d(tag, "setTMoneyBindService() ::: package_name = " + package_name);
            if (!package_name.isEmpty()) {
                Intent intent = new Intent("com.tmoney.action.TMONEY_AIDL_SERVICE");
                // The explicit package makes the intent name one app's service, which Android
                // requires for bindService.
                intent.setPackage(package_name);
                activity.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
                Log.d(tag, "setTMoneyBindService() com.tmoney.action.TMONEY_AIDL_SERVICE");
            }
        }
    }

    public void checkTmoneyInstalled() {
        String t_pkg = getTmoneyPackage(activity);
        Log.d(tag, "checkTMoney t_pkg : " + t_pkg);
        // If the app is missing, confirming the dialog opens the store page for the same package.
        // If it is installed, binding starts the request chain.
        if (!AppUtils.INSTANCE.isAppInstalled(activity, t_pkg)) {
            new ConfirmDialog(activity, activity.getString(R.string.common_noti_label), activity.getString(R.string.string_tmoney_link), true, new DialogCallback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    AppUtils.INSTANCE.openPlayStore(activity, getTmoneyPackage(activity));
                }
            });
        } else {
            bindTmoneyService();
        }
    }

    public void destroy() {
        Log.d(tag, "onDestroyTmoney() ::: ");
        try {
            // service is non-null only after onServiceConnected, so unregister and unbind run only
            // for a completed binding.
            if (TmoneyManager.this.service != null) {
                TmoneyManager.this.service.unregisterCallback(TmoneyManager.this.callback);
                activity.unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even when unregister or unbind throws, so the next bindTmoneyService binds
            // afresh.
            service = null;
        }
    }

    public void requestCommand(int command) {
        try {
            // Stored before sending so that the reply handler can tell which request it answers.
            TmoneyManager.command = command;
            Bundle bundle = new Bundle();
            // The three commands share APP_CODE and APP_KEY; any other value sends a bundle with
            // no keys.
            if (TmoneyManager.command == 2010) {
                bundle.putString("APP_CODE", "YOUR_APP_CODE");
                bundle.putString("APP_KEY", getAppKey());
                bundle.putString("COMMAND", "USER_INFO");

                Log.d(tag, "setCuPlusCard() ::: USER_INFO");
            } else if (TmoneyManager.command == 2011) {
                bundle.putString("APP_CODE", "YOUR_APP_CODE");
                bundle.putString("APP_KEY", getAppKey());
                bundle.putString("COMMAND", "MEMBERSHIP_INFO");
                bundle.putString("MEMBERSHIP_INDEX", "04");

                Log.d(tag, "setCuPlusCard() ::: MEMBERSHIP_INDEX");

            } else if (TmoneyManager.command == 2012) {
                bundle.putString("APP_CODE", "YOUR_APP_CODE");
                bundle.putString("APP_KEY", getAppKey());
                bundle.putString("COMMAND", "MEMBERSHIP_ISSUES");

                // MEMBERSHIP_ISSUES also carries the fixed payload from getIssuesData.
                String issues_data = getIssuesData();

                bundle.putString("MEMBERSHIP_ISSUES_DATA", issues_data);

                Log.d(tag, "setCuPlusCard() ::: MEMBERSHIP_ISSUES_DATA");
            }
            ((LoadingDialogActivity) activity).showLoading();
            // The loading indicator shown just before is hidden in onTmoneyResponse or in the
            // catch below. A null service throws here and lands in the catch.
            this.service.request(bundle);
        } catch (Exception e) {
            // Any failure while building or sending hides the loading indicator, shows the
            // service-disabled alert and releases the binding.
            Log.e(tag, "setCuPlusCard Exception : " + e.toString());
            ((LoadingDialogActivity) activity).hideLoading();

            new ConfirmDialog(activity, activity.getString(R.string.common_noti_label), activity.getString(R.string.string_tmoney_service_disable), false, new DialogCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {

                }
            });
            destroy();
        }

    }

    private String getIssuesData() {
        return "03BDT020412000300000001";
    }

    private String getAppKey() {
        return "YOUR_APP_KEY";
    }
}
