// Stand-in for the Facebook SDK's GraphRequest and Facebook's Graph server. The server is the
// in-process graph below, which whoever runs the program fills: path to JSON body. A GET answers
// the body held at its path, or no body where none is held, as a failed request does. POST and
// DELETE requests are kept in written, and a DELETE removes its path. Callbacks run on the main
// thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    /** Paths are held with a leading '/'. */
    public static final Map<String, JSONObject> graph = new HashMap<String, JSONObject>();
    public static final List<GraphRequest> written = new ArrayList<GraphRequest>();

    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    /**
     * The token is ignored here, so a GET is answered even with no one signed in. The SDK sends
     * the token with the request, and Facebook refuses /me paths without one.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.graphPath = graphPath.startsWith("/") ? graphPath : "/" + graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return newGraphPathRequest(accessToken, "/me/friends", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject body = response.getJSONObject();
                callback.onCompleted(body == null ? null : body.optJSONArray("data"), response);
            }
        });
    }

    public String getGraphPath() {
        return graphPath;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse(answer()));
            }
        });
    }

    private JSONObject answer() {
        if (httpMethod == HttpMethod.GET) {
            return graph.get(graphPath);
        }
        written.add(this);
        if (httpMethod == HttpMethod.DELETE) {
            graph.remove(graphPath);
        }
        return new JSONObject(Collections.singletonMap("success", true));
    }
}
