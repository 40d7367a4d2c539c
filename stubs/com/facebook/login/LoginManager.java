// Stand-in for the Facebook SDK's LoginManager and Facebook's sign-in. A login starts the sign-in
// for result. When that result reaches a CallbackManager, RESULT_OK with the signed-in user
// ("user_id" and "application_id" in the result Intent) makes the current token that user's,
// holding the permissions asked, added to those the current token already holds for that user.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static LoginManager instance;
    /** The permissions of each sign-in started and not yet answered. The newest is on top and answers first. */
    private final LinkedList<Collection<String>> asked = new LinkedList<Collection<String>>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
            CallbackManager.registerStaticCallback(REQUEST_CODE, new CallbackManager.Callback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    instance.onLoginResult(resultCode, data);
                }
            });
        }
        return instance;
    }

    /**
     * Read and publish logins start the same sign-in here. The SDK's logInWithReadPermissions
     * throws a FacebookException when given a publish permission such as publish_actions, and
     * logInWithPublishPermissions throws when given a read permission.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /** Signing out also drops the sign-ins that are still unanswered. */
    public void logOut() {
        asked.clear();
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        asked.add(permissions);
        Intent intent = new Intent("com.facebook.login");
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void onLoginResult(int resultCode, Intent data) {
        Collection<String> permissions = asked.pollLast();
        if (resultCode != Activity.RESULT_OK || data == null || permissions == null) {
            return;
        }
        String userId = data.getStringExtra("user_id");
        Set<String> granted = new HashSet<String>(permissions);
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && current.getUserId().equals(userId)) {
            granted.addAll(current.getPermissions());
        }
        Date expires = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60));
        AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra("application_id"), userId, granted, expires));
    }
}
