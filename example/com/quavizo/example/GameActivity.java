/*
 * An example game screen that drives the Lehihi SDK through init, login, pay, game data refresh,
 * user center and exit, and prints each callback. Each step is started from the previous step's
 * success callback, so a failure or cancel at any step ends the chain there. Username and token
 * from login are kept in fields and passed to pay and refresh.
 */
package com.quavizo.example;

import android.app.Activity;
import android.os.Bundle;

import com.quavizo.sdk.callback.ExitCallBack;
import com.quavizo.sdk.callback.GameDataReFreshCallBack;
import com.quavizo.sdk.callback.InitCallBack;
import com.quavizo.sdk.callback.LoginCallBack;
import com.quavizo.sdk.callback.PayCallBack;
import com.quavizo.sdk.model.GameDataParams;
import com.quavizo.sdk.model.PayParams;
import com.quavizo.sdk.platform.lehihi.LehihiSDKApi;

/**
 * A game's part only: it calls the platform SDK as a game does and prints each callback.
 */
public class GameActivity extends Activity {

    private final LehihiSDKApi sdk = LehihiSDKApi.getInstance();
    private String username;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logging is switched on before init, so init's own log lines are printed too.
        sdk.setLogger(true);
        sdk.init(this, 7, "demo-appkey", new InitCallBack() {
            @Override
            public void onInitSuccess() {
                say("init success");
                // Login is started only from init's success callback, so it never runs before init
                // has finished.
                sdk.login(GameActivity.this, loginCallBack);
            }

            @Override
            public void onInitFailure(String errorMsg) {
                say("init failure: " + errorMsg);
            }
        });
    }

    /**
     * An instance field initializer runs when the activity is constructed, before onCreate, so
     * this callback exists by the time login uses it.
     */
    private final LoginCallBack loginCallBack = new LoginCallBack() {
        @Override
        public void onLoginSuccess(String uid, String token, String username) {
            say("login success: uid=" + uid + " token=" + token + " username=" + username);
            GameActivity.this.username = username;
            GameActivity.this.token = token;
            // Pay is started only after username and token are stored, because PayParams needs
            // both.
            pay();
        }

        @Override
        public void onLoginFailure(String errorMsg) {
            say("login failure: " + errorMsg);
        }

        @Override
        public void onLoginCancel() {
            say("login cancelled");
        }
    };

    private void pay() {
        PayParams params = new PayParams();
        params.setUsername(username);
        params.setToken(token);
        params.setAmount(6);
        params.setServername("S1");
        // role_name is set instead of role_id, which meets the rule that at least one of them is
        // given; serverid and extendsinfo are left unset.
        params.setRole_name("Hero");
        params.setProduct_name("60 gems");
        sdk.pay(this, params, new PayCallBack() {
            @Override
            public void onPaySuccess(String message) {
                say("pay success: " + message);
                // The refresh runs only after a successful payment.
                reFreshGameData();
            }

            @Override
            public void onPayFailure(String errorMsg) {
                say("pay failure: " + errorMsg);
            }

            @Override
            public void onPayCancel() {
                say("pay cancelled");
            }
        });
    }

    private void reFreshGameData() {
        GameDataParams params = new GameDataParams();
        params.setUsername(username);
        params.setToken(token);
        params.setServername("S1");
        params.setRole_name("Hero");
        params.setGame_level(12);
        params.setOp(1);
        sdk.reFreshGameData(this, params, new GameDataReFreshCallBack() {
            @Override
            public void reFreshOk() {
                say("game data refreshed");
                // The user center is opened and exit is requested right after it, without waiting
                // for the user center to close.
                sdk.goToUserCenter(GameActivity.this);
                exit();
            }

            @Override
            public void reFreshFailure(String msg) {
                say("game data failure: " + msg);
            }
        });
    }

    private void exit() {
        sdk.exit(this, new ExitCallBack() {
            @Override
            public void onExit() {
                say("exit");
                // Only onExit closes the screen; continue and cancel leave the game running.
                finish();
            }

            @Override
            public void onContinueGame() {
                say("continue game");
            }

            @Override
            public void onCancel() {
                say("exit cancelled");
            }
        }, null);
    }

    private void say(String line) {
        // On Android, System.out goes to logcat.
        System.out.println("[game] " + line);
    }
}
