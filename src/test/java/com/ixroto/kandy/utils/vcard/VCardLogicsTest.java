/*
 * Builds a vCard file whose PHOTO line holds a base64 PNG folded over two lines, and checks that
 * VCardLogics.getContactImage decodes it back into a bitmap of the source's size. A card without a
 * PHOTO property yields null.
 */
package com.ixroto.kandy.utils.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;

/**
 * The photo of a received contact card is read from the card's folded base64 PHOTO property.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VCardLogicsTest {

    /**
     * Writes text to a temporary .vcf file, deleted when the JVM exits, and returns its path,
     * which is the form getContactImage takes.
     */
    private static String write(String text) throws Exception {
        File file = File.createTempFile("contact", ".vcf");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file.getPath();
    }

    @Test
    public void contactImageComesFromTheFoldedPhotoProperty() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the encoding on one line, so the only break in the value is the fold
        // inserted below.
        String photo = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // Folds after 20 characters with CRLF and leading spaces, as a continuation line; the
        // reader must rejoin the halves before decoding.
        String folded = photo.substring(0, 20) + "\r\n  " + photo.substring(20);

        // The blank line after the PHOTO value ends it before END:VCARD.
        Bitmap image = VCardLogics.getContactImage(write("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lee;Ann;;;\r\n"
                + "PHOTO;ENCODING=BASE64;PNG:" + folded + "\r\n\r\nEND:VCARD\r\n"));

        // A width of 2 and a height of 3 match the source bitmap, showing that the whole base64
        // value survived unfolding.
        assertEquals(2, image.getWidth());
        assertEquals(3, image.getHeight());
        assertNull(VCardLogics.getContactImage(write("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nEND:VCARD\r\n")));
    }
}
