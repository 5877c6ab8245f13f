/*
 * Shows the about screen and opens a web page for each info row, with a fixed title and a URL held
 * by the application singleton.
 */
package com.torrizo.hilolive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.torrizo.hilolive.HiloLiveApplication;
import com.torrizo.hilolive.R;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abount_us);
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.rl_register_protocol).setOnClickListener(this);
        findViewById(R.id.rl_user_code).setOnClickListener(this);
        findViewById(R.id.rl_contact_us).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // The back button closes the screen; each of the other three rows opens WebViewActivity
        // with its own title and URL.
        switch (view.getId()){
          case R.id.ib_back:
              finish();
              break;
            case R.id.rl_register_protocol: // 注册协议
                openWebPage("注册协议",HiloLiveApplication.getInstance().protocolUrl);
                break;
            case R.id.rl_user_code: // 用户守则
                openWebPage("用户守则",HiloLiveApplication.getInstance().userCodeUrl);
                break;
            case R.id.rl_contact_us: // 联系我们
                openWebPage("联系我们",HiloLiveApplication.getInstance().aboutUrl);
                break;
            default:
                break;
        }
    }

    /**
     * Passes the title and URL as extras under the keys title and url; the URL goes in as the
     * application holds it, even if null.
     */
    public void openWebPage(String title,String url){
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("url",url);
        startActivity(intent);
    }
}
