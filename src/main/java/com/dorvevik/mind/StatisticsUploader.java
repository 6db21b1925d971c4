package com.dorvevik.mind;

import android.content.Context;
import android.text.TextUtils;

import com.dorvevik.mind.session.StatManager2;
import com.dorvevik.mind.stat.util.StatUtils;
import com.dorvevik.mind.stats.model.EventTask;

import java.util.HashMap;

/**
 * Records which goods and articles the user opens, and from where, as statistics events (sent
 * with the other statistics by StatManager2). A screen sets uploadIndex (1 goods detail, 2
 * article) and a list sets comeFrom (1 search results, 2 choose-gift) before the detail opens.
 */
public class StatisticsUploader {

    /** Where the detail was opened from: 0 unknown, 1 search results, 2 choose-gift. */
    public static int comeFrom = 0;

    /** The detail being recorded: 1 goods detail, 2 article. */
    public static int uploadIndex = 0;

    private StatisticsUploader() {}

    /** One opened goods or article. The token only tells whether the user is logged in. */
    public static class BehaviourRecord {

        private BehaviourRecord() {}

        /** A goods detail opened by the user with this id. */
        public static void record(long userId, String token, String goodsId, Context context) {
            record(String.valueOf(userId), token, goodsId, context);
        }

        /** A goods detail opened; userId and token are "" for a visitor. */
        public static void record(String userId, String token, String goodsId, Context context) {
            add("goods_detail", "user_id", userId, token, "goods_id", goodsId);
        }

        /** An article opened; mobile and token are "" for a visitor. */
        public static void sendRecord(String mobile, String token, String articleId, Context context) {
            add("article_detail", "mobile", mobile, token, "article_id", articleId);
        }

        private static void add(String name, String userKey, String user, String token, String idKey, String id) {
            StatManager2 manager = StatManager2.getInstance();
            if (manager == null) {
                return;
            }
            EventTask task = new EventTask() {
            };
            task.name = name;
            task.category = "behaviour";
            task.time = StatUtils.currentTime();
            task.params = new HashMap<String, String>();
            task.params.put(idKey, id == null ? "" : id);
            task.params.put("logged_in", TextUtils.isEmpty(token) ? "0" : "1");
            if (!TextUtils.isEmpty(user)) {
                task.params.put(userKey, user);
            }
            task.params.put("come_from", String.valueOf(comeFrom));
            task.params.put("upload_index", String.valueOf(uploadIndex));
            manager.addTask(task);
            comeFrom = 0;
        }
    }
}
