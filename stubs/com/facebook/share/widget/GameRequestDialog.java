// Stand-in for the Facebook SDK's GameRequestDialog: show starts the request dialog for result
// with the content's fields. The registered callback gets the result: onError where it carries an
// "error", else onSuccess for RESULT_OK and onCancel for RESULT_CANCELED.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    public static final int REQUEST_CODE = 64213;
    private final Activity activity;

    /**
     * Carries no request id or recipients, unlike the SDK's Result.
     */
    public static final class Result {
    }

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Result());
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(GameRequestContent content) {
        activity.startActivityForResult(new Intent("com.facebook.share.GameRequestDialog").putExtras(content.toBundle()), REQUEST_CODE);
    }
}
