// Stand-in for the Facebook SDK's ShareApi: posts the Open Graph action to the Graph stand-in
// (POST /me/<action type>, its object as JSON), then reports success.
package com.facebook.share;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;

import org.json.JSONObject;

import java.util.Map;

public class ShareApi {
    public static void share(ShareOpenGraphContent content, final FacebookCallback<Sharer.Result> callback) {
        ShareOpenGraphAction action = content.getAction();
        Bundle parameters = new Bundle();
        for (Map.Entry<String, Object> property : action.getProperties().entrySet()) {
            Object value = property.getValue();
            parameters.putString(property.getKey(), value instanceof ShareOpenGraphObject
                    ? new JSONObject(((ShareOpenGraphObject) value).getProperties()).toString() : String.valueOf(value));
        }
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/" + action.getActionType(), parameters, HttpMethod.POST, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // Success is reported whatever the post answers; the SDK's ShareApi reports a
                // failed post through onError.
                callback.onSuccess(new Sharer.Result());
            }
        }).executeAsync();
    }
}
