/*
 * Hosts the license screen: onCreate inflates the layout and makes its toolbar the action bar with
 * an up arrow. The up arrow is routed to back navigation. Activity results are forwarded to the
 * most recently added fragment, and any failure in that forwarding goes to Crashlytics instead of
 * crashing.
 */
package com.BraleMex.license;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.CRFree.R;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

public final class LicenseActivity extends AppCompatActivity {

    private CollapsingToolbarLayout collapsingToolbar;

    private Toolbar toolbar;

    /**
     * Fetched once when the activity object is created, so onActivityResult can record exceptions
     * without looking the instance up again.
     */
    private com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();

    public final CollapsingToolbarLayout getCollapsingToolbar() {
        return collapsingToolbar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The fragments are not tracked here; the newest one in the manager's list is assumed
            // to be the one that started the request.
            List<Fragment> fragsList = getSupportFragmentManager().getFragments();
            Intrinsics.checkNotNullExpressionValue(fragsList, "supportFragmentManager.fragments");
            // CollectionsKt.last throws NoSuchElementException on an empty list, for example if
            // the result arrives before any fragment is attached; the catch below records it
            // rather than letting it escape.
            CollectionsKt.last(fragsList).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            crashlytics.recordException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        this.collapsingToolbar = findViewById(R.id.toolbar_layout);
        this.toolbar = findViewById(R.id.toolbar);
        // The toolbar must be installed before getSupportActionBar is called, otherwise both
        // lookups below return null and the up button is never shown.
        setSupportActionBar(this.toolbar);

        androidx.appcompat.app.ActionBar supportBar = getSupportActionBar();
        if (supportBar != null) {
            supportBar.setDisplayHomeAsUpEnabled(true);
        }
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // The up arrow finishes like a back press instead of navigating to a declared parent
        // activity; any other item falls through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
