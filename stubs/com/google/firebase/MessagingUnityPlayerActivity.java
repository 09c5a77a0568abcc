// Stand-in for Firebase's Unity messaging activity: it adds nothing to Unity's activity here.
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
