/*
 * Drives FacebookHelper against the Facebook stubs. Sign-ins and dialogs are answered by handing a
 * result to the activity, which passes it on through AppActivity's CallbackManager. The Graph
 * server is GraphRequest.graph, which serve fills, and what was posted or deleted is read from
 * GraphRequest.written. What reached Lua is read from Logcat under "Cocos2dxLuaJavaBridge", where
 * each callback appears as "call <id> <text>" and then "release <id>". Analytics are read under
 * "AppEventsLogger". A Lua id that never appears means the helper gave no answer.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {
    private static final String FRIENDS = "{\"data\":[{\"id\":\"1\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"u1\"}}},"
            + "{\"id\":\"2\",\"name\":\"Bob\",\"picture\":{\"data\":{\"url\":\"u2\"}}}]}";
    private AppActivity activity;
    private FacebookHelper facebook;

    @Before
    public void setUp() {
        // The stubs hold the token, the unanswered sign-ins and the Graph data in static fields,
        // so each test clears them before it builds a fresh activity and helper.
        LoginManager.getInstance().logOut();
        GraphRequest.graph.clear();
        GraphRequest.written.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        facebook = AppActivity.getFacebookHelper();
    }

    /** Answers the next sign-in or dialog that was started, as Facebook would, and returns its Intent. */
    private Intent answer(int resultCode, Intent data) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, resultCode, data);
        return request;
    }

    /** Signs user "10" in: the publish login, on top, is answered with publishResult; the read login succeeds. */
    private void signIn(int publishResult) {
        Intent user = new Intent().putExtra("user_id", "10").putExtra("application_id", "app");
        facebook.logIn();
        // The publish login is answered first because the login stub answers the newest unanswered
        // sign-in. With RESULT_CANCELED only the read login succeeds, and the token lacks
        // publish_actions.
        answer(publishResult, user);
        answer(Activity.RESULT_OK, user);
    }

    private static void serve(String path, String json) throws Exception {
        GraphRequest.graph.put(path, new JSONObject(json));
    }

    private static String lua() {
        return AppActivityTest.logs("Cocos2dxLuaJavaBridge").toString();
    }

    private static String written() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> requests = new ArrayList<String>();
        for (GraphRequest request : GraphRequest.written) {
            requests.add(request.getHttpMethod() + " " + request.getGraphPath());
        }
        return requests.toString();
    }

    @Test
    public void logInAsksReadThenPublishPermissionsAndLogOutSignsOut() {
        facebook.logIn();
        Intent user = new Intent().putExtra("user_id", "10").putExtra("application_id", "app");
        // logIn leaves two sign-ins. The first one answered asks for publish_actions and the
        // second for the read permissions, and the token ends up holding both sets.
        assertEquals("[publish_actions]", answer(Activity.RESULT_OK, user).getStringArrayListExtra("permissions").toString());
        assertEquals("[public_profile, user_friends, user_games_activity]", answer(Activity.RESULT_OK, user).getStringArrayListExtra("permissions").toString());
        assertTrue(facebook.isFacebookLoggedIn());
        assertEquals("10", facebook.getFacebookUserId());
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().containsAll(Arrays.asList("user_friends", "publish_actions")));
        facebook.logOut();
        assertFalse(facebook.isFacebookLoggedIn());
        assertEquals("NoId", facebook.getFacebookUserId());
        assertEquals("NoPicture", facebook.getFacebookProfilePictureUrl());
    }

    @Test
    public void shareShowsTheLinkDialog() {
        signIn(Activity.RESULT_OK);
        facebook.share();
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.share.ShareDialog", dialog.getAction());
        assertEquals("https://images.example/cookie-share.png", dialog.getStringExtra("picture"));
    }

    @Test
    public void aMissingExpiredOrReadOnlyTokenStartsAPublishLoginAndPostsNothing() {
        // A cancelled publish login leaves a token with read permissions only, which is used as
        // the third case below.
        signIn(Activity.RESULT_CANCELED);
        AccessToken readOnly = AccessToken.getCurrentAccessToken();
        // Date(0) lies in the past, so isExpired is true even though the token holds
        // publish_actions.
        AccessToken expired = new AccessToken("app", "10", Collections.singleton("publish_actions"), new Date(0));
        for (AccessToken token : Arrays.asList(null, expired, readOnly)) {
            AccessToken.setCurrentAccessToken(token);
            facebook.share();
            facebook.levelShare("Level 3", "caption", "image", "link");
            facebook.updateScore(1);
            // Each of the three publishing calls starts one publish sign-in instead of posting, so
            // each token gives three logins. That makes nine in all, after which none is left over
            // and nothing is written.
            for (int i = 0; i < 3; i++) {
                Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
                assertEquals("[publish_actions]", login.getStringArrayListExtra("permissions").toString());
            }
        }
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("[]", written());
    }

    @Test
    public void openGraphSharesPostTheirActionsAndLogAnEvent() throws Exception {
        signIn(Activity.RESULT_OK);
        facebook.levelShare("Level 3", "caption", "image", "link");
        facebook.beatShare("Ann", "caption", "image", "link");
        facebook.passShare("Bob", "description", "image", "link");
        // Each post is queued on the main thread in call order, and written idles that thread, so
        // the list holds all three in the order they were made.
        assertEquals("[POST /me/cookiecrushone:complete, POST /me/cookiecrushone:beat, POST /me/cookiecrushone:surpass]", written());
        // The ShareApi stub puts the action's Open Graph object into the parameters as a JSON
        // string under its property name.
        JSONObject level = new JSONObject(GraphRequest.written.get(0).getParameters().getString("level"));
        assertEquals("cookiecrushone:level", level.getString("og:type"));
        assertEquals("cookiecrushone:person", new JSONObject(GraphRequest.written.get(2).getParameters().getString("person")).getString("og:type"));
        assertEquals("[levelShare Bundle[{levelShareNumber=1}], beatShare Bundle[{beatShareNumber=1}], passShare Bundle[{passShareNumber=1}]]",
                AppActivityTest.logs("AppEventsLogger").toString());
    }

    @Test
    public void invitableFriendsReachLuaButAnEmptyListDoesNot() throws Exception {
        serve("/me/invitable_friends", FRIENDS);
        // No sign-in is needed here, because the GraphRequest stub ignores the token.
        facebook.getInvitableFriends(7);
        // Friends reach Lua as id#name#picture, joined by '$'.
        assertEquals("[call 7 1#Ann#u1$2#Bob#u2, release 7]", lua());
        serve("/me/invitable_friends", "{\"data\":[]}");
        facebook.getInvitableFriends(8);
        // An empty list leaves callback 8 neither called nor released.
        assertEquals("[call 7 1#Ann#u1$2#Bob#u2, release 7]", lua());
    }

    @Test
    public void friendsAlwaysReachLua() throws Exception {
        serve("/me/friends", FRIENDS);
        facebook.getFriends(7);
        assertEquals("[call 7 1#Ann#u1$2#Bob#u2, release 7]", lua());
        GraphRequest.graph.clear();
        facebook.getFriends(8);
        // With nothing served, the stub answers with no body, yet callback 8 is still called with
        // an empty string and then released.
        assertEquals("[call 7 1#Ann#u1$2#Bob#u2, release 7, call 8 , release 8]", lua());
    }

    @Test
    public void inviteAndAskRequestsLogAnEventOnSuccess() {
        facebook.inviteFriends("1,2");
        // The comma-separated ids become the dialog's recipient list, and friendsNumber in the
        // logged event counts them.
        assertEquals("[1, 2]", answer(Activity.RESULT_OK, null).getStringArrayListExtra("to").toString());
        facebook.askForLife("1", "life");
        Intent ask = answer(Activity.RESULT_OK, null);
        assertEquals("ASKFOR", ask.getStringExtra("action_type"));
        assertEquals("life", ask.getStringExtra("object_id"));
        facebook.askForUnlock("1,2,3", "island");
        answer(Activity.RESULT_OK, null);
        facebook.askForLife("1", "life");
        // A cancelled request logs no event, so four requests give three entries below.
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("[inviteFriends Bundle[{friendsNumber=2}], askForLife Bundle[{friendsNumber=1}], askForUnlock Bundle[{friendsNumber=3}]]",
                AppActivityTest.logs("AppEventsLogger").toString());
    }

    @Test
    public void sendRequestsTellLuaSuccessCancelOrError() {
        facebook.sendLife("1,2", "life", 3);
        // Each send result maps to a word for Lua: RESULT_CANCELED to cancel, RESULT_OK to
        // success, and RESULT_OK with an "error" extra to error. Only the success logs an event.
        Intent send = answer(Activity.RESULT_CANCELED, null);
        assertEquals("SEND", send.getStringExtra("action_type"));
        facebook.sendUnlock("1", "island", "Ann", 4);
        // The message is built from the name and the object id passed in.
        assertEquals("Give Ann a hand on unlocking new island!", answer(Activity.RESULT_OK, null).getStringExtra("message"));
        facebook.sendLife("1", "life", 5);
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "network"));
        assertEquals("[call 3 cancel, release 3, call 4 success, release 4, call 5 error, release 5]", lua());
        assertEquals("[sendUnlock Bundle[{friendsNumber=1}]]", AppActivityTest.logs("AppEventsLogger").toString());
    }

    @Test
    public void requestsWithoutAnObjectAreDeletedAndLeftOut() throws Exception {
        serve("/me/apprequests", "{\"data\":[{\"id\":\"r1\",\"created_time\":\"100\",\"from\":{\"id\":\"1\",\"name\":\"Ann\"},"
                + "\"object\":{\"id\":\"o1\"},\"action_type\":\"send\"},{\"id\":\"r2\",\"created_time\":\"200\",\"from\":{\"id\":\"2\",\"name\":\"Bob\"}}]}");
        serve("/r2", "{}");
        facebook.getAllRequests(7);
        // r1 reaches Lua as fromId#fromName#requestId#objectId#actionType#createdTime, followed by
        // a '#'.
        assertEquals("[call 7 1#Ann#r1#o1#send#100#, release 7]", lua());
        assertEquals("[DELETE /r2]", written());
        assertFalse(GraphRequest.graph.containsKey("/r2"));
        serve("/me/apprequests", "{\"data\":[]}");
        facebook.getAllRequests(8);
        assertEquals("[call 7 1#Ann#r1#o1#send#100#, release 7]", lua());
    }

    @Test
    public void scoresTakePicturesFromTheFriendsCacheUntilItIsCleared() throws Exception {
        // Asked before sign-in, callback 6 never reaches Lua.
        facebook.getScores(6);
        signIn(Activity.RESULT_OK);
        serve("/app/scores", "{\"data\":[{\"score\":4500,\"user\":{\"id\":\"1\",\"name\":\"Ann\"}},{\"score\":10,\"user\":{\"id\":\"10\",\"name\":\"Me\"}}]}");
        serve("/me/friends", FRIENDS);
        // Fills the helper's picture cache from /me/friends; getScores looks pictures up in it by
        // user id.
        facebook.getMyFriendsImageUrl();
        facebook.getScores(7);
        // Scores reach Lua as name#id#score#picture, joined by '$'. User 10 is not among the
        // friends, so it gets NoPicture.
        assertEquals("[call 7 Ann#1#4500#u1$Me#10#10#NoPicture, release 7]", lua());
        facebook.clearCache();
        facebook.getScores(8);
        assertEquals("[call 7 Ann#1#4500#u1$Me#10#10#NoPicture, release 7, call 8 Ann#1#4500#NoPicture$Me#10#10#NoPicture, release 8]", lua());
    }

    @Test
    public void updateScorePostsTheScore() {
        signIn(Activity.RESULT_OK);
        facebook.updateScore(4500);
        assertEquals("[POST /me/scores]", written());
        // The score goes as a string parameter, so 4500 becomes "4500".
        assertEquals("4500", GraphRequest.written.get(0).getParameters().getString("score"));
    }

    @Test
    public void myImageUrlReachesLua() throws Exception {
        // Before sign-in this request gives callback 6 no answer; after sign-in, the url under
        // data reaches Lua.
        facebook.getMyImageUrl(6);
        signIn(Activity.RESULT_OK);
        serve("/me/picture", "{\"data\":{\"url\":\"me.png\"}}");
        facebook.getMyImageUrl(7);
        assertEquals("[call 7 me.png, release 7]", lua());
    }
}
