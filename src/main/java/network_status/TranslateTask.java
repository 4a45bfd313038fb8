/*
 * Translates a text into a language off the main thread: execute(language, text) asks the public
 * web translator (the one TranslateUrlBuilder uses for pages, which detects the text's language)
 * and hands the translation to the callback on the main thread. Its address goes through
 * ApiHosts.url, so the app's backend setting redirects it too.
 */
package network_status;

import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URLEncoder;

import okhttp3.Request;
import okhttp3.Response;
import unnamed.ApiHosts;
import unnamed.AppRoot;

@SuppressWarnings("deprecation")
public class TranslateTask extends AsyncTask<String, Void, String> {
    private final TranslateCallback callback;

    public TranslateTask(TranslateCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String url = ApiHosts.url("https://translate.googleapis.com/translate_a/single?client=gtx&sl=auto&dt=t&tl=")
                    + URLEncoder.encode(params[0], "UTF-8") + "&q=" + URLEncoder.encode(params[1], "UTF-8");
            try (Response response = AppRoot.getHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) return null;
                // The answer lists the translated sentences first: [[["translated", "original", ...], ...], ...].
                JsonArray sentences = JsonParser.parseString(response.body().string()).getAsJsonArray().get(0).getAsJsonArray();
                StringBuilder text = new StringBuilder();
                for (JsonElement sentence : sentences) {
                    text.append(sentence.getAsJsonArray().get(0).getAsString());
                }
                return text.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            callback.onResult(result);
        }
    }
}
