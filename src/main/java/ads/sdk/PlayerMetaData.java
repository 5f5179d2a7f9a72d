package ads.sdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PlayerMetaData {

    /**
     * Read-only copy of the map the builder filled in.
     */
    public final Map<String, String> params;

    private PlayerMetaData(final Map<String, String> params) {
        // A copy, so later setter calls on the same Builder leave objects already built alone.
        this.params = Collections.unmodifiableMap(new HashMap<>(params));
    }

    public static final class Builder {

        private final Map<String, String> params = new HashMap<>();

        public Builder() {}

        public PlayerMetaData build() {
            return new PlayerMetaData(params);
        }

        public Builder setPlayerId(final String id) {
            if (id == null) {
                throw new IllegalArgumentException("Player ID can not be null");
            }
            // Accepts IDs up to 65535 characters; a string of 65536 characters is rejected.
            if (id.length() > 65535) {
                throw new IllegalArgumentException("Player ID can not be more than 65535 characters");
            }
            // A second call replaces the earlier ID because the key is the same.
            params.put("playerid", id);
            return this;
        }

        public Builder setPlayerPayer(final boolean isPayer) {
            // Stored as the string "true" or "false".
            params.put("player_payer", Boolean.toString(isPayer));
            return this;
        }

    }

}
