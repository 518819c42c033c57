/*
 * Receives the license fetched from the server and hands it to LicenseHelper for caching, as a
 * shared Kotlin function object of arity one.
 */
package com.BraleMex.license;

import license.server.client.model.SelfServerLicense;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LicenseSaver extends Lambda<Unit> implements Function1<SelfServerLicense, Unit> {
    public static final LicenseSaver INSTANCE = new LicenseSaver();

    LicenseSaver() {
        // The arity passed to Lambda is one, matching Function1's single SelfServerLicense
        // argument.
        super(1);
    }

    @Override
    public Unit invoke(SelfServerLicense license) {
        onLicenseReceived(license);
        return Unit.INSTANCE;
    }

    public final void onLicenseReceived(SelfServerLicense license) {
        Intrinsics.checkNotNullParameter(license, "license");
        Intrinsics.stringPlus("Получили лицензию: ", license);
        // Goes through the static bridge because saveLicense is private to LicenseHelper.
        LicenseHelper.storeLicense(LicenseHelper.INSTANCE, license);
    }
}
