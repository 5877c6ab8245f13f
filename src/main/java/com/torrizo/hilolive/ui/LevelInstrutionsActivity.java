/*
 * Shows a static level-instructions layout whose back button simply finishes the activity.
 */
package com.torrizo.hilolive.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;

import com.torrizo.hilolive.R;

public class LevelInstrutionsActivity extends BaseActivity {
    ImageButton backButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_levelinstrution);

        backButton = (ImageButton) findViewById(R.id.levelinstrution_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
