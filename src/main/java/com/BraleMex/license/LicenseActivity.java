package com.BraleMex.license;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.c_2;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.CRFree.R;

import java.util.List;

import kotlin.j.g_2;
import kotlin.n.c.f_2;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

public final class LicenseActivity extends c_2 {

    private CollapsingToolbarLayout collapsingToolbar;

    private Toolbar toolbar;

    private com.google.firebase.crashlytics.c_2 crashlytics = com.google.firebase.crashlytics.c_2.a();

    public final CollapsingToolbarLayout getCollapsingToolbar() {
        return collapsingToolbar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            List<Fragment> fragsList = K().f();
            f_2.d(fragsList, "supportFragmentManager.fragments");
            g_2.h(fragsList).f0(requestCode, resultCode, data);
        } catch (Exception e) {
            crashlytics.c(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        this.collapsingToolbar = findViewById(R.id.toolbar_layout);
        this.toolbar = findViewById(R.id.toolbar);
        b0(this.toolbar);

        androidx.appcompat.app.a supportBar = U();
        if (supportBar != null) {
            supportBar.r(true);
        }
        androidx.appcompat.app.a actionBar = U();
        if (actionBar != null) {
            actionBar.v(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        f_2.e(item, "item");
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
