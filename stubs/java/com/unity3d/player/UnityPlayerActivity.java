// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity: the game's host Activity.
// MainActivity extends it and overrides the lifecycle methods of android.app.Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
