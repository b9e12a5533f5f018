package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The endpoints and the in-memory state of the stand-in story server (see {@link StoryServer}).
 * Every public entry point is synchronized on this object, so one lock guards all state.
 */
final class StoryApi {
    static final String HOST = "http://service-host.example";

    /** One signed-in user and everything the server remembers about them. */
    private static final class User {
        final int id;
        final String invitedCode;
        final String accessToken = UUID.randomUUID().toString().replace("-", "");
        int coin;
        String friendCode;
        String lastDailyDay;
        boolean activeDownload;
        final Set<Integer> unlockedScenes = new HashSet<Integer>();
        final Set<String> usedGiftCodes = new HashSet<String>();
        final Map<String, Integer> appStatus = new HashMap<String, Integer>();
        final Set<String> ratedApps = new HashSet<String>();
        final List<JSONObject> history = new ArrayList<JSONObject>();

        User(int id) {
            this.id = id;
            this.invitedCode = "INV" + id;
        }
    }

    private static final String[] FREE_REASONS = {"install", "keep", "rate"};

    private final int startCoin;
    private final int dailyGift;
    private final int friendBonus;
    private final JSONObject giftCodes;
    private final JSONObject coinPacks;
    private final List<JSONObject> stories = new ArrayList<JSONObject>();
    private final Map<Integer, JSONObject> scenes = new LinkedHashMap<Integer, JSONObject>();
    private final Map<String, JSONObject> apps = new LinkedHashMap<String, JSONObject>();
    private final JSONArray messages;
    private final int serverDbCode;
    private final Map<Integer, User> users = new HashMap<Integer, User>();
    private final Map<String, User> usersByEmail = new HashMap<String, User>();

    /** Reads the data file's JSON; scenes get their audioUrl pointing at this server. */
    StoryApi(String dataJson) throws JSONException {
        JSONObject data = new JSONObject(dataJson);
        startCoin = data.getInt("startCoin");
        dailyGift = data.getInt("dailyGift");
        friendBonus = data.getInt("friendBonus");
        giftCodes = data.getJSONObject("giftCodes");
        coinPacks = data.getJSONObject("coinPacks");
        messages = data.getJSONArray("messages");
        int maxDbCode = 0;
        JSONArray storyArray = data.getJSONArray("stories");
        for (int i = 0; i < storyArray.length(); i++) {
            JSONObject story = storyArray.getJSONObject(i);
            stories.add(story);
            maxDbCode = Math.max(maxDbCode, story.getInt("dbCode"));
        }
        JSONArray sceneArray = data.getJSONArray("scenes");
        for (int i = 0; i < sceneArray.length(); i++) {
            JSONObject scene = sceneArray.getJSONObject(i);
            int id = scene.getInt("sceneId");
            scene.put("audioUrl", HOST + "/audio/" + id + ".mp3");
            scenes.put(id, scene);
            maxDbCode = Math.max(maxDbCode, scene.getInt("dbCode"));
        }
        JSONArray appArray = data.getJSONArray("apps");
        for (int i = 0; i < appArray.length(); i++) {
            JSONObject app = appArray.getJSONObject(i);
            apps.put(app.getString("appId"), app);
        }
        serverDbCode = maxDbCode;
    }

    synchronized boolean hasScene(int sceneId) {
        return scenes.containsKey(sceneId);
    }

    /** Answers the endpoint {@code name} (file name without ".php"), or null if there is none. */
    synchronized JSONObject call(String name, Map<String, String> p) throws JSONException {
        User u = users.get(intParam(p, "user_id", -1));
        switch (name) {
            case "signin": return signIn(p.get("email"));
            case "getNewData": return newData(intParam(p, "curr_db_code", 0));
            case "mesageConnect": return message(p.get("showedMessage"));
            case "getListAdApp": return listAdApp(u);
            case "validGiftCode": return giftCode(u, p.get("code"));
            case "makeFriend": return makeFriend(u, p.get("friend_code"));
            case "unlockScene": return unlock(u, intParam(p, "scene_id", -1));
            case "checkForDownload": return u == null ? unknownUser() : json("errorCode", 0, "resultCode", 1);
            case "getDailyReward": return dailyReward(u);
            case "addCoinByFree": return addCoinByFree(u, p.get("app_id"), intParam(p, "type", -1));
            case "getListTransaction":
                return transactions(u, intParam(p, "start", 0), intParam(p, "end", Integer.MAX_VALUE));
            case "activeDownload": return activeDownload(u);
            case "addCoinByBilling": return billing(u, p.get("product_id"));
            default: return null;
        }
    }

    private JSONObject signIn(String email) throws JSONException {
        if (email == null || email.isEmpty()) {
            return json("errorCode", 1, "message", "Missing email");
        }
        User u = usersByEmail.get(email);
        if (u == null) {
            u = new User(users.size() + 1);
            users.put(u.id, u);
            usersByEmail.put(email, u);
            credit(u, startCoin, "signin");
        }
        JSONObject user = json("userId", u.id, "coin", u.coin, "access_token", u.accessToken,
                "invited_code", u.invitedCode, "removedAd", 0);
        return json("errorCode", 0, "user", user);
    }

    private JSONObject newData(int currDbCode) throws JSONException {
        JSONArray storyList = new JSONArray();
        for (JSONObject story : stories) {
            if (story.getInt("dbCode") > currDbCode) storyList.put(story);
        }
        JSONArray sceneList = new JSONArray();
        for (JSONObject scene : scenes.values()) {
            if (scene.getInt("dbCode") > currDbCode) sceneList.put(scene);
        }
        return json("errorCode", 0, "server_db_code", serverDbCode,
                "num_of_story", storyList.length(), "num_of_scene", sceneList.length(),
                "list_story", storyList, "list_scene", sceneList);
    }

    private JSONObject unlock(User u, int sceneId) throws JSONException {
        JSONObject scene = scenes.get(sceneId);
        if (u == null || scene == null) {
            return json("errorCode", 1, "message", "Unknown user or scene");
        }
        if (!u.unlockedScenes.contains(sceneId)) {
            int cost = scene.getInt("coin");
            if (u.coin < cost) {
                return json("errorCode", 2, "message", "Not enough coin: this scene costs " + cost);
            }
            u.unlockedScenes.add(sceneId);
            credit(u, -cost, "unlock");
        }
        return json("errorCode", 0, "resultCode", 1, "coin", u.coin, "message", "Scene unlocked");
    }

    private JSONObject giftCode(User u, String code) throws JSONException {
        if (u == null || code == null || !giftCodes.has(code)) {
            return json("resultCode", 0, "message", "This gift code is not valid");
        }
        if (!u.usedGiftCodes.add(code)) {
            return json("resultCode", 0, "message", "You have already used this gift code");
        }
        int amount = giftCodes.getInt(code);
        credit(u, amount, "giftcode");
        return json("resultCode", 1, "coin", amount, "message", "You received " + amount + " coins");
    }

    private JSONObject makeFriend(User u, String friendCode) throws JSONException {
        if (u == null) {
            return json("errorCode", "1", "resultCode", "0", "message", "Unknown user");
        }
        User friend = null;
        for (User other : users.values()) {
            if (other.invitedCode.equals(friendCode)) friend = other;
        }
        String refusal = null;
        if (u.friendCode != null) refusal = "You already have a friend";
        else if (friend == null) refusal = "This friend code does not exist";
        else if (friend == u) refusal = "You cannot use your own code";
        if (refusal != null) {
            return json("errorCode", "0", "resultCode", "0", "message", refusal);
        }
        u.friendCode = friendCode;
        credit(u, friendBonus, "friend");
        credit(friend, friendBonus, "friend");
        return json("errorCode", "0", "resultCode", "1", "coin", u.coin,
                "message", "You and your friend received " + friendBonus + " coins");
    }

    private JSONObject dailyReward(User u) throws JSONException {
        if (u == null) return unknownUser();
        String today = LocalDate.now().toString();
        if (today.equals(u.lastDailyDay)) {
            return json("errorCode", 0, "resultCode", 0, "coin", u.coin,
                    "message", "You already got today's gift, come back tomorrow");
        }
        u.lastDailyDay = today;
        credit(u, dailyGift, "daily");
        return json("errorCode", 0, "resultCode", 1, "coin", u.coin,
                "message", "You received " + dailyGift + " coins");
    }

    private JSONObject listAdApp(User u) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject app : apps.values()) {
            int status = statusOf(u, app.getString("appId"));
            if (status == 2 && u.ratedApps.contains(app.getString("appId"))) continue;
            list.put(json("appId", app.getString("appId"), "appName", app.getString("appName"),
                    "package", app.getString("package"),
                    "avatarUrl", HOST + "/avatar/" + app.getString("appId") + ".png",
                    "message", app.getString("message"), "status", status,
                    "baseCoin", app.getInt("baseCoin"), "createdDate", app.getLong("createdDate")));
        }
        return list.length() == 0 ? json("resultCode", 0) : json("resultCode", 1, "listApp", list);
    }

    /**
     * Type 5 (installed) moves status 0 to 1, type 6 (kept two days) 1 to 2; type 7 (rated) is
     * taken once any time after the install. An app both kept and rated is finished and no longer
     * listed.
     */
    private JSONObject addCoinByFree(User u, String appId, int type) throws JSONException {
        JSONObject app = appId == null ? null : apps.get(appId);
        int status = statusOf(u, appId);
        boolean allowed = type == 5 ? status == 0 : type == 6 ? status == 1
                : type == 7 && status >= 1 && !u.ratedApps.contains(appId);
        if (u == null || app == null || !allowed) {
            return json("errorCode", 1, "message", "This reward is not available");
        }
        int amount = app.getInt("baseCoin") * (type == 6 ? 2 : 1);
        if (type == 7) {
            u.ratedApps.add(appId);
        } else {
            u.appStatus.put(appId, type - 4);
        }
        credit(u, amount, FREE_REASONS[type - 5]);
        return json("errorCode", 0, "coin", u.coin, "message", "You received " + amount + " coins");
    }

    private JSONObject transactions(User u, int start, int end) throws JSONException {
        if (u == null) return unknownUser();
        int total = u.history.size();
        JSONArray list = new JSONArray();
        for (int i = Math.max(start, 0); i < Math.min(end, total); i++) {
            list.put(u.history.get(i));
        }
        return json("errorCode", 0, "total", total, "listTransaction", list);
    }

    private JSONObject activeDownload(User u) throws JSONException {
        if (u == null) return unknownUser();
        u.activeDownload = true;
        return json("errorCode", 0, "resultCode", 1, "message", "Download is now active");
    }

    private JSONObject billing(User u, String productId) throws JSONException {
        if (u == null || productId == null || !coinPacks.has(productId)) {
            return json("errorCode", 1, "message", "Unknown user or product");
        }
        int amount = coinPacks.getInt(productId);
        credit(u, amount, "billing");
        return json("errorCode", 0, "coin", u.coin, "message", "You bought " + amount + " coins");
    }

    /** The first message not yet shown; once all were shown, the first one again. */
    private JSONObject message(String showedMessage) throws JSONException {
        if (messages.length() == 0) return json("resultCode", 0);
        Set<String> shown = new HashSet<String>();
        if (showedMessage != null) {
            for (String id : showedMessage.split(",")) shown.add(id.trim());
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            if (!shown.contains(String.valueOf(m.getInt("id")))) {
                return json("resultCode", 1, "message", m);
            }
        }
        return json("resultCode", 2, "message", messages.getJSONObject(0));
    }

    private void credit(User u, int amount, String reason) throws JSONException {
        if (amount == 0) return;
        u.coin += amount;
        u.history.add(json("amount", amount, "reason", reason, "time", System.currentTimeMillis() / 1000));
    }

    private int statusOf(User u, String appId) {
        Integer status = u == null ? null : u.appStatus.get(appId);
        return status == null ? 0 : status;
    }

    private static JSONObject unknownUser() throws JSONException {
        return json("errorCode", 1, "resultCode", 0, "message", "Unknown user");
    }

    private static int intParam(Map<String, String> p, String name, int fallback) {
        try {
            return Integer.parseInt(p.get(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Builds an object from alternating keys and values. */
    private static JSONObject json(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }
}
