/*
 * Sends the game-side user name, user id and server id for the active account; the reply is not
 * acted on. The progress dialog is turned off before the user check, so it stays off even when the
 * request is left unbuilt.
 */
package com.draderen.network;

import android.content.Context;

import com.draderen.engine.controller.DraderenController;
import com.draderen.entity.User;
import com.draderen.manager.UserManager;
import com.draderen.utils.Debug;

public class SetGameInfoRequest extends DraderenRequest {

	public SetGameInfoRequest(Context context, UserManager.GameUserInfo gameUserInfo) {
		enableProgressDialog(false);
		User activeUser = DraderenController.getInstance().getUserSession().getActiveUser();
		// Without an active user the constructor returns before setting the address or the
		// response, so none of the game fields are added.
		if (activeUser == null) {
			Debug.i("AbstractUserManager", "call bindGameUserInfo without ActiveUser.");
			return;
		}
		setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/set_game_info")
				.addParam("user_id", activeUser.getUserId())
				.addParam("game_user_name", gameUserInfo.getUsername())
				.addParam("game_user_id", gameUserInfo.getUserId())
				.addParam("game_server_id", gameUserInfo.getServerId());
		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				// do nothing now
			}
		});
	}

}
