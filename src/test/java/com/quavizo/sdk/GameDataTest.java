/*
 * Checks reFreshGameData. Valid params reach the server's refresh path. Params that break the
 * GameDataParams rules fail at once with a fixed message and send no request. The server's failure
 * state, or a server that is down, comes back through reFreshFailure. Both callbacks append to
 * results, and refresh waits for one new result and returns it.
 */
package com.quavizo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavizo.sdk.callback.GameDataReFreshCallBack;
import com.quavizo.sdk.model.GameDataParams;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** reFreshGameData: the GameDataParams rules, the request and the server's answers. */
public class GameDataTest extends SdkTest {

    /**
     * Each callback call adds one entry, "ok" or the failure text.
     */
    private final List<String> results = new ArrayList<>();

    private final GameDataReFreshCallBack callBack = new GameDataReFreshCallBack() {
        @Override
        public void reFreshOk() {
            results.add("ok");
        }

        @Override
        public void reFreshFailure(String failure) {
            results.add(failure);
        }
    };

    /**
     * These values pass checkGameData; each broken case changes just one field.
     */
    private static GameDataParams valid() {
        GameDataParams params = new GameDataParams();
        params.setUsername("player01");
        params.setToken("tk-1");
        params.setServerid(3);
        params.setRole_name("Hero");
        params.setGame_level(12);
        params.setOp(2);
        return params;
    }

    private String refresh(GameDataParams params) throws Exception {
        // Reading at index before returns this call's result, not an earlier one.
        int before = results.size();
        api.reFreshGameData(activity, params, callBack);
        waitFor("refresh", () -> results.size() > before);
        return results.get(before);
    }

    @Test
    public void validDataReachesTheServer() throws Exception {
        init();
        assertEquals("ok", refresh(valid()));
        Map<String, String> sent = server.received.get(Constant.refreshPath);
        assertEquals("player01", sent.get("username"));
        assertEquals("tk-1", sent.get("token"));
        assertEquals("3", sent.get("serverid"));
        assertEquals("Hero", sent.get("role_name"));
        // role_id was never set, and it is sent as "0".
        assertEquals("0", sent.get("role_id"));
        assertEquals("12", sent.get("game_level"));
        assertEquals("android", sent.get("client_type"));
    }

    @Test
    public void brokenRulesFailWithoutARequest() throws Exception {
        init();
        List<GameDataParams> broken = new ArrayList<>();
        GameDataParams p = valid();
        // Each case breaks one field of valid(): serverid 0 or 1, empty role name, empty username,
        // null token, level -1 or op 4.
        p.setServerid(0);
        broken.add(p);
        p = valid();
        p.setServerid(1);
        broken.add(p);
        p = valid();
        p.setRole_name("");
        broken.add(p);
        p = valid();
        p.setUsername("");
        broken.add(p);
        p = valid();
        p.setToken(null);
        broken.add(p);
        p = valid();
        p.setGame_level(-1);
        broken.add(p);
        p = valid();
        p.setOp(4);
        broken.add(p);
        for (GameDataParams params : broken) {
            api.reFreshGameData(activity, params, callBack);
        }
        // The results are counted without waiting, so every rule failure is reported before
        // reFreshGameData returns.
        assertEquals(broken.size(), results.size());
        for (String result : results) {
            assertEquals("GameDataParams : 传入参数错误。", result);
        }
        assertNull(server.received.get(Constant.refreshPath));

        p = valid();
        p.setRole_name("");
        p.setRole_id(-5);
        // checkGameData resets a negative role_id to 0, and with role_id 0 an empty role name
        // fails. With serverid 1, servername S1 and role_id 88, the same empty name passes.
        assertTrue("negative role_id is reset and then needs a name", !p.checkGameData() && p.getRole_id() == 0);
        p.setServerid(1);
        p.setServername("S1");
        p.setRole_id(88);
        assertTrue(p.checkGameData());
    }

    @Test
    public void serverAnswersAndUnreachableServer() throws Exception {
        init();
        // With state 0, the server's msg reaches reFreshFailure unchanged.
        server.state = 0;
        server.msg = "角色不存在";
        assertEquals("角色不存在", refresh(valid()));

        // Once the server is stopped, the failure text starts with "请求失败： ".
        server.stop();
        String failure = refresh(valid());
        assertTrue(failure, failure.startsWith("请求失败： "));
    }
}
