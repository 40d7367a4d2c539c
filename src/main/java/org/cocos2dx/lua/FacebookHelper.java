/*
 * Bridges the Facebook Android SDK to the game's Lua scripts: it starts logins, checks granted
 * permissions, posts shares and scores, opens game request dialogs and runs Graph API queries.
 * Query results are flattened into strings with '#' between fields and '$' between entries. Each
 * string is handed to a Lua function id on the GL thread through Cocos2dxLuaJavaBridge, which
 * releases that id right after the call. The one piece of shared state is idToUrlCache: the two
 * picture-fetching methods fill it and getScores reads it, so those fetches must complete before
 * score entries carry picture URLs. Actions needing publish_actions fall back to a publish login
 * prompt, and successful actions are logged to both AppEventsLogger and FlurryAgent.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is tied to the hosting activity and its CallbackManager. Every lookup of the login
 * state goes through AccessToken.getCurrentAccessToken() at call time rather than through a stored
 * token, so a login or logout between calls is picked up by the next call.
 */
public class FacebookHelper {

    /**
     * Used with two meanings: as the picture width and height in pixels and as the Graph page
     * size. Friend lists therefore stop at 50 entries per request and pictures are 50x50, and
     * changing the value changes both.
     */
    private static final String LIMIT_VALUE = "50";

    /**
     * Supplies the Activity for login prompts and dialogs, and runOnGLThread, through which every
     * Lua call in this class is posted so that Lua runs on the renderer thread.
     */
    private AppActivity appActivity;
    /**
     * Created once in the constructor; success callbacks log their custom events here alongside
     * FlurryAgent.
     */
    private AppEventsLogger facebookAppEventsLogger;
    /**
     * Shared with the game request dialogs through registerCallback. The SDK delivers dialog
     * results through this manager, so it has to be the same one the activity forwards its
     * activity results to.
     */
    private CallbackManager callbackManager;
    /**
     * This maps a friend's or the user's id to a 50x50 picture URL. It is filled by
     * getMyFriendsImageUrl and getMyImageUrl, read by getScores and getFacebookProfilePictureUrl,
     * and emptied by clearCache.
     */
    private HashMap<String, String> idToUrlCache = new HashMap<String, String>();
    /**
     * Stores both collaborators and builds the event logger for the activity; nothing is fetched
     * here, so the cache starts empty.
     */
    public FacebookHelper(AppActivity appActivity, CallbackManager callbackManager) {
        this.appActivity = appActivity;
        this.callbackManager = callbackManager;
        facebookAppEventsLogger = AppEventsLogger.newLogger(appActivity);
    }

    /**
     * Requests read permissions and then, without waiting for that login to finish, publish
     * permissions. Both calls go to the same LoginManager singleton, and their results are not
     * handled in this class.
     */
    public void logIn() {
        LoginManager.getInstance().logInWithReadPermissions(appActivity, Arrays.asList("public_profile", "user_friends", "user_games_activity"));
        LoginManager.getInstance().logInWithPublishPermissions(appActivity, Arrays.asList("publish_actions"));
    }

    /**
     * Clears the SDK's current token, after which isFacebookLoggedIn returns false. idToUrlCache
     * is not touched, so clearCache must be called separately to drop the cached URLs.
     */
    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    /**
     * True whenever the SDK holds a current token, even an expired one; the methods that publish
     * use isPermissionGranted instead, which also rejects expired tokens.
     */
    public boolean isFacebookLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Shares a fixed store link through the share dialog when publish_actions is granted.
     * Otherwise it only asks for that permission, so the caller has to call again after the user
     * grants it.
     */
    public void share() {
        if (isPermissionGranted("publish_actions")) {
            String name = "Cookie Crush";
            String caption = "CRUSH your cookies before they crumble in Cookie Crush!";
            String picture = "https://images.example/cookie-share.png";
            String link = "https://play.google.com/store/apps/details?id=com.example.cookiegame";
            // Title, caption, picture and link are fixed here. Only the dialog path is used,
            // unlike the level, beat and pass shares, which post directly.
            shareViaDialog(appActivity, name, caption, picture, link);
        } else {
            LoginManager.getInstance().logInWithPublishPermissions(appActivity, Arrays.asList("publish_actions"));
        }
    }

    /**
     * Posts an Open Graph "complete" action on a level object straight through ShareApi, without
     * showing a dialog, and marks the action as explicitly shared. Without publish_actions it only
     * starts a publish login and posts nothing.
     */
    public void levelShare(String name, String caption, String imageUrl, String deepLink) {
        if (isPermissionGranted("publish_actions")) {
            // deepLink becomes the object's og:url and caption its og:description. og:type and the
            // action type below are app-namespaced names, so they must match types defined for the
            // app on the Graph side.
            ShareOpenGraphObject _object = new ShareOpenGraphObject.Builder()
                    .putString("og:url", deepLink)
                    .putString("og:title", name)
                    .putString("og:type", "cookiecrushone:level")
                    .putString("og:image", imageUrl)
                    .putString("og:description", caption).build();
            ShareOpenGraphAction _action = new ShareOpenGraphAction.Builder()
                    .setActionType("cookiecrushone:complete")
                    .putObject("level", _object)
                    .putBoolean("fb:explicitly_shared", true).build();
            // The preview property names the action key that holds the object, so it has to stay
            // "level" as long as putObject uses that key.
            ShareOpenGraphContent _content = new ShareOpenGraphContent.Builder()
                    .setPreviewPropertyName("level").setAction(_action).build();
            ShareApi.share(_content, new FacebookCallback<Sharer.Result>() {
                // Only success is reported. Cancel and error are swallowed, and Lua never learns
                // the outcome of this share.
                public void onSuccess(Sharer.Result result) {
                    Bundle params = new Bundle();
                    // The event carries a constant count of 1 per successful share. The Flurry map
                    // takes strings, so the same number is sent there as "1".
                    final int levelShareNumber = 1;
                    params.putInt("levelShareNumber", levelShareNumber);
                    facebookAppEventsLogger.logEvent("levelShare", params);
                    Map<String, String> params2 = new HashMap<String, String>();
                    params2.put("levelShareNumber", Integer.toString(levelShareNumber));
                    FlurryAgent.logEvent("levelShare", params2);
                }

                public void onCancel() {
                }

                public void onError(FacebookException error) {
                }
            });
        } else {
            LoginManager.getInstance().logInWithPublishPermissions(appActivity, Arrays.asList("publish_actions"));
        }
    }

    /**
     * Same flow as levelShare, but with a "beat" action on a person object (preview key "person")
     * and a "beatShare" event. A missing publish_actions again only triggers a publish login.
     */
    public void beatShare(String name, String caption, String imageUrl, String deepLink) {
        if (isPermissionGranted("publish_actions")) {
            ShareOpenGraphObject _object = new ShareOpenGraphObject.Builder()
                    .putString("og:url", deepLink)
                    .putString("og:title", name)
                    .putString("og:type", "cookiecrushone:person")
                    .putString("og:image", imageUrl)
                    .putString("og:description", caption).build();
            ShareOpenGraphAction _action = new ShareOpenGraphAction.Builder()
                    .setActionType("cookiecrushone:beat")
                    .putObject("person", _object)
                    .putBoolean("fb:explicitly_shared", true).build();
            ShareOpenGraphContent _content = new ShareOpenGraphContent.Builder()
                    .setPreviewPropertyName("person").setAction(_action).build();
            ShareApi.share(_content, new FacebookCallback<Sharer.Result>() {
                public void onSuccess(Sharer.Result result) {
                    Bundle params = new Bundle();
                    final int beatShareNumber = 1;
                    params.putInt("beatShareNumber", beatShareNumber);
                    facebookAppEventsLogger.logEvent("beatShare", params);
                    Map<String, String> params2 = new HashMap<String, String>();
                    params2.put("beatShareNumber", Integer.toString(beatShareNumber));
                    FlurryAgent.logEvent("beatShare", params2);
                }

                public void onCancel() {
                }

                public void onError(FacebookException error) {
                }
            });
        } else {
            LoginManager.getInstance().logInWithPublishPermissions(appActivity, Arrays.asList("publish_actions"));
        }
    }

    /**
     * Same flow as beatShare, but with a "surpass" action type and a "passShare" event;
     * description fills og:description.
     */
    public void passShare(String name, String description, String imageUrl, String deepLink) {
        if (isPermissionGranted("publish_actions")) {
            ShareOpenGraphObject _object = new ShareOpenGraphObject.Builder()
                    .putString("og:url", deepLink)
                    .putString("og:title", name)
                    .putString("og:type", "cookiecrushone:person")
                    .putString("og:image", imageUrl)
                    .putString("og:description", description).build();
            ShareOpenGraphAction _action = new ShareOpenGraphAction.Builder()
                    .setActionType("cookiecrushone:surpass")
                    .putObject("person", _object)
                    .putBoolean("fb:explicitly_shared", true).build();
            ShareOpenGraphContent _content = new ShareOpenGraphContent.Builder()
                    .setPreviewPropertyName("person").setAction(_action).build();
            ShareApi.share(_content, new FacebookCallback<Sharer.Result>() {
                public void onSuccess(Sharer.Result result) {
                    Bundle params = new Bundle();
                    final int passShareNumber = 1;
                    params.putInt("passShareNumber", passShareNumber);
                    facebookAppEventsLogger.logEvent("passShare", params);
                    Map<String, String> params2 = new HashMap<String, String>();
                    params2.put("passShareNumber", Integer.toString(passShareNumber));
                    FlurryAgent.logEvent("passShare", params2);
                }

                public void onCancel() {
                }

                public void onError(FacebookException error) {
                }
            });
        } else {
            LoginManager.getInstance().logInWithPublishPermissions(appActivity, Arrays.asList("publish_actions"));
        }
    }

    /**
     * Shows the native share dialog for a link. When ShareDialog.canShow reports that the dialog
     * is unavailable, the method returns without sharing and without telling the caller.
     */
    private void shareViaDialog(final Activity activity, String name, String caption, String picture, String link) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareDialog shareDialog = new ShareDialog(activity);
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .setContentTitle(name)
                    .setContentDescription(caption)
                    .setImageUrl(Uri.parse(picture)).build();
            shareDialog.show(content);
        }
    }

    /**
     * Fetches friends who can be invited and returns them to the Lua function callback as
     * id#name#pictureUrl entries joined by '$'. Lua is called, and the id released, only when the
     * parsed string is non-empty. With no friends, a response without a JSON body, or a first
     * entry that fails to parse, the callback is never invoked.
     */
    public void getInvitableFriends(final int callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Precondition: a user is logged in. The current token is passed as returned, with no
        // check here.
        GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, "/me/invitable_friends"
                , new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                final String resultMessage = handleInvitableFriendsResponse(response);
                if ( !resultMessage.isEmpty() ) {
                    appActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, resultMessage);
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                        }
                    });
                }
            }
        });
        Bundle params = new Bundle();
        // With LIMIT_VALUE "50" this becomes "id,name,picture.width(50).height(50){url}", a field
        // expansion that nests each picture URL under picture.data.url, which is the path the
        // handler reads.
        params.putString("fields", "id,name,picture.width("+LIMIT_VALUE+").height("+LIMIT_VALUE+"){url}");
        params.putString("limit", LIMIT_VALUE);
        request.setParameters(params);
        request.executeAsync();
    }

    // Entries are joined with '$', fields within an entry with '#'
    private String handleInvitableFriendsResponse(GraphResponse response)  {
        // Returns "" when the response has no JSON body. For example, friends 11 and 22 named A
        // and B give "11#A#u1$22#B#u2": the loop appends '$' after every entry, and the trailing
        // one is deleted afterwards.
        String ret = "";
        JSONObject responseObject = response.getJSONObject();
        if( responseObject != null ) {
            JSONArray dataArray = responseObject.optJSONArray("data");
            StringBuilder entries = new StringBuilder();
            try {
                // getString and getJSONObject throw on a missing key, and that ends the whole loop
                // rather than skipping just one friend.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject entry = dataArray.getJSONObject(i);
                    String id = entry.getString("id");
                    String name = entry.getString("name");
                    JSONObject pictureData = entry.getJSONObject("picture").getJSONObject("data");
                    String pictureUrl = pictureData.getString("url");
                    entries.append(id+"#"+name+"#"+pictureUrl);
                    entries.append("$");
                }
                if(entries.length() > 0) {
                    entries.deleteCharAt(entries.length()-1);
                }
                ret = entries.toString();

            } catch (JSONException e) {
                System.out.println("Exception: " + e);
                e.printStackTrace();
                // On a parse failure the entries gathered so far are kept, but the trailing '$' is
                // not removed. A failure at the second of two friends therefore yields "11#A#u1$".
                ret = entries.toString();
            }
        }
        return ret;
    }

    /**
     * ids is a comma-separated list of user ids used as recipients. The dialog result comes back
     * through callbackManager, only success is logged, and no Lua callback is involved.
     */
    public void inviteFriends( final String ids ) {
        GameRequestDialog requestDialog = new GameRequestDialog(appActivity);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            public void onSuccess(GameRequestDialog.Result result) {
                Bundle params = new Bundle();
                // Counts recipients by splitting on commas. "11,22,33" gives 3; "11,22," gives 2,
                // because split drops trailing empty strings; "" gives 1.
                final int friendsNumber = ids.split(",").length;
                params.putInt("friendsNumber", friendsNumber);
                facebookAppEventsLogger.logEvent("inviteFriends", params);
                Map<String, String> params2 = new HashMap<String, String>();
                params2.put("friendsNumber", Integer.toString(friendsNumber));
                FlurryAgent.logEvent("inviteFriends", params2);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }
        });
        // Title and message are fixed. The recipients are the same split of ids used for the
        // count, so the logged number matches the list sent.
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle("Cookie Crush")
                .setMessage("Play Cookie Crush! Come join us in the fun!")
                .setRecipients(Arrays.asList(ids.split(",")))
                .build();
        requestDialog.show(content);
    }

    /**
     * Like getInvitableFriends, but over the user's friends list. Lua is called even when the
     * parsed string is empty, so the callback is invoked and released once the handler returns.
     */
    public void getFriends(final int callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        GraphRequest request = GraphRequest
                .newMyFriendsRequest(
                        accessToken, new GraphRequest.GraphJSONArrayCallback() {
                            @Override
                            public void onCompleted(JSONArray objects, GraphResponse response) {

                                final String resultMessage = handleFriendsResponse(response);
                                // Lua must run on the GL thread, so the finished string is posted
                                // there from the Graph callback rather than passed to Lua
                                // directly.
                                appActivity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, resultMessage);
                                        Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                                    }
                                });
                            }
                        });

        Bundle parameters = new Bundle();
        // Request each friend's id, name and picture
        parameters.putString("fields", "id,name,picture.width("+LIMIT_VALUE+").height("+LIMIT_VALUE+"){url}");
        parameters.putString("limit", LIMIT_VALUE);
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Builds the same id#name#pictureUrl format as handleInvitableFriendsResponse. It also keeps
     * the partial output, with its trailing '$', when an entry lacks a key.
     */
    private String handleFriendsResponse(GraphResponse response) {
        String ret = "";
        JSONObject responseObject = response.getJSONObject();
        if( responseObject != null ) {
            JSONArray dataArray = responseObject.optJSONArray("data");

            StringBuilder entries = new StringBuilder();
            try {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject entry = dataArray.getJSONObject(i);
                    String id = entry.getString("id");
                    String name = entry.getString("name");
                    JSONObject pictureData = entry.getJSONObject("picture").getJSONObject("data");
                    String pictureUrl = pictureData.getString("url");
                    entries.append(id+"#"+name+"#"+pictureUrl);
                    entries.append("$");
                }
                if(entries.length() > 0) {
                    entries.deleteCharAt(entries.length()-1);
                }
                ret = entries.toString();
            } catch (JSONException e) {
                System.out.println("Exception: " + e);
                e.printStackTrace();
                ret = entries.toString();
            }
        }
        return ret;
   }

    /**
     * Sends an ASKFOR game request tied to objectId to every listed id. Only success is logged, as
     * "askForLife", and the result is not passed to Lua.
     */
    public void askForLife( final String ids, final String objectId ) {
        GameRequestDialog requestDialog = new GameRequestDialog(appActivity);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Bundle params = new Bundle();
                final int friendsNumber = ids.split(",").length;
                params.putInt("friendsNumber", friendsNumber);
                facebookAppEventsLogger.logEvent("askForLife", params);
                Map<String, String> params2 = new HashMap<String, String>();
                params2.put("friendsNumber", Integer.toString(friendsNumber));
                FlurryAgent.logEvent("askForLife", params2);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }
        });
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle("Cookie Crush")
                .setMessage("I'm out of lives, could you please send me one?")
                .setRecipients(Arrays.asList(ids.split(",")))
                .setActionType(GameRequestContent.ActionType.ASKFOR)
                .setObjectId(objectId)
                .build();
        requestDialog.show(content);
    }

    /**
     * Sends a SEND game request for objectId and reports the dialog outcome to luaFunctionId as
     * "success", "cancel" or "error". Each of the three branches calls the Lua function and then
     * releases it, so Lua receives one string per finished dialog.
     */
    public void sendLife( final String ids, String objectId, final int luaFunctionId ) {
        GameRequestDialog requestDialog = new GameRequestDialog(appActivity);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                // Here the analytics run inside the GL-thread runnable, after Lua has been called,
                // unlike the request-only methods, which log directly in onSuccess.
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "success");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                        Bundle params = new Bundle();
                        final int friendsNumber = ids.split(",").length;
                        params.putInt("friendsNumber", friendsNumber);
                        facebookAppEventsLogger.logEvent("sendLife", params);
                        Map<String, String> params2 = new HashMap<String, String>();
                        params2.put("friendsNumber", Integer.toString(friendsNumber));
                        FlurryAgent.logEvent("sendLife", params2);
                    }
                });
            }

            @Override
            public void onCancel() {
                // The Lua id must be released on every branch, so cancel and error post to the GL
                // thread just as success does.
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "cancel");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                    }
                });
            }

            @Override
            public void onError(FacebookException e) {
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "error");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                    }
                });
            }
        });
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle("Cookie Crush")
                .setMessage("Here's a life! Have a great day!")
                .setRecipients(Arrays.asList(ids.split(",")))
                .setActionType(GameRequestContent.ActionType.SEND)
                .setObjectId(objectId)
                .build();
        requestDialog.show(content);
    }

    /**
     * Same as askForLife with an unlock message and an "askForUnlock" event; objectId names the
     * object asked for.
     */
    public void askForUnlock( final String ids, String objectId ) {
        GameRequestDialog requestDialog = new GameRequestDialog(appActivity);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Bundle params = new Bundle();
                final int friendsNumber = ids.split(",").length;
                params.putInt("friendsNumber", friendsNumber);
                facebookAppEventsLogger.logEvent("askForUnlock", params);
                Map<String, String> params2 = new HashMap<String, String>();
                params2.put("friendsNumber", Integer.toString(friendsNumber));
                FlurryAgent.logEvent("askForUnlock", params2);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }
        });
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle("Cookie Crush")
                .setMessage("I need to unlock the next island! Can you please help me out?")
                .setRecipients(Arrays.asList(ids.split(",")))
                .setActionType(GameRequestContent.ActionType.ASKFOR)
                .setObjectId(objectId)
                .build();
        requestDialog.show(content);
    }

    /**
     * Same reporting scheme as sendLife, with myName placed into the message text and a
     * "sendUnlock" event on success.
     */
    public void sendUnlock( final String ids, String objectId, String myName, final int luaFunctionId ) {
        GameRequestDialog requestDialog = new GameRequestDialog(appActivity);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "success");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                        Bundle params = new Bundle();
                        final int friendsNumber = ids.split(",").length;
                        params.putInt("friendsNumber", friendsNumber);
                        facebookAppEventsLogger.logEvent("sendUnlock", params);
                        Map<String, String> params2 = new HashMap<String, String>();
                        params2.put("friendsNumber", Integer.toString(friendsNumber));
                        FlurryAgent.logEvent("sendUnlock", params2);
                    }
                });
            }

            @Override
            public void onCancel() {
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "cancel");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                    }
                });
            }

            @Override
            public void onError(FacebookException e) {
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, "error");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
                    }
                });
            }
        });
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle("Cookie Crush")
                .setMessage("Give "+myName+" a hand on unlocking new island!")
                .setRecipients(Arrays.asList(ids.split(",")))
                .setActionType(GameRequestContent.ActionType.SEND)
                .setObjectId(objectId)
                .build();
        requestDialog.show(content);
    }

    /**
     * Lists the user's pending app requests and hands them to Lua as
     * from_id#from_name#request_id#object_id#action_type#created_time# entries joined by '$'. As
     * in getInvitableFriends, Lua is called, and the callback released, only when at least one
     * entry survives parsing.
     */
    public void getAllRequests(final int callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        GraphRequest request = GraphRequest.newGraphPathRequest(
                accessToken,
                "/me/apprequests",
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {

                        final String resultMessage = handleAppRequestsResponse(response);
                        if ( !resultMessage.isEmpty() ) {
                            appActivity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, resultMessage);
                                    Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                                }
                            });
                        }
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,from,object,action_type,created_time");
        // The "from" field must hold both id and name. A request that lacks one, or lacks its
        // action_type, is left out.
        parameters.putString("date_format", "U"); // Turns timestamps into unix time_t format
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Each entry closes with its own '#' before the '$' separator, so a single request gives
     * "11#A#r1#o1#X#T#" with a final '#'. Returns "" when the response has no JSON body.
     */
    private String handleAppRequestsResponse(GraphResponse response) {
        String ret = "";
        JSONObject responseObject = response.getJSONObject();
        if( responseObject != null ) {
            StringBuilder entries = new StringBuilder();
            JSONArray dataArray = responseObject.optJSONArray("data");
            for(int i = 0; i< dataArray.length(); i++){
                // The try sits inside the loop, so an entry missing id, created_time, from,
                // from.id or from.name is skipped and the rest are still returned. In the friend
                // parsers, by contrast, one bad entry ends the loop.
                try{
                    JSONObject entry = dataArray.getJSONObject(i);
                    String request_id = entry.getString("id");
                    String created_time = entry.getString("created_time");

                    JSONObject from = entry.getJSONObject("from");
                    String from_id = from.getString("id");
                    String from_name = from.getString("name");
                    // A request without an object is deleted on the server and left out of the
                    // result; the deletion runs asynchronously and its result is ignored. Entries
                    // that already failed the from checks above never reach this point and are not
                    // deleted.
                    if (!entry.has("object")) {
                        deleteRequest( request_id );
                    } else {
                        JSONObject object = entry.getJSONObject("object");
                        String object_id = object.getString("id");
                        String action_type = entry.getString("action_type");
                        entries.append(from_id + "#" + from_name + "#" + request_id + "#" + object_id + "#" + action_type + "#" + created_time+"#");
                        entries.append("$");
                    }
                } catch (JSONException e)
                {
                    System.out.println("Exception: " + e);
                    e.printStackTrace();
                }
            }
            // Only the last '$' is removed; the '#' that closes the last entry stays.
            if(entries.length() > 0) {
                entries.deleteCharAt(entries.length()-1);
            }
            ret = entries.toString();
        }
        return ret;
    }

    /**
     * Issues an HTTP DELETE on the request's Graph node. The completion callback is empty, so the
     * caller learns nothing about the result.
     */
    public void deleteRequest(String requestId) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        GraphRequest delRequest = new GraphRequest(
                accessToken,
                "/" + requestId,
                null,
                HttpMethod.DELETE,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                    }
                });
        delRequest.executeAsync();
    }

    /**
     * Reads this app's score list and sends Lua name#id#score#pictureUrl entries joined by '$',
     * for example "A#11#1200#NoPicture$B#22#900#u2". Note that the name comes before the id,
     * unlike in the friend strings. Lua is not called when the response has no JSON body or any
     * entry fails to parse.
     */
    public void getScores(final int callback) {
        Bundle params = new Bundle();
        params.putString("fields", "score,user");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Without a token there is no app id to ask for, and Lua is not called.
        if (accessToken == null) {
            return;
        }
        // The path is built from the token's application id, so only scores recorded for this app
        // are returned.
        GraphRequest request = new GraphRequest(accessToken, accessToken.getApplicationId() + "/scores", params, HttpMethod.GET, new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                try {
                    JSONObject responseObject = response.getJSONObject();
                    if (responseObject != null) {
                        JSONArray dataArray = responseObject.optJSONArray("data");
                        StringBuilder entries = new StringBuilder();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject entry = dataArray.getJSONObject(i);
                            // getInt throws on a missing or non-numeric score, and the catch below
                            // then drops the whole list, not just this entry.
                            int score = entry.getInt("score");
                            JSONObject user = entry.getJSONObject("user");
                            String userName = user.getString("name");
                            String userId = user.getString("id");

                            // The picture URL is looked up in idToUrlCache, which
                            // getMyFriendsImageUrl and getMyImageUrl fill. Until those requests
                            // have completed, or for a player who is neither the user nor among
                            // the fetched friends, this field is "NoPicture".
                            String pictureUrl = getFacebookProfilePictureUrl(userId);
                            entries.append(userName + "#" + userId + "#" + score + "#" + pictureUrl);
                            entries.append("$");

                        }
                        if(entries.length() > 0) {
                            entries.deleteCharAt(entries.length()-1);
                        }
                        final String resultMessage = entries.toString();
                        // Runs even when the list is empty, so Lua then receives "" and the
                        // callback is still released.
                        appActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, resultMessage);
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                            }
                        });
                    }
                } catch ( JSONException e) {
                    System.out.println("Exception: " + e);
                    e.printStackTrace();
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Posts score to "/me/scores" as a decimal string, and the response is ignored. Without
     * publish_actions only a publish login starts and the score is not posted, so the caller must
     * call again afterwards.
     */
    public void updateScore(int score) {
        if (isPermissionGranted("publish_actions")) {
            Bundle params = new Bundle();
            params.putString("score", String.valueOf(score));
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            GraphRequest request = new GraphRequest(accessToken, "/me/scores", params, HttpMethod.POST, new GraphRequest.Callback() {
                public void onCompleted(GraphResponse response) {
                }
            });
            request.executeAsync();
        } else {
            LoginManager.getInstance().logInWithPublishPermissions(appActivity, Arrays.asList("publish_actions"));
        }
    }

    /**
     * Asks Graph for the user's 50x50 picture URL, stores it in idToUrlCache under the user's id
     * and passes the URL to Lua.
     */
    public void getMyImageUrl(final int callback) {
        Log.d("CookieCrush", "getMyImageUrl");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Without a token there is no user to ask for, and Lua is not called.
        if (accessToken == null) {
            return;
        }
        // Captured before the request, so the cache key is the id of the token that made the
        // request, even if the login changes before the response arrives.
        final String userId = accessToken.getUserId();
        GraphRequest request = GraphRequest.newGraphPathRequest( accessToken, "/me/picture"
                , new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject responseObject = response.getJSONObject();
                if( responseObject != null ) {
                    JSONObject data = responseObject.optJSONObject("data");
                    try {
                        final String url = data.getString("url");
                        // Written to the cache before Lua is called, so lookups made from the Lua
                        // callback already find this user's URL. A missing data.url throws first,
                        // and then neither the cache nor Lua is touched.
                        idToUrlCache.put(userId, url);
                        appActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, url);
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "url");
        // With redirect set to false, Graph answers with JSON whose data.url holds the picture
        // address, instead of the image itself; the callback depends on that shape.
        parameters.putString("redirect", "false");
        parameters.putString("width", LIMIT_VALUE);
        parameters.putString("height", LIMIT_VALUE);
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Fills idToUrlCache with up to 50 friends' picture URLs and returns nothing to Lua. Callers
     * learn of completion only indirectly, when later lookups stop giving "NoPicture".
     */
    public void getMyFriendsImageUrl() {
        Log.d("CookieCrush","getMyFriendsImageUrl");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken
                , new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response) {
                // Reads the raw response rather than the objects argument, so the same
                // data[i].picture.data.url path as in the friend list parsers applies.
                JSONObject responseObject = response.getJSONObject();
                if( responseObject != null ) {
                    JSONArray dataArray = responseObject.optJSONArray("data");
                    try{
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject entry = dataArray.getJSONObject(i);
                            String id = entry.getString("id");
                            JSONObject pictureData = entry.getJSONObject("picture").getJSONObject("data");
                            // A repeated id overwrites the earlier URL. On a parse error, the
                            // friends stored before the bad entry stay cached.
                            idToUrlCache.put(id, pictureData.getString("url") );
                            Log.e("CookieCrush", "friend id"+id + "friend url"+pictureData.getString("url") );
                         }
                    } catch (JSONException e)
                    {
                        System.out.println("Exception: " + e);
                        e.printStackTrace();
                    }
                }
            }
        });

        Bundle parameters = new Bundle();
        // Request each friend's id, name and picture
        parameters.putString("fields", "id,name,picture.width("+LIMIT_VALUE+").height("+LIMIT_VALUE+"){url}");
        parameters.putString("limit", LIMIT_VALUE);
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Returns the cached URL for the logged-in user. It gives "NoPicture" when there is no token
     * or when getMyImageUrl has not yet stored the URL.
     */
    public String getFacebookProfilePictureUrl() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken == null ? "NoPicture" : getFacebookProfilePictureUrl( accessToken.getUserId() );
    }

    /**
     * containsKey decides the fallback, so any id not yet cached, including every id after
     * clearCache, gives "NoPicture".
     */
    private String getFacebookProfilePictureUrl(String userId) {
        return idToUrlCache.containsKey(userId) ? idToUrlCache.get(userId) : "NoPicture";
    }

    /**
     * "NoId" is a value Lua can test for when logged out; otherwise the token's user id is
     * returned.
     */
    public String getFacebookUserId() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken == null ? "NoId" : accessToken.getUserId();
    }

    /**
     * After this, every picture lookup returns "NoPicture" until getMyFriendsImageUrl or
     * getMyImageUrl runs again.
     */
    public void clearCache() {
        idToUrlCache.clear();
    }

    /**
     * Checks the token that is current at call time, so a permission granted by a login still in
     * progress counts only once the SDK has stored the new token.
     */
    private boolean isPermissionGranted( String permission ) {
        return testTokenHasPermission( AccessToken.getCurrentAccessToken(), permission );
    }

    private boolean testTokenHasPermission(AccessToken token, String permissionName) {
        // Short-circuits on an invalid token, so getPermissions is only reached for a non-null,
        // unexpired token. permissionName must match the SDK's permission string exactly, for
        // example "publish_actions".
        return testAccessTokenValid(token) && token.getPermissions().contains(permissionName);
    }

    /**
     * A token counts only when it is present and not past its expiry; isFacebookLoggedIn checks
     * only the first of these.
     */
    private boolean testAccessTokenValid(AccessToken token) {
        return token != null && !token.isExpired();
    }
}
