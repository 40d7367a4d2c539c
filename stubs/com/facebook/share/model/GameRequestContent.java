// Stand-in for the Facebook SDK's GameRequestContent: a game request's fields, as the request
// dialog's parameters.
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent {
    public enum ActionType {
        /**
         * There is no TURN, which the SDK's ActionType also has.
         */
        SEND, ASKFOR
    }

    private final Bundle parameters;

    private GameRequestContent(Bundle parameters) {
        this.parameters = parameters;
    }

    public Bundle toBundle() {
        return new Bundle(parameters);
    }

    public static class Builder {
        private final Bundle parameters = new Bundle();

        public Builder setTitle(String title) {
            parameters.putString("title", title);
            return this;
        }

        public Builder setMessage(String message) {
            parameters.putString("message", message);
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            // A null list throws here, while the SDK's builder just stores it.
            parameters.putStringArrayList("to", new ArrayList<String>(recipients));
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            parameters.putString("action_type", actionType.name());
            return this;
        }

        public Builder setObjectId(String objectId) {
            parameters.putString("object_id", objectId);
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(parameters);
        }
    }
}
