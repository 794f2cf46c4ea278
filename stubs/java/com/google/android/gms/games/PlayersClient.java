// Stand-in for Google Play services' com.google.android.gms.games.PlayersClient: the signed-in
// account's player.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private static final int SIGN_IN_REQUIRED = 4;

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        if (account == null) {
            return Tasks.forException(new ApiException(SIGN_IN_REQUIRED, "Sign in required"));
        }
        // Player copies the account's id and name; Play Games players have their own.
        return Tasks.forResult(new Player(account.getId(), account.getDisplayName()));
    }
}
