/*
 * Round-trips every Orientation constant through a parceled Intent and checks that the very same
 * constant comes back.
 */
package com.velnenor.moviecreator.rmm.project;

import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrientationTest {

    /** As the saver's intent carries it: a Parcelable extra, read back after the intent is parceled. */
    @Test
    public void everyOrientationComesBackFromAParceledIntent() {
        for (Orientation orientation : Orientation.values()) {
            // The cast picks the Parcelable overload of putExtra, so the value is written through
            // Orientation's own parceling.
            Intent intent = new Intent().putExtra("orientation", (Parcelable) orientation);
            Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            // Rewinds the parcel so that reading starts from the first byte written.
            parcel.setDataPosition(0);
            Intent received = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();

            Orientation read = received.getParcelableExtra("orientation");
            assertSame(orientation, read);
        }
    }
}
