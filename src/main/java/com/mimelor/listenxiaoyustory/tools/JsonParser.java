/*
 * Turns one dictation result JSON into plain text by walking its word array and taking the first
 * candidate of each word.
 */
package com.mimelor.listenxiaoyustory.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the text out of an iFlytek dictation (IAT) result.
 */
public class JsonParser {

    /**
     * Joins the best candidate of every word: the first "cw" entry's "w" of each "ws" element.
     * For example {"ws":[{"cw":[{"w":"小"}]},{"cw":[{"w":"鱼"}]}]} gives "小鱼".
     *
     * @return the text, or what was read before a malformed part ("" for non-JSON input)
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            // getJSONArray throws JSONException when "ws" is missing or is not an array, which
            // ends the parse with an empty result.
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                // Only index 0 is read; an empty "cw" array throws here, and the words joined so
                // far are kept.
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
