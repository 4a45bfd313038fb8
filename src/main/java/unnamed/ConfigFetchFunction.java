/*
 * Async step that ignores its input and starts a request through the source client's requester
 * with an empty JSON object.
 */
package unnamed;

import org.json.JSONObject;

public final class ConfigFetchFunction implements AsyncStep {
    public final ConfigClient source;

    public ConfigFetchFunction(ConfigClient source) {
        this.source = source;
    }

    @Override
    public final pu4 apply(Object object) {
        return this.source.getRequester().request(new JSONObject());
    }
}
