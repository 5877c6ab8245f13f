/*
 * Shows the live-ended screen with one user's avatar and a back button that closes it. The user is
 * selfUserInfo when isAnchor is set and playInfo's embedded info otherwise, so the matching field
 * must be non-null before this activity starts.
 */
package com.torrizo.hilolive.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;
import com.torrizo.hilolive.protocol.Protocol.UserInfo;
import com.torrizo.hilolive.utils.AppUtils;

public class LiveEndActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_live_ended);

        ImageView playerAvatar = (ImageView) findViewById(R.id.player_avatar);

        UserInfo u;
        if (HiloLiveApplication.getInstance().isAnchor) {
            u = HiloLiveApplication.getInstance().selfUserInfo;
        } else {
            u  = HiloLiveApplication.getInstance().playInfo.getInfo();
        }
        // Passes R.drawable.face alongside the user's small URL to AppUtils.loadAvatar.
        AppUtils.loadAvatar(this, playerAvatar, u.getSmallurl(), R.drawable.face);

        Button backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
