/*
 * Keeps the saved accounts as one JSON array string under "sdk_users" in a KeyValueCache rooted at
 * zqsdk/users on external storage, and provides the zqsdk/download folder. Every change reads the
 * whole list through getAll, edits it in memory and writes it all back through write. The public
 * list methods are synchronized on the singleton, so two saves in one process cannot overwrite
 * each other's change.
 */
package com.quavizo.sdk.model;

import android.os.Environment;

import com.quavizo.sdk.db.UserBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Saved accounts and the download folder. Both live in one folder on external storage, so every
 * game of the platform on the device shares the accounts.
 */
public class UserBeanStore {

    private static final String KEY_USERS = "sdk_users";

    private static volatile UserBeanStore instance;

    private UserBeanStore() {
    }

    public static UserBeanStore getInstance() {
        if (instance == null) {
            synchronized (UserBeanStore.class) {
                if (instance == null) {
                    instance = new UserBeanStore();
                }
            }
        }
        return instance;
    }

    private File getRootDir() {
        return new File(Environment.getExternalStorageDirectory(), "zqsdk");
    }

    public File getDownloadDir() {
        File dir = new File(getRootDir(), "download");
        // Creates the folder on every call if it is absent; an existing folder is left as it is.
        dir.mkdirs();
        return dir;
    }

    private KeyValueCache getCache() {
        return KeyValueCache.getInstanceAt(new File(getRootDir(), "users"));
    }

    /**
     * A second save of the same name replaces the first, with the newer time.
     */
    public synchronized void save(UserBean userBean) {
        List<UserBean> list = getAll();
        // Removing before adding keeps at most one entry per name and moves the re-saved account
        // to the end, so the stored order is save order, newest last.
        removeByName(list, userBean.getUsername());
        list.add(userBean);
        write(list);
    }

    public synchronized void delete(String username) {
        List<UserBean> list = getAll();
        removeByName(list, username);
        write(list);
    }

    public synchronized List<UserBean> getAll() {
        List<UserBean> list = new ArrayList<>();
        // A missing key means nothing was saved yet and gives an empty list. Missing fields in an
        // item read as "" or 0 through optString and optLong.
        String json = getCache().getString(KEY_USERS);
        if (json == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                list.add(new UserBean(item.optString("username"), item.optString("password"), item.optLong("addTime")));
            }
        } catch (JSONException e) {
            // A malformed item stops the loop, and the items read before it are still returned.
            e.printStackTrace();
        }
        return list;
    }

    private void removeByName(List<UserBean> list, String username) {
        // Walks backwards so that removing index i does not shift the indexes still to visit.
        // Every entry with that name is removed, not only the first.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getUsername().equals(username)) {
                list.remove(i);
            }
        }
    }

    private void write(List<UserBean> list) {
        JSONArray array = new JSONArray();
        try {
            for (UserBean bean : list) {
                array.put(new JSONObject().put("username", bean.getUsername())
                        .put("password", bean.getPassword())
                        .put("addTime", bean.getAddTime()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stores whatever the array holds, even if building it stopped early on a JSONException.
        getCache().putString(KEY_USERS, array.toString());
    }
}
