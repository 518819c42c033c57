package com.BraleMex.license;

import h.a.a.b.d_2;

import kotlin.i_2;
import kotlin.n.b.l;
import kotlin.n.c.f_2;
import kotlin.n.c.g_2;

final class LicenseSaver extends g_2 implements l<d_2, i_2> {
    public static final LicenseSaver INSTANCE = new LicenseSaver();

    LicenseSaver() {
        super(1);
    }

    @Override
    public i_2 b(d_2 license) {
        onLicenseReceived(license);
        return i_2.a;
    }

    public final void onLicenseReceived(d_2 license) {
        f_2.e(license, "license");
        f_2.k("Получили лицензию: ", license);
        LicenseHelper.storeLicense(LicenseHelper.INSTANCE, license);
    }
}
