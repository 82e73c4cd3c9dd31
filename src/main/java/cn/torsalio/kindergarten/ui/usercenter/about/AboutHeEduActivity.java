/*
 * Shows the about screen. onCreate sets the layout, and initComponent fills in the title and a
 * version line made from the app_version string through the me_version format.
 */
package cn.torsalio.kindergarten.ui.usercenter.about;

import android.os.Bundle;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseActivity;

/**
 * 关于: the app's name and version.
 */
public class AboutHeEduActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_he_edu);
    }

    @Override
    protected void getIntentData() {
    }

    @Override
    protected void findWidgets() {
    }

    @Override
    protected void initComponent() {
        title.setText(R.string.me_about_title);
        TextView version = findView(R.id.about_version);
        version.setText(getString(R.string.me_version, getString(R.string.app_version)));
    }
}
